/*
 * Test screen for native ads driven by a TV remote: a row of buttons sits in btn_bar, and Enter on
 * the native buttons asks the GoogleAdsManager singleton to preload ads for one AdPlace and, once
 * they load, render them into either the bottom bar or the full-screen layout. onCreate binds the
 * views and lets init wire the key handlers before the ads manager is fetched, so
 * mGoogleAdsManager is still null while init runs but is set before a later Enter press reaches a
 * callback. KeyNavigator receives every key-down and moves focus among the three registered
 * handlers. Each stop tells the manager to stop for AdPlace.UND.
 */
package org.quatetix.tv.player.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvishew.xlog.XLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.ads.GoogleAdsManager;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdPlaceSetting;
import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.support.LinearLayoutKeyHandler;
import org.quatetix.tv.player.support.NativeAdViewKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyNavigator;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.player.utils.WindowContext;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.utils.Lists;

public class AdtestActivity extends AppCompatActivity implements WindowContext {
    private static final String TAG = "【AD】";

    private ViewBinding mBinding = new ViewBinding();
    /**
     * Owns focus movement for this screen: init registers one handler per container, and
     * dispatchKeyEvent forwards each key-down to it.
     */
    private KeyNavigator mKeyNavigator = new KeyNavigator();
    private AdView mBannerAdView = null;
    private GoogleAdsManager mGoogleAdsManager;

    /**
     * Each public field carries the layout id of its view; ad_bottom_bar and ad_full_layout are
     * two alternative ad hosts, and a successful load leaves only one of them visible.
     */
    public static class ViewBinding {
        @Binding(id = R.id.btn_bar)
        public LinearLayout btn_bar;
        @Binding(id = R.id.ad_bottom_bar)
        public ConstraintLayout ad_bottom_bar;
        @Binding(id = R.id.ad_full_layout)
        public FrameLayout ad_full_layout;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adtest);
        Bindings.init(this, mBinding);

        init();
        mGoogleAdsManager = GoogleAdsManager.getInstance(this);
        // Deferred by 10 through MessageHandler.delay so it runs after onCreate has returned;
        // getCurrentFocus is read at that later moment and can be null, which the navigator then
        // receives as the current view.
        MessageHandler.delay(10, () -> mKeyNavigator.requestFocus(getCurrentFocus(), null));
    }

    @Override
    protected final void onStop() {
        // Runs on every stop, not only when the activity finishes, and before the superclass stop.
        mGoogleAdsManager.onStop(AdPlace.UND);
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN goes to the navigator, together with the focused view; any other action
        // returns false, and super.dispatchKeyEvent is never called for either case.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
        }
        return false;
    }

    private void bannerAD() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mBannerAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public <D> void requestServiceOnUiThread(Service service, Map<String, String> parameters, Class<D> type, ApiCallback<D> callback) {

    }

    @Override
    public <D> void requestServiceOnUiThread(Service service, Map<String, String> parameters, ApiCallback<D> callback) {

    }

    private void init() {
        // Enter on the button row is dispatched by the id of the focused button; the handler is
        // kept so the bottom ad bar can point Up to it and so it can serve as the default handler.
        LinearLayoutKeyHandler btn_bar = (LinearLayoutKeyHandler) mKeyNavigator.add(new LinearLayoutKeyHandler(mBinding.btn_bar))
                .onEnter((target, event, handler) -> {
                    if(target.getId() == R.id.banner_btn) {

                    } else if(target.getId() == R.id.inter_btn) {

                    } else if(target.getId() == R.id.rewarded_btn) {
                        XLog.i("%s 激励视频", TAG);
                    } else if(target.getId() == R.id.rewarded_i_btn) {

                    } else if(target.getId() == R.id.native_btn) {
                        // The INTRO setting is fetched on each press, and the same object goes to
                        // both preloadAds and showAds, so the show uses the placement that was
                        // just loaded.
                        AdPlaceSetting adPlaceSetting = GoogleAdsManager.getInstance(this)
                                .getAdPlaceSetting(AdPlace.INTRO);
                        mGoogleAdsManager.preloadAds(this, adPlaceSetting, (load, nativeAds) -> {
                            XLog.e(String.format("%s GoogleAdMob.loadNativeAd.complete: loaded: %b, total: %d", TAG, load == 1, Lists.size(nativeAds)));
                            // load == 1 marks a successful load; any other value leaves both ad
                            // hosts unchanged, and the logged total is whatever Lists.size reports
                            // for the returned list.
                            if(load == 1) {
                                mGoogleAdsManager.showAds(this, adPlaceSetting, R.layout.ad_bar,
                                        mBinding.ad_bottom_bar, (click) -> {});

                                // The two hosts are exclusive: hiding the full layout and showing
                                // the bar leaves only the newly filled container on screen.
                                mBinding.ad_full_layout.setVisibility(View.GONE);
                                mBinding.ad_bottom_bar.setVisibility(View.VISIBLE);

                                // Posted rather than called directly, so the focus request runs on
                                // a later pass of the UI loop, after the visibility change.
                                mBinding.ad_bottom_bar.post(() -> {
                                    Views.requestFocus(mBinding.ad_bottom_bar);
                                });
                            }
                        });

                    } else if(target.getId() == R.id.native_video_btn) {
                        // Same flow as the native button, but for AdPlace.PLAYER, rendered with
                        // R.layout.ad_player into the full-screen container, with the bar hidden
                        // instead.
                        AdPlaceSetting adPlaceSetting = GoogleAdsManager.getInstance(this)
                                .getAdPlaceSetting(AdPlace.PLAYER);
                        mGoogleAdsManager.preloadAds(this, adPlaceSetting, (load, nativeAds) -> {
                            XLog.e(String.format("%s GoogleAdMob.loadNativeAd.complete: loaded: %b, total: %d", TAG, load == 1, Lists.size(nativeAds)));
                            if(load == 1) {
                                mGoogleAdsManager.showAds(this, adPlaceSetting, R.layout.ad_player,
                                        mBinding.ad_full_layout, (native_ad) -> {
                                        });

                                mBinding.ad_bottom_bar.setVisibility(View.GONE);
                                mBinding.ad_full_layout.setVisibility(View.VISIBLE);

                                mBinding.ad_full_layout.post(() -> {
                                    Views.requestFocus(mBinding.ad_full_layout);
                                });
                            }
                        });
                    }
                });

        // Inside an ad container, Enter clicks the focused view only when the handler's index
        // lookup of its id is not -1; any other view ignores Enter.
        mKeyNavigator.add(new NativeAdViewKeyHandler<>(mBinding.ad_full_layout))
                .onEnter((target, event, handler) -> {
                    if(((NativeAdViewKeyHandler) handler).index(target.getId()) != -1) {
                        target.callOnClick();
                    }
                });

        // Up from the bottom ad bar returns to the button row; the full-screen container is given
        // no such link.
        mKeyNavigator.add(new NativeAdViewKeyHandler<>(mBinding.ad_bottom_bar))
                .up(true, btn_bar)
                .onEnter((target, event, handler) -> {
                    if(((NativeAdViewKeyHandler) handler).index(target.getId()) != -1) {
                        target.callOnClick();
                    }
                });

        // Keys that no handler claims go to the button row, and the default Back finishes the
        // activity.
        mKeyNavigator.setDefaultHandlerSelector(key_event -> btn_bar);
        mKeyNavigator.setDefaultBack(this::finish);
    }
}
