/*
 * Callback receiving a show result; GoogleAdsManager passes 1 or -1.
 */
package org.quatetix.tv.player.ads.support;

public interface AdShowComplete {
    public void complete(int v);
}
