/*
 * Pairs a loaded ad object of any type with its load time.
 */
package org.quatetix.tv.player.ads.support;

public class Ad<D> {
    public D ad;
    public long loadedTime;

    public Ad(D ad, long loadedTime) {
        this.ad = ad;
        this.loadedTime = loadedTime;
    }

}
