/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * A banner ad view; the stand-in serves no banners, so loadAd leaves it empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
