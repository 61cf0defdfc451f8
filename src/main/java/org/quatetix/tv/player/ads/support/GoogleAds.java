/*
 * Static helpers around the Google Mobile Ads SDK: one-time SDK setup, builders for native ad
 * loaders and requests, polling of loader status, callback dispatch, bulk destruction of native
 * ads, conversion of an Admob record into an AdPlaceSetting, and draining ads from a list. An
 * AtomicBoolean lets only the first initialization call proceed, and it is cleared again if setup
 * throws so a later call can retry. NativeAdLoader passes itself to buildNativeAdLoaderBuilder and
 * buildAdLoader as both the ad listener and the load listener.
 */
package org.quatetix.tv.player.ads.support;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.player.utils.MessageHandler;

public class GoogleAds {
    private static final String TAG = "【GoogleAds】";
    /**
     * Shared across threads and calls; getAndSet makes the check and the claim in
     * initializeMobileAdsSdk one atomic step.
     */
    private static final AtomicBoolean SDK_INITIALIZED = new AtomicBoolean(false);

    /**
     * Applies a 6000 ms HTTP timeout; NativeAdLoader builds its own requests without this timeout.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .setHttpTimeoutMillis(6000)
                .build();
    }

    /**
     * Custom controls are requested so the app draws its own play and mute controls, as
     * AdViewHolder does; mute sets whether video ads start muted.
     */
    public static AdLoader.Builder buildNativeAdLoaderBuilder(Context context, String adID, boolean mute,
                                                              NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adID);
        builder.forNativeAd(onNativeAdLoadedListener);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(mute)
                .setCustomControlsRequested(true)
                .build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(1)
                .setVideoOptions(videoOptions)
                .setRequestCustomMuteThisAd(true)
                .build());
        return builder;
    }

    public static AdLoader buildAdLoader(AdLoader.Builder builder, AdListener adListener) {
        return builder.withAdListener(adListener).build();
    }

    //====================================
    //Check whether it is loaded
    //====================================
    public static void checkLoadedUntil(AdLoader adl, int procCount, AdLoadStatus callback) {
        if (adl == null) {
            call(callback, false);
        } else if (adl.isLoading()) {
            if (procCount <= 0) {
                call(callback, false);
            } else {
                MessageHandler.delay(1000, () -> checkLoadedUntil(adl, procCount - 1, callback));
            }
        } else {
            call(callback, true);
        }
    }

    //====================================
    //Ad load notification
    //====================================
    public static void call(AdLoadComplete callback, int adCount, List<Ad> nativeAds) {
        if (callback != null) try {
            callback.complete(adCount, nativeAds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //====================================
    //Ad show notification
    //====================================
    public static void call(AdShowComplete callback, int adCount) {
        if (callback != null) try {
            callback.complete(adCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //====================================
    //Ad load status notification
    //====================================
    public static void call(AdLoadStatus callback, boolean isLoaded) {
        if (callback != null) try {
            callback.on(isLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the ad's SDK resources; null is ignored and any exception is swallowed.
     */
    public static void destroyed(NativeAd nativeAd) {
        try {
            if (nativeAd != null) nativeAd.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the wrapped ad.ad is a NativeAd; other ad types are left alone.
     */
    public static void destroyed(Ad ad) {
        try {
            if (ad != null && ad.ad instanceof NativeAd) destroyed((NativeAd) ad.ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroyedNativeAds(Collection<NativeAd> nativeAds) {
        try {
            if (nativeAds != null && !nativeAds.isEmpty())
                for (NativeAd nativeAd : nativeAds) {
                    destroyed(nativeAd);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null entries and non-native ads are skipped. An exception stops the loop, so ads after the
     * failing one are not destroyed.
     */
    public static void destroyedAds(Collection<Ad> ads) {
        try {
            if (ads != null && !ads.isEmpty())
                for (Ad ad : ads) {
                    if (ad != null && ad.ad instanceof NativeAd) destroyed((NativeAd) ad.ad);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a default setting when either argument is null. Null numbers become 0 and ebl is
     * true only when it is exactly 1. Null min durations become 0, which isAllowSkipAd treats as
     * skippable from the start, while only an explicit -1 refuses.
     */
    public static AdPlaceSetting buildAdPlaceSetting(AdPlace place, Admob admob) {
        AdPlaceSetting setting = new AdPlaceSetting();
        if (place == null || admob == null) return setting;
        setting.free_lv = admob.getFree_lv() == null ? 0 : admob.getFree_lv();
        setting.ebl = admob.getEbl() != null && admob.getEbl() == 1;
        setting.ad_app_id = admob.getAd_app_id();
        setting.place = AdPlace.byCode(admob.place);
        setting.flags = admob.getFlags() == null ? 0 : admob.getFlags();
        setting.ad_type = admob.getAd_type() == null ? 0 : admob.getAd_type();
        setting.ad_unit_id = admob.getAd_unit_id();
        setting.ad_count = admob.getAd_count() == null ? 0 : admob.getAd_count();
        setting.interval_freq_minutes = admob.getInterval_freq_minutes() == null ? 0 : admob.getInterval_freq_minutes();
        setting.duration = admob.getDuration() == null ? 0 : admob.getDuration();
        setting.fst_min_dur = admob.getFst_min_dur() == null ? 0 : admob.getFst_min_dur();
        setting.snd_min_dur = admob.getSnd_min_dur() == null ? 0 : admob.getSnd_min_dur();
        return setting;
    }

    /**
     * Removes entries from the source as it walks, including nulls it skips, and stops after
     * taking count non-null ads. For example, [a, null, b, c] with count 2 returns [a, b] and
     * leaves [c]. A count of 0 still takes one ad, because the size check runs after the add.
     */
    public static List<Ad> copyAndRemove(List<Ad> ads, int count) {
        List<Ad> list = new ArrayList<>(count);
        if (ads != null && !ads.isEmpty()) {
            Iterator<Ad> it = ads.iterator();
            while (it.hasNext()) {
                Ad ad = it.next();
                it.remove();
                if (ad != null) {
                    list.add(ad);
                    if (list.size() >= count) return list;
                }
            }
        }
        return list;
    }

    /**
     * Only the first call proceeds; the empty completion listener means callers do not wait for
     * initialization to finish.
     */
    public static void initializeMobileAdsSdk(Context context) {
        try {
            if (SDK_INITIALIZED.getAndSet(true)) {
                return;
            }
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override  public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s initializeMobileAdsSdk: %s", TAG, e.getMessage()), e);
            // Clears the flag so a later call can retry after a failure.
            SDK_INITIALIZED.set(false);
        }
    }
}
