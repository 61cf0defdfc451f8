/*
 * Base activity for the TV screens: it fixes the lifecycle and key-dispatch entry points and
 * passes control to subclass hooks. Key events go through a KeyNavigator, and dialogs requested
 * while a key is held wait in a map until the key is released. Playback starts with nextTo or
 * checkNext. checkNext runs an ad warning, then a safe-lock check, a payment check and a
 * user-level check in that order. Each check reports a PermissionError to its callback, and
 * reports PREPARE while a dialog waits for the user. The class also starts and stops the main
 * service, moves between screens and handles the APK install permission.
 */
package org.quatetix.tv.player.activity.support;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.activity.GuideActivity;
import org.quatetix.tv.player.activity.IntroActivity;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.ads.GoogleAdsManager;
import org.quatetix.tv.player.ads.support.AdLoadComplete;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.ads.support.AdPlaceSetting;
import org.quatetix.tv.player.ads.support.AdShowComplete;
import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.BuyDialog;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.ExtendDialog;
import org.quatetix.tv.player.dialog.LockDialog;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.param.BuyParam;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.ExtendParam;
import org.quatetix.tv.player.dialog.param.LockParam;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Line;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.Apps;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.KeyNavigator;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Models;
import org.quatetix.tv.player.utils.WindowContext;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.GrantedResult;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.PermissionError;
import org.quatetix.tv.support.enums.PlatformType;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.TVFlag;
import org.quatetix.tv.support.enums.UserLV;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.model.PlaySource;

/**
 * onCreate, onStop and dispatchKeyEvent are final, so the shared setup, ad teardown and key
 * routing always run around the subclass hooks.
 */
public abstract class TVCompatActivity extends AppCompatActivity implements WindowContext {

    /**
     * Created in onCreate from the decor view's ViewTreeObserver and consulted on every key down.
     */
    protected KeyNavigator mKeyNavigator;

    /**
     * Shared instance obtained with the application context; onStop tells it which place to stop
     * by calling getAdPlace().
     */
    protected GoogleAdsManager mGoogleAdsManager;

    /**
     * Subclasses override this to name their ad slot; when they do not, onStop passes UND.
     */
    protected AdPlace getAdPlace() {
        return AdPlace.UND;
    }

    public KeyNavigator getKeyNavigator() {
        return mKeyNavigator;
    }

    /**
     * Prefix for every log line and Trys label that this class writes.
     */
    public abstract String TAG();

    /**
     * Called from onCreate after the key navigator and ad manager exist, so subclasses may use
     * both; anything it throws is printed and logged, not rethrown.
     */
    protected abstract void onCreateInternal(Bundle savedInstanceState);

    /**
     * Hook run inside onStop after the ad manager has been stopped and before super.onStop.
     */
    protected void onStopInternal() {

    }

    /**
     * Hook run right after super.onWindowFocusChanged, inside the same Trys guard.
     */
    public void onWindowFocusChangedInternal(boolean hasFocus) {

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apps.hideStatusBarAndNavigationBar(this);
        // Only obtains the shared MessageHandler instance; the returned value is not kept.
        MessageHandler.getInstance();
        // Copies the saved access token into the shared API context, so requests made during
        // onCreateInternal carry it.
        ApiContext.getInstance().setAccess_token(getTvPreferences().getAccess_token());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        try {
            // permitAll turns off StrictMode thread checks for the main thread; a failure while
            // setting the policy is only printed.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing storage permission is only logged, and startup continues.
            if (!Apps.has_WRITE_EXTERNAL_STORAGE(this)) {
                XLog.i("%s Permission denied: WRITE_EXTERNAL_STORAGE", TAG());
            }
            mKeyNavigator = new KeyNavigator(getWindow().getDecorView().getViewTreeObserver());
            mGoogleAdsManager = GoogleAdsManager.getInstance(getApplicationContext());
            // Runs inside the try, so a subclass failure is printed and logged and onCreate still
            // returns normally.
            onCreateInternal(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s onCreate Exception: %s", TAG(), e.getMessage()), e);
        }
    }

    @Override
    protected final void onStop() {
        // The guard keeps an ads or subclass failure from skipping super.onStop, which Android
        // requires every activity to call.
        Trys.run(TAG(), "onStop", () -> {
            mGoogleAdsManager.onStop(getAdPlace());
            onStopInternal();
        });
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Both calls run under Trys.run, with this method's name as the label.
        Trys.run(TAG(), "onWindowFocusChanged", () -> {
            super.onWindowFocusChanged(hasFocus);
            onWindowFocusChangedInternal(hasFocus);
        });
    }

    public boolean isDestroyedOrFinishing() {
        // A configuration change also counts, so callbacks that arrive during a rotation treat the
        // activity as going away.
        return isDestroyed() || isFinishing() || isChangingConfigurations();
    }

    /**
     * True between a key down and the following key up; while it is set, show() queues dialogs
     * instead of showing them.
     */
    private boolean mKeyPress = false;
    /**
     * Dialogs waiting to be shown, each mapped to the runnable for its confirm action, which may
     * be null. Showing the same dialog again replaces its runnable. An entry leaves the map only
     * when one of the dialog's close callbacks removes it.
     */
    private HashMap<AbstractDialog, Runnable> DIALOG_SET = new HashMap<>();

    /**
     * Enter on a focused TextView goes straight to that view before navigation. Returning false
     * makes dispatchKeyEvent fall back to the default handling.
     */
    public boolean dispatchKeyDownEventInternal(KeyEvent event) {
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof TextView && EventKeys.isEnter(event.getKeyCode())) {
            currentFocus.onKeyDown(event.getKeyCode(), event);
        }
        return mKeyNavigator.dispatchKeyEvent(event, currentFocus);
    }

