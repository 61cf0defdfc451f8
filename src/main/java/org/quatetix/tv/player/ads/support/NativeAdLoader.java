/*
 * Loads native ads one request at a time until total attempts, successes and failures together,
 * have finished, keeping each success as an Ad stamped with its load time. The instance serves as
 * both the load listener and the failure listener of its AdLoader. Each callback counts one
 * attempt and calls requestLoadAd, which sends the next request or, at the total, clears loading
 * and reports code 1 with the collected list. Any exception reports code -1 with a null list.
 * loadNativeAds does not reset loadedAds or nativeAds.
 */
package org.quatetix.tv.player.ads.support;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NativeAdLoader extends AdListener implements NativeAd.OnNativeAdLoadedListener {
    private static final String TAG = "【NativeAdLoader】";
    /**
     * total is the number of attempts wanted, and loadedAds counts finished attempts. For example,
     * with total 3 and results success, failure, success, three requests run and two ads are
     * collected.
     */
    private int total, loadedAds;
    private boolean loading;
    private AdLoader loader;
    private List<Ad> nativeAds;
    private AdLoadComplete complete;

    public NativeAdLoader(int total) {
        this.total = total;
        this.nativeAds = new ArrayList<>();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        loadedAds++;
        nativeAds.add(new Ad(nativeAd, System.currentTimeMillis()));
        XLog.i("%s onNativeAdLoaded success", TAG);
        requestLoadAd();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        loadedAds++;
        XLog.w("%s onAdFailedToLoad: %s", TAG, Objects.toString(adError));
        requestLoadAd();
    }

    /**
     * Returns a copy; with clear true, the internal list is emptied afterwards.
     */
    public List<Ad> getNativeAds(boolean clear) {
        List ads = new ArrayList<>(nativeAds);
        if (clear) nativeAds.clear();
        return ads;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * With total 0, requestLoadAd reports code 1 with an empty list without sending any request.
     */
    public void loadNativeAds(Context context, String adID, boolean mute, AdLoadComplete complete) {
        loading = true;
        try {
            this.complete = complete;
            loader = GoogleAds.buildAdLoader(GoogleAds.buildNativeAdLoaderBuilder(context, adID, mute, this), this);
            requestLoadAd();
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            GoogleAds.call(complete, -1, null);
        }
    }

    private void requestLoadAd() {
        try {
            XLog.i("%s requestLoadAd: loadedAds: %d, requireTotal: %d", TAG, loadedAds, total);
            if (loadedAds < total) {
                AdRequest request = new AdRequest.Builder().build();
                loader.loadAd(request);
            } else {
                loading = false;
                // Passes the live internal list rather than a copy.
                GoogleAds.call(complete, 1, nativeAds);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            GoogleAds.call(complete, -1, null);
        }
    }
    /**
     * Gives the callback a copy and then empties the list; without a callback, or if the callback
     * throws, the collected ads are destroyed instead.
     */
    private void loadedCall(AdLoadComplete complete) {
        try {
            if (complete != null) {
                complete.complete(1, new ArrayList<>(nativeAds));
                nativeAds.clear();
            } else {
                GoogleAds.destroyedAds(nativeAds);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAds.destroyedAds(nativeAds);
        }
    }
}
