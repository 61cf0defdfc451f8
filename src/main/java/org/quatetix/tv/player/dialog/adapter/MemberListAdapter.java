/*
 * Empty public class with no fields or methods.
 */
package org.quatetix.tv.player.dialog.adapter;

public class MemberListAdapter {
}
