/*
 * Binds one inflated native ad layout to a loaded AdMob NativeAd and drives its countdown, seek
 * bar, skip, mute and play controls. binding looks up the child views and registers the holder as
 * their click listener. showNativeAd is called for each ad to register asset views, fill text,
 * read the video length and set the first control state. A caller then polls isCompleteInPerSec
 * about once a second, which refreshes the time views and reports whether time ran out or the user
 * skipped. setCurrentAdIndex sets the ad's position, which picks the skip rule used by those
 * polls.
 */
package org.quatetix.tv.player.ads.support;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;

public class AdViewHolder implements View.OnClickListener {
    /**
     * Zero-based position of the current ad in its sequence; 0 and 1 have per-place skip rules,
     * and any higher index may always be skipped.
     */
    public int index;
    /**
     * Set true when the skip button is pressed while skipping is allowed, which makes the next
     * poll report completion; setCurrentAdIndex resets it.
     */
    public boolean allowSkipAd;
    /**
     * startTimeInMillis is the clock origin for non-video ads; lastClickInMillis debounces clicks
     * on all three buttons.
     */
    public long startTimeInMillis, lastClickInMillis;
    /**
     * mediaDuration is the video length in whole seconds, 0 for non-video ads; ad_mute_set stays
     * -1 until the user taps mute, then is 0 if that tap unmuted and 1 if it muted.
     */
    public int mediaDuration, ad_mute_set = -1;
    public float mediaAspectRatio;

    /**
     * Glyph strings for the play and mute buttons, set by the caller; font_play and font_pause
     * must be non-empty whenever the control bar refreshes while focused, because their first
     * characters are compared.
     */
    public String font_play;
    public String font_pause;
    public String font_mute;
    public String font_sound;

    public NativeAd nativeAd;
    public NativeAdView nativeAdView;
    public AdPlaceSetting setting;
    public MediaView ad_media;
    public TextView ad_headline, ad_body, ad_price, ad_store, ad_advertiser, ad_numbers, ad_countdown, ad_skip_btn, ad_mute_btn, ad_duration, ad_play_btn;
    public ImageView ad_app_icon;
    public Button ad_call_to_action;
    public RatingBar ad_stars;
    public ConstraintLayout ad_ctrl_bar;
    public AppCompatSeekBar ad_seek_bar;

    public AdViewHolder(NativeAdView adView) {
        this.nativeAdView = adView;
        binding(adView);
    }

    /**
     * Any id missing from the layout leaves its field null; only the skip, mute and play buttons
     * are null-checked here, while showNativeAd uses the media, headline and other asset views
     * without checks, so the layout must contain them.
     */
    public AdViewHolder binding(NativeAdView adView) {
        this.nativeAdView = adView;
        ad_media = adView.findViewById(R.id.ad_media);
        ad_headline = adView.findViewById(R.id.ad_headline);
        ad_body = adView.findViewById(R.id.ad_body);
        ad_call_to_action = adView.findViewById(R.id.ad_call_to_action);
        ad_app_icon = adView.findViewById(R.id.ad_app_icon);
        ad_price = adView.findViewById(R.id.ad_price);
        ad_stars = adView.findViewById(R.id.ad_stars);
        ad_store = adView.findViewById(R.id.ad_store);
        ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        ad_numbers = adView.findViewById(R.id.ad_numbers);
        ad_countdown = adView.findViewById(R.id.ad_countdown);
        this.ad_skip_btn = adView.findViewById(R.id.ad_skip_btn);
        this.ad_mute_btn = adView.findViewById(R.id.ad_mute_btn);
        ad_ctrl_bar = adView.findViewById(R.id.ad_ctrl_bar);
        this.ad_play_btn = adView.findViewById(R.id.ad_play_btn);
        ad_seek_bar = adView.findViewById(R.id.ad_seek_bar);
        ad_duration = adView.findViewById(R.id.ad_duration);

        if (ad_skip_btn != null) {
            ad_skip_btn.setText(I18nProperty.AD_SKIP_BTN.getValue());
            ad_skip_btn.setOnClickListener(this);
        }
        if (ad_mute_btn != null) {
            ad_mute_btn.setOnClickListener(this);
        }
        if (ad_play_btn != null) {
            ad_play_btn.setOnClickListener(this);
        }
        return this;
    }

