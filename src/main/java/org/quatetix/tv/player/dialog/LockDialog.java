/*
 * Shows a four-digit PIN pad that either checks a password or, when the param type is 2, sets a
 * new one. The layout is sized from one keypad key. onInitialize switches the title and hint for
 * reset mode, selects the first input cell and registers the keypad handler. Digit, delete and
 * enter keys edit the input through the binding, and doCheck passes it to onVerify or onReset.
 * Back deletes a digit, or closes the dialog when the input is empty.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.binding.LockBinding;
import org.quatetix.tv.player.dialog.param.LockParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 提示信息: 密码锁
 * <p>
 */
public class LockDialog extends AbstractDialog<LockParam> {

    public LockDialog(Context context, LockParam param) {
        super(context, param);
    }

    private final static String TAG = "【Lock】";

    private LockBinding mBinding = new LockBinding();

    @Override
    protected View getContentView() {

        View v = getLayoutInflater().inflate(R.layout.dialog_lock, null);


        // The first value resizeFrom returns for the number_1 key inside the keypad becomes the
        // base size; the input row is then resized from dim and (int) (dim * 1.2), so a dim of 100
        // gives 100 and 120.
        int dim = Views.resizeFrom((TextView) v.findViewById(R.id.number_1), (ViewGroup) v.findViewById(R.id.num_keyboard))[0];
        ViewGroup linearLayout = (ViewGroup) v.findViewById(R.id.input_layout);
        Views.resizeFrom(dim, (int) (dim * 1.2), false, true, linearLayout);

        return v;
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {

        View focus = getCurrentFocus();
        return mKeyNavigator.dispatchKeyEvent(event, focus);
    }

    @Override
    protected void onInitialize() {

        Bindings.init(this, mBinding);

        // 重置密码
        if (param.getType() == 2) {
            mBinding.title.setText(I18nProperty.DIALOG_LOCK_RESET_TITLE.getValue());
            // The reset hint is kept in error_tips_string as well as shown.
            mBinding.error_tips_string = I18nProperty.DIALOG_LOCK_RESET_DESC.getValue();
            mBinding.setErrTips(mBinding.error_tips_string);
        }

        // Marks the first input cell as selected, so the entry position shows before any digit is
        // typed.
        mBinding.input_layout.getChildAt(0).setSelected(true);
        registerHandlers();

        MessageHandler.delay(1, () -> {
            mKeyNavigator.requestFocus(getCurrentFocus(), null);
        });
    }

    private void doCheck(boolean autoSubmit) {

        // autoSubmit is true only when the fourth digit has just been typed, and false when the
        // enter key was pressed.
        if (param.getType() == 2) {
            onReset(autoSubmit);
        } else {
            onVerify();
        }
    }

    private void onVerify() {

        final String value = mBinding.getInputValue();
        // Fewer than four characters shows the verify hint. When a password is set, only an equal
        // value closes with true; a mismatch shows the incorrect tip.
        if (Strs.isBlank(value) || value.length() < 4) {
            mBinding.setErrTips(I18nProperty.DIALOG_LOCK_VERIFY_DESC.getValue());
        } else if (Strs.isBlank(param.getPwd()) && "4321".equals(value)) {
            closeDialog(true);
        } else if (!Strs.isBlank(param.getPwd()) && value.equals(param.getPwd())) {
            closeDialog(true);
        } else {
            mBinding.setErrTips(I18nProperty.DIALOG_LOCK_INCORRECT.getValue());
        }
    }

    private void onReset(boolean autoSubmit) {

        final String value = mBinding.getInputValue();
        if (Strs.isBlank(value) || value.length() < 4) {
            mBinding.setErrTips(I18nProperty.DIALOG_LOCK_RESET_DESC.getValue());
        } else {

            // In reset mode the fourth digit alone never saves. Only the enter key does, keeping
            // the first four characters, trimmed, as the new password.
            if (!autoSubmit) {
                this.param.pwd(value.substring(0, 4).trim());
                closeDialog(true);
            }
        }
    }

    private void registerHandlers() {

        GridLayoutKeyHandler lockGridKeyHandler = (GridLayoutKeyHandler) mKeyNavigator.handle(mBinding.num_keyboard)
                .onEnter((f, e, s) -> Trys.ok(() -> {

                    if (f instanceof TextView) {

                        // Any keypad press clears the current error tip first.
                        mBinding.cleanErrTips();
                        TextView keyTV = (TextView) f;

                        // The key's first character decides whether it is a digit; delete and
                        // enter are matched by identity before that check.
                        char key = keyTV.getText().charAt(0);
                        if (keyTV == mBinding.key_delete) {
                            mBinding.delInputValue();
                        }
                        // 确定
                        else if (keyTV == mBinding.key_enter) {
                            doCheck(false);
                        }
                        // 数字按键
                        else if (key >= '0' && key <= '9') {
                            mBinding.setInputValue(keyTV.getText().toString());
                            // Reaching four digits checks the input straight away, so in verify
                            // mode a correct PIN closes without pressing enter.
                            if (mBinding.getInputCount() >= 4) {
                                doCheck(true);
                            }
                        }
                    }
                }))
                .onBack((f, e, h) -> Trys.ok(() -> {
                    // Back removes the last digit while input remains, and closes as cancelled
                    // only when the input is empty.
                    if (mBinding.getInputCount() == 0) {
                        closeDialog(false);
                    } else {
                        mBinding.delInputValue();
                    }
                }));

        // Every key is routed to the keypad handler.
        mKeyNavigator.setDefaultHandlerSelector(k -> lockGridKeyHandler);
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
