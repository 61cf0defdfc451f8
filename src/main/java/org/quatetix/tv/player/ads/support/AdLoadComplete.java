/*
 * Callback receiving a load status and ads; GoogleAdsManager passes 1 or -1.
 */
package org.quatetix.tv.player.ads.support;

import java.util.List;

public interface AdLoadComplete {
    public void complete(int v, List<Ad> ads);
}