    /**
     * Resets the start clock and duration for each ad, so one holder can show several ads in turn.
     */
    public AdViewHolder showNativeAd(NativeAd nativeAd, AdPlaceSetting setting) {
        this.startTimeInMillis = System.currentTimeMillis();
        this.nativeAd = nativeAd;
        this.setting = setting;
        this.mediaDuration = 0;

        // Asset views are registered with the NativeAdView so the SDK can attribute clicks and
        // impressions on them.
        this.nativeAdView.setMediaView(ad_media);
        this.nativeAdView.setHeadlineView(ad_headline);
        this.nativeAdView.setBodyView(ad_body);
        this.nativeAdView.setCallToActionView(ad_call_to_action);
        this.nativeAdView.setIconView(ad_app_icon);
        this.nativeAdView.setPriceView(ad_price);
        this.nativeAdView.setStarRatingView(ad_stars);
        this.nativeAdView.setStoreView(ad_store);
        this.nativeAdView.setAdvertiserView(ad_advertiser);

        ad_headline.setText(nativeAd.getHeadline());
        ad_media.setMediaContent(nativeAd.getMediaContent());
        ad_media.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Blank text makes a view INVISIBLE, keeping its layout space, while a missing icon uses
        // GONE and collapses it.
        setTextOrInvisible(ad_body, nativeAd.getBody());
        setTextOrInvisible(ad_call_to_action, nativeAd.getCallToAction());
        setImageOrGone(ad_app_icon, nativeAd.getIcon());
        setTextOrInvisible(ad_price, nativeAd.getPrice());
        setTextOrInvisible(ad_store, nativeAd.getStore());
        setValueOrInvisible(ad_stars, nativeAd.getStarRating());
        setTextOrInvisible(ad_advertiser, Strs.one(nativeAd.getAdvertiser(), I18nProperty.AD_ADVERTISER.getValue()));

        // Called after every asset view is registered and filled, so the SDK sees the full view
        // set when it binds the ad.
        this.nativeAdView.setNativeAd(nativeAd);

        // The seek bar first spans the configured duration, with negative values clamped to 0.
        if (ad_seek_bar != null) {
            this.ad_seek_bar.setMax(Math.max(0, setting.duration));
            this.ad_seek_bar.setProgress(0);
        }

        boolean isMuted = false;
        // For video ads, the seek bar range is replaced by the video length, but only when the
        // control bar also exists.
        if (isVideoAd()) {
            mediaAspectRatio = nativeAd.getMediaContent().getAspectRatio();
            mediaDuration = (int) nativeAd.getMediaContent().getDuration();
            final VideoController vc = nativeAd.getMediaContent().getVideoController();
            // Reads the starting mute state so the mute button begins in sync; the onVideoMute
            // callback keeps it in sync afterwards.
            isMuted = vc.isMuted();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoMute(boolean muted) {
                    setAdMuteBtn(muted);
                }

                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            if (ad_ctrl_bar != null && ad_seek_bar != null) {
                this.ad_seek_bar.setMax(Math.max(0, mediaDuration));
                this.ad_seek_bar.setProgress(0);
            }
        }

        setAdCtrlBarVisibility();
        setAdMuteBtn(isMuted);
        setAdSkipBtnVisibility();
        // A 30.7 s video gives mediaDuration 30 and a countdown of 0:30; a non-video ad with
        // setting.duration 15 shows 0:15. Later polls raise a non-video total to at least 3.
        this.setAdDurationRemainder(0, mediaDuration <= 0 ? setting.duration : mediaDuration);
        return this;
    }

