/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 *
 * Each loadAd answers, on a later pass of the Android main looper (as the SDK calls back on the
 * main thread), with one native ad for the ad unit the builder was given: headline = the ad unit
 * id, body = "Ad unit <id>", call to action "Open", no icon, price, store, advertiser or rating,
 * and image-only media (16:9, no video). isLoading() is true from loadAd until that answer. It
 * never fails, and the native ad options are not used.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mListener;
    private boolean mLoading;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest adRequest) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoading = false;
            if (mListener != null) mListener.onNativeAdLoaded(new UnitAd(mAdUnitId));
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId, mListener);
        }
    }

    private static class UnitAd extends NativeAd implements MediaContent {
        private final String mAdUnitId;
        private final VideoController mVideoController = new VideoController();

        UnitAd(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        @Override public String getHeadline() { return mAdUnitId; }
        @Override public String getBody() { return "Ad unit " + mAdUnitId; }
        @Override public String getCallToAction() { return "Open"; }
        @Override public String getPrice() { return null; }
        @Override public String getStore() { return null; }
        @Override public String getAdvertiser() { return null; }
        @Override public Image getIcon() { return null; }
        @Override public Double getStarRating() { return null; }
        @Override public MediaContent getMediaContent() { return this; }
        @Override public void destroy() { }

        @Override public float getAspectRatio() { return 16f / 9f; }
        @Override public float getDuration() { return 0; }
        @Override public float getCurrentTime() { return 0; }
        @Override public boolean hasVideoContent() { return false; }
        @Override public VideoController getVideoController() { return mVideoController; }
    }
}
