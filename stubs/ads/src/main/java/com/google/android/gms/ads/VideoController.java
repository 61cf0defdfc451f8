/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * The controller of a native ad's video. The stand-in's ads have no video, so it plays nothing:
 * it is never muted, its playback state stays 0 (unknown; the SDK's 1 playing, 2 paused, 3 ended
 * never come) and the calls do nothing.
 */
package com.google.android.gms.ads;

public final class VideoController {

    public boolean isMuted() {
        return false;
    }

    public void mute(boolean mute) {
    }

    public int getPlaybackState() {
        return 0;
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoMute(boolean muted) {
        }

        public void onVideoEnd() {
        }
    }
}
