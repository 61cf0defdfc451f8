/*
 * Plain mutable holder of four public fields, with no behaviour of its own.
 */
package org.quatetix.tv.player.api.cache;

public class MenuIndex {
    public int tab_id;
    public long start_bytes;
    public int items;
    public long total_bytes;
}
