/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * A load error; the stand-in makes none.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    private LoadAdError() {
    }
}
