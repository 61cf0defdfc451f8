/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), the ads consent service,
 * written for this project because no registry here serves it. No network, no stored consent.
 * Consent is never required here: the consent information reports that no consent form is needed
 * and, once it has been asked for, that ads may be requested. Callbacks come on a later pass of
 * the Android main looper, as the service calls back on the main thread.
 */
package com.google.android.ump;

/** Why consent information or a consent form could not be had; the stand-in never fails. */
public class FormError {

    private FormError() {
    }
}
