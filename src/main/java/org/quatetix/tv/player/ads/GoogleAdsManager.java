/*
 * Decides whether native ads may be loaded and shown for a place, then loads, caches and plays
 * them through a process-wide singleton. getInstance must run first because it sets the consent
 * manager that canRequestAds uses. getAdPlaceSetting turns the server's Admob config into a
 * setting. preloadAds fills a cache keyed by ad type. showAds draws up to ad_count ads from that
 * cache into an AdShow and tracks it until it finishes or onStop stops it. Callbacks get 1 on
 * success and -1 on failure.
 */
package org.quatetix.tv.player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.ads.support.Ad;
import org.quatetix.tv.player.ads.support.AdLoadComplete;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdPlaceSetting;
import org.quatetix.tv.player.ads.support.AdShow;
import org.quatetix.tv.player.ads.support.AdShowComplete;
import org.quatetix.tv.player.ads.support.GoogleAds;
import org.quatetix.tv.player.ads.support.NativeAdManager;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.Admob;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Trys;

public class GoogleAdsManager {

    private static final String TAG = "【GoogleAdsManager】";
    private static GoogleAdsManager INSTANCE;
    private static GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Keyed by aps.ad_type rather than by place, so two places with the same ad type share one
     * cached list.
     */
    private Map<Integer, List<Ad>> PLACE_NATIVE_ADS = new ConcurrentHashMap<>();
    /**
     * Showers still running; showAds adds one, its completion removes it, and onStop replaces the
     * set with the survivors.
     */
    private Set<AdShow> AD_SHOWERS = new HashSet<>();

    private GoogleAdsManager(){}

    /**
     * Only the first call builds the instance and consent manager, using the application context;
     * later calls ignore their context argument.
     */
    public static GoogleAdsManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GoogleAdsManager();
            googleMobileAdsConsentManager =
                    GoogleMobileAdsConsentManager.getInstance(context.getApplicationContext());

        }
        return INSTANCE;
    }

    /**
     * The error from consent gathering is not checked; r runs, after the Mobile Ads SDK is
     * initialized, whenever the consent manager then allows requests. If gatherConsent throws, the
     * exception is logged and r never runs.
     */
    public void canRequestAds(Activity activity, Runnable r) {
        try {
            googleMobileAdsConsentManager.gatherConsent(
                    activity,
                    error -> {
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            GoogleAds.initializeMobileAdsSdk(activity);
                            Trys.run(r);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s canRequestAds exception: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * Returns null when the place has no Admob config or the builder returns null.
     */
    public AdPlaceSetting getAdPlaceSetting(AdPlace place) {
        Admob admob = ApiContext.getInstance().getAdmob(place);
        AdPlaceSetting aps = null;
        if (admob != null) {
            aps = GoogleAds.buildAdPlaceSetting(place, admob);
            if (aps != null) {
                // A null free_lv becomes 0, meaning no level is exempt; with free_lv 3, a user at
                // level 2 gets ebl true and a user at level 3 gets false.
                int free_lv = admob.getFree_lv() == null ? 0 : admob.getFree_lv();
                int userLV = ApiContext.getInstance().getUserLV();
                aps.ebl = free_lv == 0 || userLV < free_lv;
            }
        }
        return aps;
    }

    /**
     * The list is stored on first use, so later loads append to the same instance the cache holds.
     */
    private List<Ad> getOrCreateAdList(AdPlaceSetting aps) {
        List<Ad> list = PLACE_NATIVE_ADS.get(aps.ad_type);
        if (list == null) {
            list = new ArrayList<>();
            PLACE_NATIVE_ADS.put(aps.ad_type, list);
        }
        return list;
    }

    public void preloadAds(Activity activity, AdPlaceSetting aps, AdLoadComplete complete) {
        try {
            if (aps != null && aps.isAvailable() && !aps.isFreeLv(ApiContext.getInstance().getUserLV())) {
                List<Ad> adList = getOrCreateAdList(aps);
                // Enough ads are already cached for one showing, so it reports at once without
                // loading.
                if (adList.size() >= aps.ad_count) {
                    // 已经预加载了，无需再加载
                    GoogleAds.call(complete, 1, adList);
                } else {
                    NativeAdManager.getInstance().loadNativeAds(
                            activity, aps, (code, ads) -> {
                                if (ads != null && Lists.size(ads) > 0)
                                    adList.addAll(ads);
                                // Reports 1 with the whole cached list even if this load added
                                // nothing, so callers must check its size.
                                GoogleAds.call(complete, 1, adList);
                            });
                }
            } else {
                // Reached when the setting is null, unavailable, or the user's level makes ads
                // free.
                GoogleAds.call(complete, -1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAds.call(complete, -1, null);
        }
    }

    /**
     * Synchronized with onStop so adding a shower and stopping showers do not interleave.
     */
    public synchronized void showAds(Activity activity, AdPlaceSetting aps, int index, ViewGroup container, AdShowComplete complete) {
        try {
            if (aps != null && aps.isAvailable() && !aps.isFreeLv(ApiContext.getInstance().getUserLV())) {
                List<Ad> adList = getOrCreateAdList(aps);
                if (adList == null || adList.isEmpty()) {
                    GoogleAds.call(complete, -1);
                    return;
                }

                // 本次使用的广告数据，要取出来并删除，避免重复使用
                adList = GoogleAds.copyAndRemove(adList, aps.ad_count);
                // The list passed here holds only this showing's ads, separate from the cache.
                AdShow as = NativeAdManager.getInstance().buildAdShower(activity, adList, aps, index, container);

                if (as != null) {
                    AD_SHOWERS.add(as);
                    // The completion runs both on normal end and from AdShow.stop, so stopping
                    // also hides the container and reports 1.
                    as.show(() -> {
                        AD_SHOWERS.remove(as);
                        container.setVisibility(View.GONE);
                        GoogleAds.call(complete, 1);
                    });
                }
            } else {
                GoogleAds.call(complete, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAds.call(complete, -1);
        }
    }

    /**
     * Stops every running shower whose setting matches place or has no setting.
     */
    public synchronized void onStop(AdPlace place) {
        try {
            if (AD_SHOWERS != null && !AD_SHOWERS.isEmpty()) {
                // Works on a copy because stop runs the shower's completion, which removes it from
                // AD_SHOWERS; editing the set being iterated would fail.
                HashSet<AdShow> copy = new HashSet<>(AD_SHOWERS.size());
                copy.addAll(AD_SHOWERS);
                Iterator<AdShow> it = copy.iterator();
                while (it.hasNext()) {
                    AdShow a = it.next();
                    AdPlaceSetting aps = a.getSetting();
                    if (aps == null || aps.place == place) {
                        a.stop();
                        it.remove();
                    }
                }
                AD_SHOWERS = copy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
