/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), the ads consent service,
 * written for this project because no registry here serves it. No network, no stored consent.
 * Consent is never required here: the consent information reports that no consent form is needed
 * and, once it has been asked for, that ads may be requested. Callbacks come on a later pass of
 * the Android main looper, as the service calls back on the main thread.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown and dismissed, or none was required. */
        void onConsentFormDismissed(FormError formError);
    }
}
