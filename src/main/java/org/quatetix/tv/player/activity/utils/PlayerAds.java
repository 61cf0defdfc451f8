/*
 * Shows player-placement ads when playback starts, when it pauses and periodically during playback
 * once the configured interval has passed. An AtomicBoolean keeps ad loads from overlapping:
 * showAds goes ahead only when it flips from false to true, and the flag is cleared when a load
 * fails or a shown ad finishes. When an ad finishes, playback resumes unless a pause triggered the
 * ad. The prepared and start events hide any visible ad and return focus to the video view.
 */
package org.quatetix.tv.player.activity.utils;

import android.view.View;

import com.elvishew.xlog.XLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.activity.support.PlayerController;
import org.quatetix.tv.player.ads.GoogleAdsManager;
import org.quatetix.tv.player.ads.support.AdFlags;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdPlaceSetting;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Trys;

public class PlayerAds {
    private static final String TAG = "【Player.Ads】";
    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private AdPlaceSetting mSetting;
    /**
     * Updated when an ad load completes and when a shown ad ends; it starts at 0, so the first
     * interval check is due at once.
     */
    private long mLastAdPlayTimeMillis;
    /**
     * True from the moment showAds claims it until the load fails or the ad finishes.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);

    private enum Action {
        UND, PLAY, PAUSE, PLAYING
    }

    /**
     * Trigger of the latest ad; read when the ad ends to decide whether playback resumes.
     */
    private Action mAction = Action.UND;

    public PlayerAds(PlayerActivity activity, PlayerBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mSetting = GoogleAdsManager.getInstance(activity)
                .getAdPlaceSetting(AdPlace.PLAYER);
    }

    /**
     * Ads show only when the placement setting exists and is available and the user's level is not
     * ad-free.
     */
    private boolean isAvailableAd() {
        return mSetting != null && mSetting.isAvailable()
                && !mSetting.isFreeLv(ApiContext.getInstance().getUserLV());
    }

    public void onPlay() {
        if (isAvailableAd() && AdFlags.PLAY.isInBits(mSetting.flags)) {
            showAds(Action.PLAY);
        }
    }

    public void onPrepared() {
        hideAds();
    }

    public void onStart() {
        hideAds();
    }

    public void onPause() {
        if (isAvailableAd() && AdFlags.PAUSE.isInBits(mSetting.flags)) {
            showAds(Action.PAUSE);
        }
    }

    /**
     * Integer division truncates: with a 10-minute interval, 9.9 elapsed minutes gives diffMinutes
     * 9 and no ad, while 12 minutes passes.
     */
    public void onTimedTask(long startTimeMillis, long playTimeMills) {
        if (isAvailableAd() && mSetting.interval_freq_minutes > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long diffMinutes = (currentTimeMillis - mLastAdPlayTimeMillis) / (60 * 1000);
            if (!playing.get() && diffMinutes >= mSetting.interval_freq_minutes) {
                XLog.d("%s onTimedTask: diffMinutes: %d, currentTimeMillis: %d, lastAdPlayTimeMillis: %d, interval_freq_minutes: %d",
                        TAG, diffMinutes, currentTimeMillis, mLastAdPlayTimeMillis, mSetting.interval_freq_minutes);
                showAds(Action.PLAYING);
            }
        }
    }

    public void showAds(final Action action) {
        try {
            // compareAndSet lets only one caller through while an ad is loading or showing.
            if (action != null && playing.compareAndSet(false, true)) {
                this.mAction = action;
                Trys.runOnUiThread(mActivity, () -> mActivity.preloadAds(mSetting,
                        (status, ads) -> {
                            mLastAdPlayTimeMillis = System.currentTimeMillis();
                            XLog.i("%s Load player ads(%s): status: %d, total: %d", TAG, action.toString(), status, Lists.size(ads));
                            // A failed or empty load releases the flag without pausing playback.
                            if (status != 1 || Lists.size(ads) <= 0) {
                                playing.set(false);
                            } else {
                                PlayerController controller = mActivity.getPlayerController();
                                if (controller.isPlaying()) {
                                    controller.pausePlay();
                                }
                                mActivity.showAds(mSetting, R.layout.ad_player,
                                        mBinding.ad_placeholder, s -> {
                                            XLog.i("%s Show intro ads(%s): status: %d", TAG, action.toString(), s);
                                            mLastAdPlayTimeMillis = System.currentTimeMillis();
                                            playing.set(false);
                                            if (mAction != Action.PAUSE) {
                                                mActivity.getPlayerController().startPlay();
                                            }
                                        });
                            }
                        }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stops the placement in the ads manager, but hides the placeholder and refocuses the
     * video view only if the placeholder is visible.
     */
    public void hideAds() {
        try {
            GoogleAdsManager.getInstance(mActivity).onStop(AdPlace.PLAYER);
            if (Views.isVisible(mBinding.ad_placeholder)) {
                mBinding.ad_placeholder.setVisibility(View.GONE);
                mBinding.hideMainLayerIfShow();
                Views.requestFocus(mBinding.play_video_view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
