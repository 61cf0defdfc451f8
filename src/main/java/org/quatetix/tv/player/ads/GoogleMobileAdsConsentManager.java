package org.quatetix.tv.player.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Gathers the user's consent to ad requests. No consent service is built into this app, so consent
 * counts as granted: gatherConsent reports completion at once with no error, and canRequestAds is
 * true.
 */
public class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;

    private GoogleMobileAdsConsentManager() {
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager();
        }
        return instance;
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        listener.consentGatheringComplete(null);
    }

    public boolean canRequestAds() {
        return true;
    }

    public interface OnConsentGatheringCompleteListener {
        /**
         * error describes why consent could not be gathered, or is null.
         */
        void consentGatheringComplete(String error);
    }
}
