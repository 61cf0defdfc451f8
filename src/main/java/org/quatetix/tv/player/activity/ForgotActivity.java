/*
 * Password-reset screen for a TV remote: the user types an email with an on-screen keyboard and
 * quick domain buttons, confirms a code through CodeDialog, then types a new password twice and
 * submits it. mBinding holds the shared step state: which step is active, which password field is
 * selected, and the msg_id and msg_code from the dialog. onEnterInput routes each key press
 * according to that state. forgot sends the code data that onNextClicked's dialog callback stored,
 * so it relies on that step having completed. A successful FORGOT request shows a toast and, 3000
 * ms later, replaces this screen with GuideActivity.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.CodeDialog;
import org.quatetix.tv.player.dialog.param.CodeParam;
import org.quatetix.tv.player.model.binding.ForgotBinding;
import org.quatetix.tv.player.model.data.Msg;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.Layouts;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.TextInputView;

public class ForgotActivity extends TVCompatActivity {
    private static final String TAG = "【Forgot】";

    private ForgotBinding mBinding;

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgot);
        mBinding = Bindings.init(this, new ForgotBinding());
        Views.resizeFrom(mBinding.number_1, mBinding.keyboard_grid);

        init();
        // Called synchronously, after init has registered every handler; getCurrentFocus may still
        // be null at this point.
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
        int token_block_interval = getResources().getDimensionPixelSize(R.dimen.dp_8);

        Setting setting = ApiContext.getInstance().getSetting();
        // Strs.one receives the setting's suffix, or null when getSetting returned null, together
        // with a built-in comma-separated default; the chosen string is then split into tokens.
        String fast_email_suffix = Strs.one(setting == null ? null : setting.getFast_email_suffix(),
                ".com,@netzero.net,@comcast.net,@warwick.net,@cs.com,@gmail.com,@hotmail.com");
        List<String> domains = Lists.split(fast_email_suffix);
        // One fast_input_domain_item is inflated per token, with the token as its text and dp_8 in
        // pixels as the spacing; Enter on these buttons later sends that text through
        // onEnterInput, just like a keyboard key.
        Layouts.addChild(mBinding.fast_input_domain, domains, token_block_interval, (index, token) -> {
            TextView btn = (TextView) getLayoutInflater().inflate(R.layout.fast_input_domain_item, null);
            btn.setText(token);
            return btn;
        });
    }

    private void onEnterInput(View target) {
        if(target instanceof TextView) {
            // Each key press first clears the previous error message.
            mBinding.cleanErrTips();

            TextView font = (TextView) target;
            // A null text becomes an empty string, so appendValue is never passed null.
            CharSequence new_input = font.getText() == null ? "" : font.getText();
            // Shift is tested before the step, so in either step it toggles the two caps groups
            // and appends nothing.
            if(mBinding.key_cap_shift == target) {
                mBinding.shiftCaps(mBinding.font_caps_1, mBinding.font_caps_2);
            } else if(mBinding.isInputEmailStep()) {
                // In the email step the next key does nothing here; delete removes from the email,
                // and any other key appends its text.
                if(mBinding.key_next != target) {
                    if(mBinding.key_delete == target) {
                        mBinding.email_input.deleteValue();
                    } else {
                        mBinding.email_input.appendValue(new_input);
                    }
                }
            } else {
                // In the password step, next toggles selection between the two password fields,
                // while delete and text go to whichever field is selected; when
                // getSelectedPasswordInput returns null the press is dropped.
                if(mBinding.key_next == target) {
                    /** 切换两个密码输入框 */
                    Views.toggleSelected(mBinding.password1_input, mBinding.password2_input);
                } else if(mBinding.key_delete == target) {
                    TextInputView input = mBinding.getSelectedPasswordInput();
                    if(input != null) {
                        input.deleteValue();
                    }
                } else {
                    TextInputView input = mBinding.getSelectedPasswordInput();
                    if(input != null) {
                        input.appendValue(new_input);
                    }
                }
            }
        }
    }

    // 下一步
    private void onNextClicked() {
        // The blank check comes before the format check, so an empty email reports the required
        // message rather than the format one.
        String email = mBinding.email_input.getValue();
        if(Strs.isBlank(email)) {
            mBinding.setErrTips(I18nProperty.REQUIRED_INPUT_EMAIL_TIPS.getValue());
        } else if(!Strs.isValidEmail(email)) {
            mBinding.setErrTips(I18nProperty.INVALID_EMAIL_FORMAT.getValue());
        } else {
            // Requests a 6-character code of type 2 for this email.
            CodeParam param = new CodeParam()
                    .type(2)
                    .chars(6)
                    .account(email);

            // Success is judged only by a non-blank code_msg_id, which is parsed to a long and
            // stored with the code before the password step opens; otherwise the email step stays.
            // Long.parseLong throws NumberFormatException on a non-numeric id.
            show(new CodeDialog(this, param), () -> {
                if(Strs.isNotBlank(param.getCode_msg_id())) {
                    mBinding.msg_id = Long.parseLong(param.getCode_msg_id());
                    mBinding.msg_code = param.getCode();

                    mBinding.switchPasswordStep();
                }
            });
        }
    }

    // 提交
    private void forgot() {
        // Both values are trimmed, so leading and trailing spaces are neither compared nor sent;
        // password1 is the value sent to the server.
        String password1 = mBinding.password1_input.getValue().trim();
        String password2 = mBinding.password2_input.getValue().trim();

        if(Strs.isBlank(password1)) {
            mBinding.setErrTips(I18nProperty.REQUIRED_PASSWORD_INPUT_TIPS.getValue());
        } else if(Strs.isBlank(password2)) {
            mBinding.setErrTips(I18nProperty.REQUIRED_PASSWORD_INPUT_CONFIRM_TIPS.getValue());
        } else if(password1.length() > 64) {
            mBinding.setErrTips(I18nProperty.INVALID_PASSWORD_TOO_LANG.getValue());
        } else if(!password1.equals(password2)) {
            mBinding.setErrTips(I18nProperty.INVALID_PASSWORDS_DIFFER.getValue());
        } else {
            // Combines the email value as typed, the trimmed password, and the msg_id and msg_code
            // kept from the code dialog.
            Map<String, String> parameters = ApiParams.create_register_params(
                    mBinding.email_input.getValue(),
                    password1,
                    mBinding.msg_id,
                    mBinding.msg_code);

            requestServiceOnUiThread(Service.FORGOT,
                    parameters,
                    Msg.class,
                    api_result -> {
                        // On failure the server's message fills the error line and the screen
                        // stays; on success a toast appears, and after the delay navAndFinish
                        // opens GuideActivity.
                        if(api_result.nok()) {
                            mBinding.setErrTips(api_result.getMsg());
                        } else {
                            toast(I18nProperty.SUCCESSFULLY.getValue());

                            // 3s后回到引导页面
                            MessageHandler.delay(3000, () -> {
                                navAndFinish(GuideActivity.class);
                            });
                        }
                    });
        }
    }

    private void registerKeyHandlers() {
        KeyHandler back_btn = mKeyNavigator.handle(mBinding.back_btn)
                .onEnter((target, event, handler) -> toExit());

        // Created early but finished last: its Up link needs fast_domain_input, which can only be
        // built after next_btn and submit_btn exist.
        KeyHandler number_keyboard = mKeyNavigator.handle(mBinding.keyboard_grid);

        KeyHandler email_input = mKeyNavigator.handle(mBinding.email_input)
                .up(true, back_btn)
                .left(true, back_btn)
                .onBack((target, event, handler) -> {
                    // Back on the email field returns focus to the keyboard instead of leaving the
                    // screen.
                    mKeyNavigator.getViewKeyHandler(mBinding.keyboard_grid).requestFocus(event);
                });

        KeyHandler next_btn = mKeyNavigator.handle(mBinding.next_btn)
                .up(true, email_input)
                .onEnter((target, event, handler) -> onNextClicked());

        KeyHandler password1_input = mKeyNavigator.handle(mBinding.password1_input)
                .up(true, back_btn)
                .left(false, back_btn)
                .onEnter((target, event, handler) -> mBinding.selectedPasswordInput(1))
                .onBack((target, event, handler) -> {
                    // Back first marks this field as selected, so keys typed once focus returns to
                    // the keyboard go into it.
                    mBinding.selectedPasswordInput(1);
                    mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event);
                });

        KeyHandler password2_input = mKeyNavigator.handle(mBinding.password2_input)
                .up(true, password1_input)
                .left(false, back_btn)
                .onEnter((target, event, handler) -> mBinding.selectedPasswordInput(2))
                .onBack((target, event, handler) -> {
                    mBinding.selectedPasswordInput(2);
                    mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event);
                });

        KeyHandler submit_btn = mKeyNavigator.handle(mBinding.submit_btn)
                .up(true, password2_input)
                .left(false, back_btn)
                .onBack((target, event, handler) -> mKeyNavigator.getViewHandlerAndRequestFocus(mBinding.keyboard_grid, event))
                .onEnter((target, event, handler) -> Trys.run(this::forgot));

        KeyHandler fast_domain_input = mKeyNavigator.handle(mBinding.fast_input_domain)
                .up(true, next_btn, submit_btn)
                .onEnter((target, event, handler) -> onEnterInput(target));

        number_keyboard.up(true, fast_domain_input)
                .onBack((target, event, handler) -> Trys.ifElse(mBinding.canBack(),
                        this::toExit, mBinding::deleteSelectedInput))
                .onEnter((target, event, handler) -> onEnterInput(target));

        // The email field starts selected, matching the email step, and the keyboard is the
        // fallback for keys that no handler claims.
        mBinding.email_input.setSelected(true);
        mKeyNavigator.setDefaultHandlerSelector(key_event -> number_keyboard);
    }
}