    //====================================
    // Whether it is an Admob video advertisement
    //====================================
    private boolean isVideoAd() {
        return nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent();
    }

    /**
     * Returns null when the ad has no media or its media has no video.
     */
    private VideoController getVideoController() {
        MediaContent mediaContent = nativeAd.getMediaContent();
        return mediaContent == null ? null : mediaContent.hasVideoContent() ? mediaContent.getVideoController() : null;
    }

    /**
     * True when any view inside the ad view holds focus, for example after D-pad navigation.
     */
    private boolean isFocusedIn() {
        return nativeAdView != null && nativeAdView.findFocus() != null;
    }

    /**
     * For video ads, the selected state and glyph show the mute state; for other ads, the button
     * is hidden.
     */
    private void setAdMuteBtn(boolean isMute) {
        if (ad_mute_btn != null) {
            if (isVideoAd()) {
                ad_mute_btn.setSelected(isMute);
                ad_mute_btn.setText(isMute ? font_mute : font_sound);
                ad_mute_btn.setVisibility(View.VISIBLE);
            } else {
                ad_mute_btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The control bar shows only for video ads while focus is inside the ad. The play glyph is
     * reset only when its first character differs, which avoids redundant setText calls on every
     * poll.
     */
    private void setAdCtrlBarVisibility() {
        if (ad_ctrl_bar != null) {
            VideoController vc = getVideoController();
            if (vc != null) {
                boolean isFocusedIn = isFocusedIn();
                ad_ctrl_bar.setVisibility(isFocusedIn ? View.VISIBLE : View.GONE);
                if (isFocusedIn && ad_play_btn != null) {
                    // playback state 1: playing
                    if (vc.getPlaybackState() == 1) {
                        if (ad_play_btn.getText().charAt(0) != font_pause.charAt(0))
                            ad_play_btn.setText(font_pause);
                    } else {
                        if (ad_play_btn.getText().charAt(0) != font_play.charAt(0))
                            ad_play_btn.setText(font_play);
                    }
                }
            } else {
                ad_ctrl_bar.setVisibility(View.GONE);
            }
        }
    }

    private void setAdSkipBtnVisibility() {
        if (ad_skip_btn != null)
            ad_skip_btn.setVisibility(isAllowSkipAd() ? View.VISIBLE : View.GONE);
    }

    //====================================
    // Whether the ad can be skipped
    //====================================
    private boolean isAllowSkipAd() {
        int skipSec = getCurrentTimeInSecs();
        if (index == 0) {
            if (AdFlags.ALLOW_SKIP_1ST.isInBits(setting.flags)) return true;
            if (setting.fst_min_dur == -1) return false;
            return skipSec >= setting.fst_min_dur;
        } else if (index == 1) {
            if (AdFlags.ALLOW_SKIP_2ST.isInBits(setting.flags)) return true;
            if (setting.snd_min_dur == -1) return false;
            return skipSec >= setting.snd_min_dur;
        } else {
            return true;
        }
    }

    /**
     * Video ads use the player position, so pausing stops the clock. Other ads use wall time since
     * showNativeAd, truncated to whole seconds.
     */
    private int getCurrentTimeInSecs() {
        if (isVideoAd()) {
            return (int) nativeAd.getMediaContent().getCurrentTime();
        } else {
            return (int) ((System.currentTimeMillis() - startTimeInMillis) / 1000);
        }
    }

    /**
     * A video with unknown length falls back to the configured duration; a non-video ad with
     * duration 0 runs for 3 s.
     */
    private int getTotalDurationInSecs() {
        if (isVideoAd()) {
            return mediaDuration <= 0 ? setting.duration : mediaDuration;
        } else {
            return Math.max(setting.duration, 3);
        }
    }

    //====================================
    // Whether the ad has completed, checked once per second
    //====================================
    public boolean isCompleteInPerSec() {
        if (allowSkipAd) return true;
        int secs = getCurrentTimeInSecs();
        int total = getTotalDurationInSecs();
        setAdDurationRemainder(secs, total);
        setAdCtrlBarVisibility();
        setAdSkipBtnVisibility();
        // Example: at secs 15 with total 15, it returns true.
        return secs >= total;
    }

    //====================================
    // Set Ad numbering
    //====================================
    public void setCurrentAdIndex(int index, int total) {
        this.index = index;
        allowSkipAd = false;
        // ad_numbers is not null-checked, so the layout must contain it. With index 0 and total 3,
        // it shows "· 1/3 ·".
        ad_numbers.setText(String.format("· %d/%d ·", index + 1, total));
        setAdSkipBtnVisibility();
        setAdCtrlBarVisibility();
        // Carries the user's choice forward: if the user unmuted an earlier ad (ad_mute_set 0), a
        // later video ad that starts muted is unmuted.
        if (index > 0 && ad_mute_btn != null && ad_mute_set == 0) {
            VideoController vc = getVideoController();
            if (vc != null)
                if (vc.isMuted())
                    vc.mute(false);
        }
    }

    //====================================
    // Set progress time
    //====================================
    public void setAdDurationRemainder(int currentSec, int totalSec) {
        // Clamps current into [0, total]: with current 40 and total 30, progress is 30, the
        // duration shows 0:30/0:30 and the countdown shows 0:00.
        currentSec = Math.max(0, Math.min(currentSec, totalSec));
        int remainder = totalSec - currentSec;
        if (ad_seek_bar != null) ad_seek_bar.setProgress(currentSec);
        if (ad_duration != null)
            ad_duration.setText(String.format("%s/%s", formatTimeInSecs(currentSec), formatTimeInSecs(totalSec)));
        if (ad_countdown != null) {
            ad_countdown.setText(formatTimeInSecs(remainder));
        }
    }

    /**
     * Minutes are unpadded and seconds are padded to two digits, so 125 gives "2:05" and 7 gives
     * "0:07".
     */
    private String formatTimeInSecs(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        String ss = s < 10 ? "0" + s : Integer.toString(s);
        return String.format("%d:%s", m, ss);
    }

    @Override
    public void onClick(View v) {
        long mills = System.currentTimeMillis();
        // Clicks less than 200 ms after the previous accepted click are ignored, whichever button
        // was pressed.
        if (mills - lastClickInMillis > 200) {
            lastClickInMillis = mills;
            if (v.getId() == R.id.ad_skip_btn) {
                // The skip is honoured only if it is allowed at this moment. The video stops here,
                // and completion is reported at the next isCompleteInPerSec poll.
                if (isAllowSkipAd()) {
                    allowSkipAd = true;
                    try {
                        VideoController vc = getVideoController();
                        if (vc != null) vc.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (v.getId() == R.id.ad_play_btn) {
                VideoController vc = getVideoController();
                if (vc != null) {
                    // playback state 1: playing, 2: paused, 3: ended
                    int state = vc.getPlaybackState();
                    if (state == 1) {
                        vc.pause();
                        setAdCtrlBarVisibility();
                    } else if (state == 2) {
                        vc.play();
                        setAdCtrlBarVisibility();
                    } else if (state == 3) {
                        vc.play();
                        setAdCtrlBarVisibility();
                    }
                }
            } else if (v.getId() == R.id.ad_mute_btn) {
                VideoController vc = getVideoController();
                if (vc != null) {
                    // Records the state before toggling: a muted ad being unmuted stores 0, which
                    // setCurrentAdIndex later applies to following ads.
                    ad_mute_set = vc.isMuted() ? 0 : 1;
                    vc.mute(!vc.isMuted());
                }
            }
        }
    }

    private void setTextOrInvisible(TextView textView, String text) {
        if (Strs.isBlank(text)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void setValueOrInvisible(RatingBar view, Double value) {
        if (value == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setRating(value.floatValue());
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setImageOrGone(ImageView imageView, NativeAd.Image image) {
        if (image == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
