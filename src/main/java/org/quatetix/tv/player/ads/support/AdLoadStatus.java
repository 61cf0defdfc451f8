/*
 * Callback told only whether an ad load failed.
 */
package org.quatetix.tv.player.ads.support;

public interface AdLoadStatus {
    public void on(boolean isFailed);
}
