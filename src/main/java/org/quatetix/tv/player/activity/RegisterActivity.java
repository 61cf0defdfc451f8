/*
 * Runs a two-step sign-up on an on-screen keyboard. First an email is entered and a code dialog is
 * shown. When that dialog yields a message id, the password step begins, then a register request
 * is sent. On success, a toast is shown and GuideActivity is opened after a delay. mBinding holds
 * the step state, the selected input and the message id and code from the dialog.
 * registerKeyHandlers wires focus movement between the back button, inputs, buttons, fast-input
 * domains and keyboard. mRegistering keeps a second request from starting while one is pending.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.CodeDialog;
import org.quatetix.tv.player.dialog.param.CodeParam;
import org.quatetix.tv.player.model.binding.RegisterBinding;
import org.quatetix.tv.player.model.data.Msg;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.utils.Androids;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.Layouts;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.TextInputView;

public class RegisterActivity extends TVCompatActivity {

    private static final String TAG = "【Register】";

    private RegisterBinding mBinding;
    /**
     * 1 while a register request is in flight, 0 otherwise.
     */
    private int mRegistering = 0;

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        mBinding = Bindings.init(this, new RegisterBinding());
        Views.resizeFrom(mBinding.number_1, mBinding.keyboard_grid);
        init();
        // Runs after init, so the key handlers and default selector exist before focus is
        // requested.
        mKeyNavigator.requestFocus(getCurrentFocus(), null);
    }

    private void init() {
        buildFastInputDomains();
        registerKeyHandlers();
    }

    private void toExit() {
        onExit(I18nProperty.EXIT_CONFIRM);
    }

    private void buildFastInputDomains() {
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        Setting setting = ApiContext.getInstance().getSetting();
        // Strs.one chooses between the setting's value and the built-in comma-separated suffix
        // list, so a missing Setting still yields domain chips.
        String fast_email_suffix = Strs.one(setting == null ? null : setting.getFast_email_suffix(),
                ".com," +
                        "@netzero.net," +
                        "@comcast.net," +
                        "@warwick.net," +
                        "@cs.com," +
                        "@gmail.com," +
                        "@hotmail.com");
        // One TextView chip per split suffix, spaced by the dp_8 margin. Chips are TextViews so
        // that onEnterInput can append their text like keyboard keys.
        Layouts.addChild(mBinding.fast_input_domain, Lists.split(fast_email_suffix), margin, (index, domain) -> {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.fast_input_domain_item, null);
            textView.setText(domain);
            return textView;
        });
    }

    private void onEnterInput(View focusView) {
        // Non-text views are ignored, since only a TextView's text can be typed.
        if (!(focusView instanceof TextView)) return;
        mBinding.cleanErrTips();
        TextView textView = (TextView) focusView;
        CharSequence charSequence = textView.getText() == null ? "" : textView.getText();
        // Shift is checked before the step, so it toggles case in both steps.
        if (mBinding.key_cap_shift == focusView) {
            mBinding.shiftCaps(mBinding.font_caps_1, mBinding.font_caps_2);
        } else if (mBinding.isInputEmailStep()) {
            if (mBinding.key_next == focusView) {
                onNextClicked();
            } else if (mBinding.key_delete == focusView) {
                mBinding.email_input.deleteValue();
            } else {
                mBinding.email_input.appendValue(charSequence);
            }
        } else {
            if (mBinding.key_next == focusView) {
                // In the password step, the first press on next only selects the register button.
                // The next press, with it selected, submits and hands the outcome to
                // passwordStepNextSelectedIfNotOk.
                if (mBinding.register_btn.isSelected()) {
                    register(b -> mBinding.passwordStepNextSelectedIfNotOk(b));
                } else {
                    mBinding.passwordStepNextSelected();
                }
            } else if (mBinding.key_delete == focusView) {
                // Null when no password field is selected; the keystroke is then dropped.
                TextInputView inputView = mBinding.getSelectedPasswordInput();
                if (inputView != null) inputView.deleteValue();
            } else {
                TextInputView inputView = mBinding.getSelectedPasswordInput();
                if (inputView != null) inputView.appendValue(charSequence);
            }
        }

    }

    private void onNextClicked() {
        String email = mBinding.email_input.getValue();
        if (Strs.isBlank(email)) {
            mBinding.setErrTips(I18nProperty.REQUIRED_INPUT_EMAIL_TIPS.getValue());
        } else if (!Strs.isValidEmail(email)) {
            mBinding.setErrTips(I18nProperty.INVALID_EMAIL_FORMAT.getValue());
        } else {
            // Asks the dialog for a 6-character code for this email. The callback fills the
            // dialog's result into codeParam.
            CodeParam codeParam = new CodeParam().chars(6).account(email);
            show(new CodeDialog(this, codeParam), () -> {
                // Only a non-blank message id moves on to the password step. Long.parseLong throws
                // if that id is not numeric.
                if (Strs.isNotBlank(codeParam.getCode_msg_id())) {
                    mBinding.msg_id = Long.parseLong(codeParam.getCode_msg_id());
                    mBinding.msg_code = codeParam.getCode();
                    mBinding.switchPasswordStep();
                }
            });
        }
    }

    private void register(Callback<Boolean> callback) {
        // Both passwords are compared trimmed. The 64 limit also applies after trimming, so 64
        // characters pass and 65 are rejected.
        String password = mBinding.password1_input.getValue().trim();
        String passwordConfirm = mBinding.password2_input.getValue().trim();
        if (Strs.isBlank(password)) {
            mBinding.setErrTips(I18nProperty.REQUIRED_PASSWORD_INPUT_TIPS.getValue());
            // Each failed check reports false to the callback. The register button passes a null
            // callback.
            Trys.run(callback, false);
        } else if (Strs.isBlank(passwordConfirm)) {
            mBinding.setErrTips(I18nProperty.REQUIRED_PASSWORD_INPUT_CONFIRM_TIPS.getValue());
            Trys.run(callback, false);
        } else if (password.length() > 64) {
            mBinding.setErrTips(I18nProperty.INVALID_PASSWORD_TOO_LANG.getValue());
            Trys.run(callback, false);
        } else if (!password.equals(passwordConfirm)) {
            mBinding.setErrTips(I18nProperty.INVALID_PASSWORDS_DIFFER.getValue());
            Trys.run(callback, false);
        } else if (mRegistering != 1) {
            mRegistering = 1;
            // The email is sent as typed. The message id and code are those stored when the code
            // dialog closed.
            Map registerParams = ApiParams.create_register_params(
                    mBinding.email_input.getValue(), password,
                    mBinding.msg_id, mBinding.msg_code);
            registerParams.put("ANDROID_ID", Androids.get_android_id(this));
            requestServiceOnUiThread(Service.REGISTER, registerParams, Msg.class, result -> {
                // Cleared before anything else, so a failed attempt can be retried.
                mRegistering = 0;
                Boolean ok = result.ok();
                Trys.run(callback, ok);
                if (result.nok()) {
                    mBinding.setErrTips(result.getMsg());
                } else {
                    toast("Successfully");
                    // Waits 3000 ms so the toast is seen before this screen is left.
                    MessageHandler.delay(3000L, () -> {
                        navAndFinish(GuideActivity.class);
                    });
                }
            });
        }
    }


    private void registerKeyHandlers() {
        // Each handler is created before it is passed as an up or left target. The keyboard
        // handler is created here but wired last, once fast_input exists.
        KeyHandler back_btn = mKeyNavigator.handle(mBinding.back_btn)
                .onEnter((view, event, keyHandler) -> toExit());

        KeyHandler keyboardHandler = mKeyNavigator.handle(mBinding.keyboard_grid);

        KeyHandler emailHandler = mKeyNavigator.handle(mBinding.email_input)
                .up(true, back_btn)
                .left(true, back_btn)
                .onBack((view, event, keyHandler) -> mKeyNavigator.getViewKeyHandler(mBinding.keyboard_grid).requestFocus(event));

        KeyHandler next_btn = mKeyNavigator.handle(mBinding.next_btn)
                .up(true, emailHandler)
                .onEnter((view, event, keyHandler) -> onNextClicked());

        KeyHandler password1Handler = mKeyNavigator.handle(mBinding.password1_input)
                .up(true, back_btn)
                .left(false, back_btn)
                .onEnter((view, event, keyHandler) -> mBinding.setPasswordStepInput(mBinding.password1_input))
                .onBack((view, event, keyHandler) -> {
                    // Back first marks this field as the password input, so keyboard typing goes
                    // into it.
                    mBinding.setPasswordStepInput(mBinding.password1_input);
                    mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event);
                });

        KeyHandler password2Handler = mKeyNavigator.handle(mBinding.password2_input)
                .up(true, password1Handler)
                .left(false, back_btn)
                .onEnter((view, event, keyHandler) -> mBinding.setPasswordStepInput(mBinding.password2_input))
                .onBack((view, event, keyHandler) -> {
                    mBinding.setPasswordStepInput(mBinding.password2_input);
                    mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event);
                });

        KeyHandler register_btn = mKeyNavigator.handle(mBinding.register_btn)
                .up(true, password2Handler)
                .left(false, back_btn)
                .onBack((view, event, keyHandler) -> mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event))
                .onEnter((view, event, keyHandler) -> Trys.run(() -> register(null)));


        KeyHandler fast_input = mKeyNavigator.handle(mBinding.fast_input_domain)
                .up(true, next_btn, register_btn)
                .onEnter((view, event, keyHandler) -> onEnterInput(view));

        keyboardHandler.up(true, fast_input)
                .onBack((view, event, keyHandler) -> Trys.ifElse(mBinding.canBack(),
                        () -> toExit(), () -> mBinding.deleteSelectedInput()))
                .onEnter((view, event, keyHandler) -> onEnterInput(view));

        // The email input starts selected, matching the email step shown first.
        mBinding.email_input.setSelected(true);
        // Keys with no more specific handler fall to the keyboard handler.
        mKeyNavigator.setDefaultHandlerSelector(event -> keyboardHandler);
    }

    @Override
    public String TAG() {
        return TAG;
    }
}
