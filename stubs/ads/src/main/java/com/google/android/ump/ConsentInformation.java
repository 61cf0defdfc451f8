/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), the ads consent service,
 * written for this project because no registry here serves it. No network, no stored consent.
 * Consent is never required here: the consent information reports that no consent form is needed
 * and, once it has been asked for, that ads may be requested. Callbacks come on a later pass of
 * the Android main looper, as the service calls back on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private boolean mKnown;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mKnown = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /** True once the consent information is known, as consent is never required here. */
    public boolean canRequestAds() {
        return mKnown;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
