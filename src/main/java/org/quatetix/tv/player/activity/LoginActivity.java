/*
 * Shows a login screen where email and password are typed on an on-screen keyboard with the D-pad,
 * with a row of quick email suffixes taken from server settings. Key presses go to whichever input
 * is selected, and the login button triggers the request. The request sends the credentials plus
 * the device's ANDROID_ID. On success it saves the user in `ApiContext`, stores the access token
 * and email in preferences, and replaces itself with `SplashActivity`.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.Map;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.LoginBinding;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.player.utils.Androids;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.Layouts;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class LoginActivity extends TVCompatActivity {

    private static final String TAG = "【Login】";

    private LoginBinding mBinding;

    /**
     * Set to 1 while a login request is in flight and back to 0 when its result arrives, which
     * blocks repeat presses.
     */
    private int mLogging = 0;

    /**
     * Account saved from the last successful login. It fills the email field and decides which
     * input is selected first.
     */
    private String mLastAccount;

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        mLogging = 0;
        mBinding = Bindings.init(this, new LoginBinding());
        mLastAccount = getTvPreferences().getLast_login_account();
        Views.resizeFrom(mBinding.number_1, mBinding.keyboard_grid);
        mBinding.init(mLastAccount);
        this.init();
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
    }

    private void init() {
        buildFastInputDomains();
        registerKeyHandlers();
    }

    /**
     * Leaving this screen asks for confirmation first.
     */
    protected void toExit() {
        onExit(I18nProperty.EXIT_CONFIRM);
    }

    private void buildFastInputDomains() {
        final int domainWidth = getResources().getDimensionPixelSize(R.dimen.dp_8);
        Setting setting = ApiContext.getInstance().getSetting();
        // Uses the suffix list from server settings, or a built-in comma-separated list when the
        // setting is missing or empty.
        String domains = Strs.one(setting == null ? null : setting.getFast_email_suffix(), ".com,@netzero.net,@comcast.net,@warwick.net,@cs.com,@gmail.com,@hotmail.com");
        // Each suffix becomes a text item in `fast_input_domain`. Pressing Enter on one appends
        // its text like a keyboard key does.
        Layouts.addChild(mBinding.fast_input_domain, Lists.split(domains), domainWidth, (index, domain) -> {
            TextView domainView = (TextView) getLayoutInflater().inflate(R.layout.fast_input_domain_item, null);
            domainView.setText(domain);
            return domainView;
        });
    }

    private void login(Callback<Boolean> callback) {
        // Old error tips are cleared before the pending check, so a repeat press also clears them.
        mBinding.cleanErrTips();
        Map requestParams = ApiParams.create_login_params(mBinding.getEmail_value(), mBinding.getPassword_value());
        requestParams.put("ANDROID_ID", Androids.get_android_id(this));
        if (mLogging == 1) {
            toast(I18nProperty.PENDING.getValue());
        } else {
            mLogging = 1;
            requestServiceOnUiThread(Service.LOGIN, requestParams, User.class, result -> {
                mLogging = 0;
                // The caller learns the outcome before the error tips or the navigation run. The
                // login button passes a null callback.
                Trys.run(callback, result.ok());
                if (result.nok()) {
                    mBinding.setErrTips(result.getMsg());
                } else {
                    User user = result.getData();
                    XLog.d("%s 登录成功: userId: %d, regid: %s, email: %s", TAG, user.getId(), user.getRegid(), user.getEmail());
                    ApiContext.getInstance().setUser(user);
                    TVPreferences preferences = getTvPreferences();
                    // The token is read back from `ApiContext` after `setUser`.
                    preferences.setAccess_token(ApiContext.getInstance().getAccess_token());
                    // The stored account is the user's email; on the next visit a non-blank value
                    // starts the cursor in the password input.
                    preferences.setLast_login_account(user.getEmail());
                    navAndFinish(SplashActivity.class);
                }
            });
        }
    }

    /**
     * Handles Enter from both the keyboard and the suffix row. Next, delete and shift are special
     * keys, and any other view appends its text, or nothing when its text is null.
     */
    private void onEnterInput(View inputView) {
        if (inputView instanceof TextView) {
            TextView inputText = (TextView) inputView;
            CharSequence text = inputText.getText() == null ? "" : inputText.getText();
            if (mBinding.key_next == inputView) {
                // Next submits the login only when the login button is selected. Otherwise it
                // moves to the other input. If the login fails, the callback switches inputs.
                if (mBinding.login_btn.isSelected()) {
                    login(ok -> mBinding.switchSelectedInputIfNotOk(ok));
                } else {
                    mBinding.switchSelectedInput();
                }
            } else if (mBinding.key_delete == inputView) {
                mBinding.deleteSelectedInput();
            } else if (mBinding.key_cap_shift == inputView) {
                mBinding.shiftCaps(mBinding.font_caps_1, mBinding.font_caps_2);
            } else {
                mBinding.appendSelectedInput(text);
            }
        }
    }

    /**
     * Back on the inputs, the forgot link and the login button returns focus to the keyboard grid.
     * Enter on an input makes it the typing target for later key presses.
     */
    protected void registerKeyHandlers() {
        // 返回按钮
        KeyHandler backHandler = mKeyNavigator.handle(mBinding.back_btn).onEnter((view, event, handler) -> toExit());
        // 统一输入键盘区域
        KeyHandler keyboardHandler = mKeyNavigator.handle(mBinding.keyboard_grid);
        // 邮箱输入
        KeyHandler emailInputHandler = mKeyNavigator.handle(mBinding.email_input)
                .up(true, backHandler)
                .left(true, backHandler)
                .onEnter((view, event, handler) -> mBinding.setSelectedInput(mBinding.email_input))
                .onBack((view, event, handler) -> mKeyNavigator.getViewKeyHandler(mBinding.keyboard_grid).requestFocus(event));
        // 密码输入
        KeyHandler passwordInputHandler = mKeyNavigator.handle(mBinding.password_input)
                .up(true, emailInputHandler)
                .left(false, backHandler)
                .onEnter((view, event, handler) -> mBinding.setSelectedInput(mBinding.password_input))
                .onBack((view, event, handler) -> mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event));
        // 忘记按钮
        KeyHandler forgotHandler = mKeyNavigator.handle(mBinding.forgot)
                .up(true, passwordInputHandler)
                .onBack((view, event, handler) -> mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event))
                .onEnter((view, event, handler) -> navTo(ForgotActivity.class));
        // 登录按钮
        KeyHandler loginBtnHandler = mKeyNavigator.handle(mBinding.login_btn)
                .up(true, forgotHandler, passwordInputHandler)
                .left(false, backHandler)
                .onBack((view, event, handler) -> mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event))
                .onEnter((view, event, handler) -> Trys.run(() -> login(null)));

        // The suffix row sits above the keyboard, and Up from it reaches the login button.
        keyboardHandler.up(true, mKeyNavigator.handle(mBinding.fast_input_domain)
                        .up(true, loginBtnHandler)
                        .onEnter((view, event, handler) -> onEnterInput(view))
                )
                .onBack((view, event, handler) -> Trys.ifElse(mBinding.getSelectInputValue().isEmpty(), () -> {
                    // Back on the keyboard exits only when the selected input is empty. Otherwise
                    // it deletes from that input.
                    toExit();
                }, () -> {
                    mBinding.deleteSelectedInput();
                })).onEnter((view, event, handler) -> onEnterInput(view));

        mBinding.setSelectedInput(Strs.isBlank(mLastAccount) ? mBinding.email_input : mBinding.password_input);

        // Any key event with no focused handler goes to the keyboard grid.
        mKeyNavigator.setDefaultHandlerSelector(event -> keyboardHandler);
    }

    @Override
    public String TAG() {
        return TAG;
    }

}
