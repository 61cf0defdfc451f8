/*
 * Plays a list of native ads one after another in a view holder, ticking each second by posting
 * itself through MessageHandler. show starts it once; each run asks the holder whether the current
 * ad's time is up, and next then shows the following ad and destroys the previous one. After the
 * last ad it waits until adDone reports done or the holder allows skipping, then destroys all ads
 * and runs the completion. stop ends it early, destroying the ads and running the completion at
 * once.
 */
package org.quatetix.tv.player.ads.support;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.utils.Trys;

public class AdShow implements Runnable {

    private List<Ad> adList;
    private AdViewHolder holder;
    private AdPlaceSetting setting;
    private NativeAdManager.AdDone adDone;

    /**
     * Checked by next and run so ticks already posted do nothing after stop.
     */
    private boolean stopped;
    private Runnable complete;
    /**
     * Position of the next ad to show, one past the ad on screen.
     */
    private int index = 0;

    public AdShow(List<Ad> adList, AdViewHolder holder, AdPlaceSetting setting, NativeAdManager.AdDone adDone) {
        this.adList = adList;
        this.holder = holder;
        this.setting = setting;
        this.adDone = adDone;
    }

    /**
     * Only the first call with a completion starts playback; later calls are ignored.
     */
    public void show(Runnable complete) {
        if (this.complete == null) {
            this.complete = complete;
            next();
        }
    }

    public void stop() {
        try {
            stopped = true;
            GoogleAds.destroyedAds(adList);
            Trys.run(complete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception from adDone counts as done, so a failing check ends the show instead of
     * retrying every second.
     */
    private boolean isCanDone() {
        try {
            return adDone == null || adDone.isDone();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void delay() {
        MessageHandler.delay(1000L, this);
    }

    private void completeIfCanDoneOrDelay() {
        if (isCanDone() || holder.allowSkipAd) {
            GoogleAds.destroyedAds(adList);
            Trys.run(complete);
        } else {
            MessageHandler.delay(1000L, this);
        }
    }

    private void destroyedAd(int index) {
        if (index >= 0 && index < adList.size()) {
            Ad ad = adList.get(index);
            GoogleAds.destroyed(ad);
        }
    }

    /**
     * With 3 ads, index 0 shows ad 0 as position 0 of 3; index 1 destroys ad 0 and shows ad 1;
     * once index reaches 3 it moves to the completion check.
     */
    private void next() {
        if (!stopped) {
            if (index < adList.size()) {
                int fromIndex = index;
                destroyedAd(index - 1);
                Ad adData = adList.get(index++);
                NativeAd na = (NativeAd) adData.ad;
                holder.showNativeAd(na, setting);
                holder.setCurrentAdIndex(fromIndex, adList.size());
                delay();
            } else {
                completeIfCanDoneOrDelay();
            }
        }
    }

    @Override
    public void run() {
        if (!stopped) {
            if (adList != null && !adList.isEmpty()) {
                // The holder decides when the current ad has run long enough; until then it
                // rechecks every second.
                boolean canNext = holder.isCompleteInPerSec();
                if (canNext) {
                    next();
                } else {
                    delay();
                }
            } else {
                // An empty or null list skips straight to the completion check.
                completeIfCanDoneOrDelay();
            }
        }
    }

    public AdPlaceSetting getSetting() {
        return setting;
    }

}
