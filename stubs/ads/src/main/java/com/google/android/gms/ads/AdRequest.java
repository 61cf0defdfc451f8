/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * An ad request carries nothing: the stand-in loader answers every request alike.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /** The stand-in makes no request over HTTP, so the timeout is not used. */
        public Builder setHttpTimeoutMillis(int millis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
