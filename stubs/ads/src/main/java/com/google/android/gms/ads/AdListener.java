/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * The stand-in loader never fails, so it never calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
