/*
 * Starts native ad loading for a placement and builds an AdShow over an inflated NativeAdView,
 * through one lazily created instance. loadNativeAds either answers the listener at once or hands
 * the count, unit id and MUTE flag to a new NativeAdLoader. buildAdShower resets the container,
 * inflates the layout into an AdViewHolder, fills its icon-font strings and wraps the holder, ads
 * and setting in an AdShow.
 */
package org.quatetix.tv.player.ads.support;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvishew.xlog.XLog;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import org.quatetix.tv.player.R;

public class NativeAdManager {

    private static final String TAG = "【NativeAd】";


    private static NativeAdManager instance;

    private NativeAdManager() {

    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }

        return instance;
    }

    public void loadNativeAds(Context context, AdPlaceSetting adSetting, AdLoadComplete listener) {
        // A missing or unavailable setting completes the listener immediately with code -1 and no
        // data, so the caller still gets a callback instead of waiting.
        if (adSetting == null || !adSetting.isAvailable()) {
            GoogleAds.call(listener, -1, null);
            return;
        }

        // Each call gets its own loader sized by ad_count, and the mute choice comes from the MUTE
        // bit of flags.
        NativeAdLoader loader = new NativeAdLoader(adSetting.ad_count);
        loader.loadNativeAds(context, adSetting.ad_unit_id, AdFlags.MUTE.isInBits(adSetting.flags), listener);
    }

    public AdShow buildAdShower(Activity activity, List<Ad> ads, AdPlaceSetting setting, int layoutResId, ViewGroup container) {
        if (activity == null || ads == null || ads.isEmpty() || container == null) {
            XLog.e("%s NativeAdManager.showNativeAds: layout is null", TAG);
            return null;
        }

        // Clearing first leaves only the new ad view in the container when the container is
        // reused.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();

        // attachToRoot is false, so the view takes the container's layout params but is only added
        // after the holder is filled.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(layoutResId, container, false);
        AdViewHolder holder = new AdViewHolder(adView);

        holder.font_play = activity.getResources().getString(R.string.font_play);
        holder.font_pause = activity.getResources().getString(R.string.font_pause);
        holder.font_sound = activity.getResources().getString(R.string.font_sound);
        holder.font_mute = activity.getResources().getString(R.string.font_mute);

        container.addView(adView);

        // The supplied check returns false only while the call-to-action view exists and has
        // focus.
        return new AdShow(ads, holder, setting, () -> {
            return (holder.ad_call_to_action == null || !holder.ad_call_to_action.isFocused());
        });
    }

    interface AdDone {
        boolean isDone();
    }

}
