/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), written for
 * this project because the SDK is not served by the registries here. No network, no tracking.
 * The SDK reports each ad adapter's status here; the stand-in has no adapters.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