    /**
     * Forwards Enter to a focused TextView. It returns true every time, so key ups reach
     * super.dispatchKeyEvent only when a subclass override returns false.
     */
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof TextView && EventKeys.isEnter(event.getKeyCode())) {
            currentFocus.onKeyUp(event.getKeyCode(), event);
        }
        return true;
    }

    /**
     * On the normal path it returns true even when the default handling ran, so the event always
     * counts as consumed. Only an exception hands back the result of super.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mKeyPress = true;
                if (!dispatchKeyDownEventInternal(event)) {
                    super.dispatchKeyEvent(event);
                }
            } else {
                mKeyPress = false;
                if (!dispatchKeyUpEventInternal(event)) {
                    super.dispatchKeyEvent(event);
                }
                // Runs after the key up has been dispatched, so dialogs queued while the key was
                // held appear only after the release.
                checkKeyUpAfterTask();
            }
            return true;
        } catch (Exception e) {
            XLog.e(String.format("%s dispatchKeyEvent exception: %s", TAG(), e.getMessage()), e);
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shows every queued dialog. One exception ends the loop, and it is printed and logged.
     */
    private void checkKeyUpAfterTask() {
        try {
            for (AbstractDialog d : DIALOG_SET.keySet()) {
                showDialogFromSet(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s checkKeyUpAfterTask exception: %s", TAG(), e.getMessage()), e);
        }
    }

    @Override
    public Context getContext() {
        // WindowContext users get the application context, not the activity.
        return getApplicationContext();
    }

    public boolean isLogin() {
        return ApiContext.getInstance().isLogin();
    }

    public void preloadAds(@NonNull AdPlaceSetting adPlaceSetting, AdLoadComplete loadComplete) {
        // Posted through MessageHandler.delay with 20 as the delay, so loading starts on a later
        // turn of the handler and not inside the caller.
        MessageHandler.delay(20, () -> mGoogleAdsManager.preloadAds(this, adPlaceSetting, loadComplete));
    }

    public void showAds(@NonNull AdPlaceSetting adPlaceSetting, int incOrder, ViewGroup container, AdShowComplete showComplete) {
        // Same delayed posting as preloadAds; incOrder and container are passed to the ads manager
        // unchanged.
        MessageHandler.delay(20, () -> mGoogleAdsManager.showAds(this, adPlaceSetting, incOrder, container, showComplete));
    }

    /**
     * The confirm runnable is read before posting, and the dialog is then shown on the UI thread.
     * The first callback removes and closes the dialog. The second does the same and then runs the
     * stored runnable, so that runnable fires only on confirm and after the dialog has closed.
     */
    private void showDialogFromSet(AbstractDialog d) {
        if (null != d) {
            Runnable r = DIALOG_SET.get(d);
            runOnUiThread(() -> Trys.show(d,
                    () -> {
                        Trys.remove(d, DIALOG_SET);
                        Trys.close(d);
                    },
                    () -> {
                        Trys.remove(d, DIALOG_SET);
                        Trys.close(d);
                        Trys.run(TAG(), "showDialog.okCallback", r);
                    }));
        }
    }

    public <D extends AbstractDialog> void show(D d) {
        show(d, null);
    }

    public <D extends AbstractDialog> void show(D d, Runnable r) {
        show(d, r, null);
    }

    /**
     * All of this runs on the UI thread. The cancel runnable is set only when the dialog has a
     * param. The dialog is stored first, then shown at once if no key is down; otherwise it waits
     * for checkKeyUpAfterTask.
     */
    public <D extends AbstractDialog> void show(D d, Runnable r, Runnable cancelR) {
        runOnUiThread(() -> {
            if (null != d) {
                if (null != d.getParam() && null != cancelR) {
                    d.getParam().setCancelCallback(cancelR);
                }
                DIALOG_SET.put(d, r);
                if (!mKeyPress) {
                    showDialogFromSet(d);
                }
            }
        });
    }

    private TVPreferences tvPreferences;

    /**
     * Created lazily with this activity as its context. The second null check inside the lock on
     * TVPreferences.class stops two threads from each creating one.
     */
    public TVPreferences getTvPreferences() {
        if (tvPreferences == null) {
            synchronized (TVPreferences.class) {
                if (tvPreferences == null) {
                    tvPreferences = new TVPreferences(this);
                }
            }
        }
        return tvPreferences;
    }

    /**
     * Finishes the activity on the UI thread, with the call wrapped by Trys.run.
     */
    public void onExit() {
        runOnUiThread(() -> Trys.run(() -> finish()));
    }

    /**
     * Shows a confirm dialog set to close itself after 6 seconds; the activity finishes only
     * through the dialog's confirm callback.
     */
    public void onExit(String message) {
        ConfirmParam confirmParam = new ConfirmParam().autoCloseSecs(6).title(message);
        show(new ConfirmDialog(this, confirmParam), () -> onExit());
    }

    /**
     * Does nothing when exit is false.
     */
    public void onExit(boolean exit, String message) {
        if (exit) {
            onExit(message);
        }
    }

    public void onExit(I18nProperty i18n) {
        onExit(i18n.getValue());
    }

    public void onExit(boolean exit, I18nProperty i18n) {
        if (exit) {
            onExit(i18n);
        }
    }

    /**
     * Starts the service by its action name and limits the intent to this app's package, so only
     * this app's component can match; failures are logged.
     */
    protected void startTVMainService() {
        try {
            Intent service = new Intent();
            service.setAction("org.quatetix.tv.player.service.TVMainService");
            service.setPackage(getApplicationContext().getPackageName());
            getApplicationContext().startService(service);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s startTVMainService: %s", TAG(), e.getMessage()), e);
        }
    }

    /**
     * Stops the service using the same action and package as startTVMainService.
     */
    protected void stopTVMainService() {
        try {
            Intent service = new Intent();
            service.setAction("org.quatetix.tv.player.service.TVMainService");
            service.setPackage(getApplicationContext().getPackageName());
            getApplicationContext().stopService(service);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s stopTVMainService: %s", TAG(), e.getMessage()), e);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front, closes the
     * activities above it and hands it this intent through onNewIntent instead of creating a new
     * instance.
     */
    public Intent newIntent(Class<?> cls) {
        Intent intent = new Intent(TVCompatActivity.this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public Intent newIntent(Class<?> cls, String extraName, Serializable value) {
        Intent intent = new Intent(TVCompatActivity.this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(extraName, value);
        return intent;
    }

    public void navTo(Class<?> cls) {
        runOnUiThread(() -> startActivity(newIntent(cls)));
    }

    public void navTo(Class<?> cls, String extraName, Serializable value) {
        runOnUiThread(() -> startActivity(newIntent(cls, extraName, value)));
    }

    /**
     * Live streams go to the player once a play source is ready; all other types open the intro
     * screen with the stream itself. When createPlaySource ends in a dialog or toast without
     * calling back, no navigation happens.
     */
    public void nextTo(Stream stream) {
        if (StreamType.LIVE.isCode(stream.getType())) {
            createPlaySource(stream, (source) -> {
                navTo(PlayerActivity.class, "source", source);
            });
        } else {
            navTo(IntroActivity.class, "stream", stream);
        }
    }

    /**
     * Starts the next screen and then finishes this one, both in one UI-thread task.
     */
    public void navAndFinish(Class<?> cls) {
        runOnUiThread(() -> {
            startActivity(newIntent(cls));
            finish();
        });
    }

    /**
     * The toast is posted to the UI thread, so callers on any thread can use it.
     */
    public void toast(CharSequence text) {
        runOnUiThread(() -> Toast.makeText(TVCompatActivity.this, text, Toast.LENGTH_LONG).show());
    }

    @Override
    public <D> void requestServiceOnUiThread(Service service, Map<String, String> params, ApiCallback<D> callback) {
        // The request goes through ApiGateway, and its result is handed to the callback on the UI
        // thread. The request and the callback each run under Trys.run, with the service code in
        // the label.
        Trys.run(TAG(), String.format("Requesting %s service", service.getCode()), () -> ApiGateway.getInstance().<D>request(service, params, result -> runOnUiThread(() -> Trys.run(TAG(), String.format("Request %s service callback", service.getCode()), () -> callback.doWith(result)))));
    }

    @Override
    public <D> void requestServiceOnUiThread(Service service, Map<String, String> params, Class<D> dataType, ApiCallback<D> callback) {
        // Same flow as the overload above.
        Trys.run(TAG(), String.format("Requesting %s service", service.getCode()), () -> ApiGateway.getInstance().<D>request(service, params, result -> runOnUiThread(() -> Trys.run(TAG(), String.format("Request %s service callback", service.getCode()), () -> callback.doWith(result)))));
    }

    /**
     * With no token in the shared context, the token is reloaded from a new TVPreferences. If it
     * is still blank, the callback gets a not-logged result and no request is sent. On success the
     * loaded user replaces the one in ApiContext before the callback runs, so later checks see it.
     */
    public void getUserInfo(Callback<Result<User>> callback) {
        if (Strs.isBlank(ApiContext.getInstance().getAccess_token())) {
            TVPreferences preferences = new TVPreferences(this);
            ApiContext.getInstance().setAccess_token(preferences.getAccess_token());
            if (Strs.isBlank(ApiContext.getInstance().getAccess_token())) {
                Trys.run(callback, Result.asNotOk(I18nProperty.NOT_LOGGED));
                return;
            }
        }
        Map<String, String> params = ApiParams.create_user_params();
        requestServiceOnUiThread(Service.USER, params, User.class, result -> {
            if (result.ok() && result.getData() instanceof User) {
                ApiContext.getInstance().setUser(result.getData());
            }
            Trys.run(callback, result);
        });
    }

    public void toPlayActivity(PlaySource source) {
        navTo(PlayerActivity.class, "source", source);
    }

    public void createPlaySource(Stream stream, Callback<PlaySource> callback) {
        createPlaySource(stream, null, null, callback);
    }

    /**
     * Steps are tried in order. A source that already has a play URL is returned at once. With no
     * cached user, the login prompt appears. A non-Xtream source without a URL gets an error
     * toast. A user with a nonzero line id who is not expired goes straight to the line lookup.
     * Otherwise the user is reloaded and the extend dialog is offered.
     */
    public void createPlaySource(Stream stream, Integer lineId, Integer xcodeSeq, Callback<PlaySource> callback) {
        PlaySource source = Models.createSource(stream, lineId, xcodeSeq);
        if (Strs.isNotBlank(source.getPlay_url())) {
            Trys.run(callback, source);
            return;
        }
        User user = ApiContext.getInstance().getUser();
        if (null == user) {
            confirmLogin(null);
            return;
        }
        if (!PlatformType.XTREAM.isCode(source.getPltype())) {
            ToastDialog d = new ToastDialog(this, new ToastParam().content(I18nProperty.INVALID_NO_PLAY_URL.getValue()));
            show(d);
            return;
        }
        // Example: a line id of 0, or any line id on an expired account, falls through to the
        // reload below.
        if (null != user.getLine_id() && user.getLine_id() != 0 && !user.isExpired()) {
            createPlaySourceWithLine(stream, lineId, xcodeSeq, callback);
            return;
        }
        getUserInfo(result -> {
            if (result.ok()) {
                // If the reloaded user now has a nonzero line id and is not expired, this branch
                // ends without calling callback.
                boolean check = result.getData().getLine_id() == null || result.getData().getLine_id() == 0 || result.getData().isExpired();
                if (check) {
                    // Only an OK result from the extend dialog moves on to the line lookup;
                    // PREPARE and the other outcomes are ignored here.
                    openExtendDialog(result.getData().getLv(), e -> Trys.runIfOk(e == PermissionError.OK, () -> createPlaySourceWithLine(stream, lineId, xcodeSeq, callback)));
                }
            } else {
                // A failure with a token present is shown as a toast; with no token it becomes the
                // login prompt.
                if (Strs.isNotBlank(ApiContext.getInstance().getAccess_token())) {
                    toast(result.getMsg());
                } else {
                    confirmLogin(null);
                }
            }
        });
    }

    /**
     * Uses the line cached in ApiContext when it exists and has not expired. Otherwise it fetches
     * the line by the source's platform id and the user's line id, caches it with addLine and
     * attaches it. Xtream streams also get play URLs built from the line. An error or an expired
     * line ends in a toast dialog that closes after 10 seconds, and callback is not called.
     */
    private void createPlaySourceWithLine(Stream stream, Integer lineId, Integer xcodeSeq, Callback<PlaySource> callback) {
        PlaySource source = Models.createSource(stream, lineId, xcodeSeq);
        User user = ApiContext.getInstance().getUser();
        // Callers reach this method only after a user has been confirmed present in ApiContext.
        Line line = ApiContext.getInstance().getLine(user.getLine_id());
        if (null != line && !line.isExpired()) {
            source.setLine(line);
            if (PlatformType.XTREAM.isCode(stream.getPltype())) {
                Models.setXtreamCodePlay_urls(source, line);
            }
            Trys.run(callback, source);
        } else {
            Map<String, String> params = ApiParams.create_line_params(source.getPltid(), user.getLine_id());
            requestServiceOnUiThread(Service.LINE, params, Line.class, result -> {
                if (result.nok()) {
                    ToastDialog d = new ToastDialog(this, new ToastParam().content(result.getMsg()).autoCloseSecs(10));
                    show(d);
                } else {
                    Line tmpLine = result.getData();
                    if (tmpLine.isExpired()) {
                        ToastDialog d = new ToastDialog(this, new ToastParam().content(I18nProperty.LINE_EXPIRED_TIP.getValue()).autoCloseSecs(10));
                        show(d);
                    } else {
                        ApiContext.getInstance().addLine(tmpLine);
                        source.setLine(tmpLine);
                        if (PlatformType.XTREAM.isCode(stream.getPltype())) {
                            Models.setXtreamCodePlay_urls(source, tmpLine);
                        }
                        Trys.run(callback, source);
                    }
                }
            });
        }
    }

    /**
     * Two callbacks are used. callback gets true or false for whether playback may go on, and ok
     * gets the checked stream only when it is true. A null stream reports false. Without intro
     * data, the full stream is fetched first. The ad warning and the permission chain then run;
     * PREPARE is skipped, so callback only sees final outcomes.
     */
    public void checkNext(Stream stream, Callback<Stream> ok, Callback<Boolean> callback) {
        if (null == stream) {
            Trys.run(callback, false);
            return;
        }
        if (null == stream.getIntro()) {
            Map<String, String> params = ApiParams.create_get_stream_params(stream.getId());
            requestServiceOnUiThread(Service.GET_STREAM, params, Stream.class, result -> {
                XLog.d("%s checkPermission: loaded stream intro: id: %d, name: %s, type: %d, tab_id: %d, ok: %b(%d), msg: %s", TAG(), stream.getId(), stream.getName(), stream.getType(), stream.getTab_id(), result.ok(), result.getCode(), result.getMsg());
                if (result.nok()) {
                    toast(result.getMsg());
                    Trys.run(callback, false);
                } else {
                    Stream nextStream = result.getData();
                    // Copies the name and tab id from the stream passed in onto the fetched copy
                    // before the checks use it.
                    nextStream.setName(stream.getName());
                    nextStream.setTab_id(stream.getTab_id());
                    check_ad_warn(Numbers.def(nextStream.getTv_opts()), e -> {
                        if (e) {
                            checkAllPermissions(false, nextStream, e2 -> {
                                if (PermissionError.PREPARE == e2) return;
                                Trys.run(callback, PermissionError.OK == e2);
                                Trys.runIfOk(PermissionError.OK == e2, ok, nextStream);
                            });
                        } else {
                            Trys.run(callback, false);
                        }
                    });
                }
            });
        } else {
            // A null tv_opts is passed as 0.
            check_ad_warn(null == stream.getTv_opts() ? 0L : stream.getTv_opts(), e -> {
                if (e) {
                    checkAllPermissions(false, stream, e2 -> {
                        if (PermissionError.PREPARE == e2) return;
                        Trys.run(callback, PermissionError.OK == e2);
                        Trys.runIfOk(PermissionError.OK == e2, ok, stream);
                    });
                } else {
                    Trys.run(callback, false);
                }
            });
        }
    }

    /**
     * The safe lock comes first and must return OK before the pay and level checks run; any other
     * value goes straight to callback. fmt_ext is first refreshed from the stream's value and the
     * intro's format name through Strs.one.
     */
    public void checkAllPermissions(boolean preview, Stream stream, Callback<PermissionError> callback) {
        if (null != stream.getIntro()) {
            stream.setFmt_ext(Strs.one(stream.getFmt_ext(), stream.getIntro().getFmt_ext_name()));
        }
        final long tvOpts = null == stream.getTv_opts() ? 0L : stream.getTv_opts();
        check_safe_lock(tvOpts, stream.getId(), e -> {
            if (PermissionError.OK == e) {
                checkPlayPermissions(tvOpts, preview, stream, callback);
            } else {
                Trys.run(callback, e);
            }
        });
    }

    public void checkPlayPermissions(long tvOpts, boolean preview, Stream stream, Callback<PermissionError> callback) {
        if (null != stream.getIntro()) {
            stream.setFmt_ext(Strs.one(stream.getFmt_ext(), stream.getIntro().getFmt_ext_name()));
        }
        // This lambda can receive PREPARE first and OK later, when the buy dialog is confirmed;
        // the level check runs only on OK.
        check_need_pay(tvOpts, preview, stream, e -> {
            if (PermissionError.OK == e) {
                check_user_lv(tvOpts, preview, stream, callback);
            } else {
                Trys.run(callback, e);
            }
        });
    }

    /**
     * Warns only when a Setting is loaded, tvOpts carries AD_WARN and the setting turns the alert
     * on. The dialog closes itself after 15 seconds. Confirm gives true and cancel gives false.
     * With no warning the answer is true at once.
     */
    public void check_ad_warn(long tvOpts, Callback<Boolean> callback) {
        Setting setting = ApiContext.getInstance().getSetting();
        if (null != setting && TVFlag.AD_WARN.isInBits(tvOpts) && setting.isAlert_ad_warn()) {
            ConfirmParam confirmParam = new ConfirmParam().autoCloseSecs(15).content(I18nProperty.AD_WARN_TIPS.getValue());
            show(new ConfirmDialog(this, confirmParam), () -> Trys.run(callback, true), () -> Trys.run(callback, false));
        } else {
            Trys.run(callback, true);
        }
    }

    /**
     * A null id gives UNK_STREAM. A locked stream that PermissionContext still needs to check
     * reports PREPARE and shows the lock dialog with the saved password. Confirm records the id
     * and password in PermissionContext and answers OK; cancel answers CANCEL_LOCK.
     */
    public void check_safe_lock(long tvOpts, Long streamId, Callback<PermissionError> callback) {
        if (null == streamId) {
            Trys.run(callback, PermissionError.UNK_STREAM);
        } else {
            String pwd = getTvPreferences().getSafe_Lock_password();
            if (TVFlag.SAFE_LOCK.isInBits(tvOpts) && PermissionContext.isNeedCheckSafeLock(streamId, pwd)) {
                Trys.run(callback, PermissionError.PREPARE);
                LockParam lockParam = new LockParam().type(1).pwd(getTvPreferences().getSafe_Lock_password()).setCancelCallback(() -> Trys.run(callback, PermissionError.CANCEL_LOCK));
                show(new LockDialog(this, lockParam), () -> {
                    PermissionContext.addCheckSafeLockOk(streamId, pwd);
                    Trys.run(callback, PermissionError.OK);
                });
            } else {
                Trys.run(callback, PermissionError.OK);
            }
        }
    }

    /**
     * Payment applies when NEED_PAY is set and either PREVIEW is unset or this is a preview
     * request. Example: NEED_PAY and PREVIEW set with preview false skips payment and answers OK.
     * A failed query answers QRY_PAY_ERR and shows the server message.
     */
    private void check_need_pay(long tvOpts, boolean preview, Stream stream, Callback<PermissionError> callback) {
        if (null == stream) {
            Trys.run(callback, PermissionError.UNK_STREAM);
        } else {
            if (TVFlag.NEED_PAY.isInBits(tvOpts) && (!TVFlag.PREVIEW.isInBits(tvOpts) || preview)) {
                if (ApiContext.getInstance().isLogin()) {
                    requestServiceOnUiThread(Service.IS_PAY, ApiParams.create_ispay_params(1, stream.getId()), Integer.class, result -> {
                        if (result.nok()) {
                            Trys.run(callback, PermissionError.QRY_PAY_ERR);
                            toast(result.getMsg());
                        } else {
                            // Only a data value of exactly 1 counts as paid; null or any other
                            // value leads to the buy dialog.
                            boolean paid = null != result.getData() && 1 == result.getData();
                            if (paid) {
                                Trys.run(callback, PermissionError.OK);
                            } else {
                                Trys.run(callback, PermissionError.PREPARE);
                                User user = ApiContext.getInstance().getUser();
                                // The balance falls back to 0 when no user or coin balance is
                                // cached.
                                long balance = null == user || null == user.getCoin_bal() ? 0 : user.getCoin_bal().longValue();
                                BuyParam buyParam = new BuyParam().bal(balance).res_type(1).res_id(stream.getId()).pay_fee(stream.getTb_price()).title(stream.getName()).setCancelCallback(() -> Trys.run(callback, PermissionError.CANCEL_PAY));
                                show(new BuyDialog(this, buyParam), () -> Trys.run(callback, PermissionError.OK));
                            }
                        }
                    });
                } else {
                    // Not logged in: confirmLogin reports PREPARE, then CANCEL_LOGIN or
                    // NAV_TO_LOGIN depending on the user's choice.
                    confirmLogin(callback);
                }
            } else {
                Trys.run(callback, PermissionError.OK);
            }
        }
    }

    /**
     * Applies only when NEED_PAY is unset and tvOpts needs a level, with the same PREVIEW rule as
     * the pay check, so streams marked NEED_PAY get no level check here.
     */
    private void check_user_lv(long tvOpts, boolean preview, Stream stream, Callback<PermissionError> callback) {
        if (null == stream) {
            Trys.run(callback, PermissionError.UNK_STREAM);
        } else {
            if (!TVFlag.NEED_PAY.isInBits(tvOpts) && TVFlag.isNeedLevel1to3(tvOpts) && (!TVFlag.PREVIEW.isInBits(tvOpts) || preview)) {
                int userLv = ApiContext.getInstance().getUserLV();
                // -1: no user level known, i.e. not logged in
                if (-1 == userLv) {
                    Trys.run(callback, PermissionError.PREPARE);
                    confirmLogin(callback);
                } else if (TVFlag.isCanPlay(UserLV.byCode(userLv), tvOpts)) {
                    Trys.run(callback, PermissionError.OK);
                } else {
                    Trys.run(callback, PermissionError.PREPARE);
                    confirmUpgradeUserLv(TVFlag.getPlayLv(tvOpts), callback);
                }
            } else {
                Trys.run(callback, PermissionError.OK);
            }
        }
    }

    /**
     * Reports PREPARE, then shows the login prompt. Confirm reports NAV_TO_LOGIN and opens
     * GuideActivity; cancel reports CANCEL_LOGIN.
     */
    private void confirmLogin(Callback<PermissionError> callback) {
        Trys.run(callback, PermissionError.PREPARE);
        ConfirmParam confirmParam = new ConfirmParam().title(I18nProperty.REQUIRED_USER_LOGIN_TITLE.getValue()).content(I18nProperty.REQUIRED_USER_LOGIN_CONTENT.getValue()).setCancelCallback(() -> Trys.run(callback, PermissionError.CANCEL_LOGIN));
        show(new ConfirmDialog(this, confirmParam), () -> {
            Trys.run(callback, PermissionError.NAV_TO_LOGIN);
            navTo(GuideActivity.class);
        });
    }

    /**
     * Reports PREPARE; confirming opens the extend dialog with the required level, and that dialog
     * sends the final result.
     */
    private void confirmUpgradeUserLv(int lv, Callback<PermissionError> callback) {
        Trys.run(callback, PermissionError.PREPARE);
        ConfirmParam confirmParam = new ConfirmParam().title(I18nProperty.REQUIRED_UPGRADE_LV_TITLE.getValue()).content(I18nProperty.REQUIRED_UPGRADE_LV_VIEW.getValue()).setCancelCallback(() -> Trys.run(callback, PermissionError.CANCEL_UPGRADE_LV));
        show(new ConfirmDialog(this, confirmParam), () -> openExtendDialog(lv, callback));
    }

    /**
     * Needs a cached user with an id, or it falls back to the login prompt. On confirm, the
     * dialog's result is applied through user.use and onUserInfoChanged runs. The outcome is OK
     * only when a result exists and the user is no longer expired. Cancel answers
     * CANCEL_UPGRADE_LV.
     */
    public void openExtendDialog(int defLv, Callback<PermissionError> callback) {
        User user = ApiContext.getInstance().getUser();
        if (null == user || null == user.getId()) {
            confirmLogin(callback);
            return;
        }
        Trys.run(callback, PermissionError.PREPARE);
        ExtendParam extendParam = ExtendParam.make().kind(2);
        ExtendDialog dialog = new ExtendDialog(this, extendParam);
        show(dialog, () -> {
            Tvcoin result = extendParam.getResult();
            user.use(result);
            onUserInfoChanged();
            if (null == result || user.isExpired()) {
                Trys.run(callback, PermissionError.FAILED_UPGRADE_LV);
            } else {
                Trys.run(callback, PermissionError.OK);
            }
        }, () -> {
            Trys.run(callback, PermissionError.CANCEL_UPGRADE_LV);
        });
    }

    /**
     * Granted: installs the APK whose path is saved in preferences, or does nothing when no path
     * is saved. Otherwise a toast dialog shows for 6 seconds, with the refusal text for DENIED and
     * the error text for any other result.
     */
    public void onRequestInstallPermissionResult(GrantedResult check) {
        if (check.isGranted()) {
            String apkName = getTvPreferences().getNewest_apk_path();
            if (Strs.isNotBlank(apkName)) {
                Apks.installApk(this, new File(apkName));
            }
        } else {
            ToastParam param = new ToastParam().autoCloseSecs(6);
            if (check.isDenied()) {
                param.content(I18nProperty.REFUSE_INSTALL_APK_REQUEST.getValue());
            } else {
                param.content(I18nProperty.ERROR_INSTALL_APK_REQUEST.getValue());
            }
            this.show(new ToastDialog(this, param));
        }
    }

    /**
     * Below API 23 the result is GRANTED at once. API 26 and later use the package-install check,
     * and API 23 to 25 use the permission check. Any throwable reports ERROR.
     */
    public void requestInstallApkPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Apps.checkCanRequestPackageInstalls(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Apps.checkInstallPackagesPermission(this);
            } else {
                this.onRequestInstallPermissionResult(GrantedResult.GRANTED);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            this.onRequestInstallPermissionResult(GrantedResult.ERROR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first INSTALL_PACKAGES entry counts: it sets GRANTED or DENIED and ends the
        // loop. With no such entry, or another result code, UNKNOWN is passed on.
        if (requestCode == 2023) {
            GrantedResult check = GrantedResult.UNKNOWN;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean match = Manifest.permission.INSTALL_PACKAGES.equals(permission);
                if (match) {
                    int grantResult = grantResults[i];
                    if (PackageManager.PERMISSION_GRANTED == grantResult) {
                        check = GrantedResult.GRANTED;
                    } else if (PackageManager.PERMISSION_DENIED == grantResult) {
                        check = GrantedResult.DENIED;
                    }
                    break;
                }
            }
            this.onRequestInstallPermissionResult(check);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // For this request code the result is rechecked through Apks.canRequestPackageInstalls,
        // not read from resultCode; super still runs for every code.
        if (2023 == requestCode) {
            onRequestInstallPermissionResult(Apks.canRequestPackageInstalls(this));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called after the extend dialog updates the cached user; subclasses override it to refresh
     * what they show.
     */
    public void onUserInfoChanged() {
        // do nothing
    }

    /**
     * The default answer is false for every stream type; subclasses override it to accept.
     */
    public boolean allowNotifyDataVersionChanged(StreamType streamType) {
        return false;
    }

    /**
     * No-op hook for subclasses, which receive the previous version and the stream type.
     */
    public void onDataVersionChanged(int lastVersion, StreamType type) {
        // do nothing
    }

    /**
     * No-op hook for subclasses, which receive the old and the new locale.
     */
    public void onLocaleChanged(Locale oldLocale, Locale newLocale) {
        // do nothing
    }

}
