/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), the ads consent service,
 * written for this project because no registry here serves it. No network, no stored consent.
 * Consent is never required here: the consent information reports that no consent form is needed
 * and, once it has been asked for, that ads may be requested. Callbacks come on a later pass of
 * the Android main looper, as the service calls back on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    /** Shows the consent form only when the consent information requires one, which it never does. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
