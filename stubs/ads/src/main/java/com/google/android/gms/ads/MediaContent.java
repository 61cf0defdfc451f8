/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * The media of a native ad: its aspect ratio, and for a video its length and position in seconds
 * and its controller.
 */
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();

    float getDuration();

    float getCurrentTime();

    boolean hasVideoContent();

    VideoController getVideoController();
}
