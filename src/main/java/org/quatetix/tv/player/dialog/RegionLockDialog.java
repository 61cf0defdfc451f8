/*
 * Shows a numeric keypad that collects a fixed-length code. The dialog closes with true when the
 * code matches the region password from the parameter, and with false when Back is pressed on an
 * empty input. Initialization binds the views, sizes the input row, registers the keypad handlers
 * and then defers the first focus request. Key-up events go through the shared key navigator,
 * which routes Enter and Back to those handlers.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.binding.RegionLockBinding;
import org.quatetix.tv.player.dialog.param.RegionLockParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class RegionLockDialog extends AbstractDialog<RegionLockParam> {

    private static final String TAG = "【Lock】";
    private RegionLockBinding mBinding = new RegionLockBinding();

    public RegionLockDialog(Context context, RegionLockParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_region_lock, null);
        TextView one = (TextView) view.findViewById(R.id.number_1);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.num_keyboard);
        // The keypad container is sized from the number_1 key through Views.resizeFrom before the
        // view becomes the dialog content.
        Views.resizeFrom(one, container);
        return view;
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
    }

    @Override
    protected void onInitialize() {
        Bindings.init(this, mBinding);
        mBinding.init(param);
        resizeInputText();
        registerHandlers();
        // Focus is requested through MessageHandler.delay rather than directly, so it runs after
        // onInitialize has returned and the keypad handlers are in place.
        MessageHandler.delay(1L, () -> mKeyNavigator.requestFocus(getCurrentFocus(), null));
    }

    private void resizeInputText() {
        // The first child of input_layout is the sizing template: the whole input row is resized
        // from that text view's text width and height. The instanceof test also excludes null, so
        // an empty layout is left as is.
        View inputView = mBinding.input_layout.getChildAt(0);
        if (inputView != null && inputView instanceof TextView) {
            inputView.setSelected(true);
            TextView tv = (TextView) inputView;
            Views.resizeFrom(Views.getTextWidth(tv), Views.getTextHeight(tv), true, true, mBinding.input_layout);
        }
    }

    private void doCheck() {
        String inputStr = mBinding.getInputString();
        // The required code length is the number of child views in input_layout, and a blank or
        // wrong-length input shows the input tip instead of being compared. With four slots,
        // entering 12 then Enter gives the input tip, while 1234 is compared with the region
        // password.
        if (!Strs.isNotBlank(inputStr) || inputStr.length() != mBinding.input_layout.getChildCount()) {
            mBinding.setErrTips(mBinding.input_tips_string);
        } else if (inputStr.equals(param.getRegionPasswd())) {
            closeDialog(true);
        } else {
            mBinding.setErrTips(mBinding.error_tips_string);
        }
    }

    private void registerHandlers() {
        GridLayoutKeyHandler keyHandler = (GridLayoutKeyHandler) mKeyNavigator.handle(mBinding.num_keyboard)
                .onEnter((view, event, handler) -> Trys.ok(() -> {
                    if (view instanceof TextView) {
                        mBinding.cleanErrTips();
                        TextView tv = (TextView) view;
                        char code = tv.getText().charAt(0);
                        if (tv == mBinding.key_delete) {
                            mBinding.delInputValue();
                        } else if (tv == mBinding.key_enter) {
                            doCheck();
                        } else if (code >= '0' && code <= '9') {
                            mBinding.setInputValue(tv.getText().toString());
                            // Once the entered count reaches the slot count, the code is checked
                            // without waiting for Enter.
                            if (mBinding.getInputCount() >= mBinding.input_layout.getChildCount()) {
                                doCheck();
                            }
                        }
                    }
                }))
                .onBack((view, event, handler) -> Trys.ok(() -> {
                    // Back works as a backspace while digits are present and cancels the dialog
                    // only when none are left.
                    if (mBinding.getInputCount() == 0) {
                        closeDialog(false);
                    } else {
                        mBinding.delInputValue();
                    }
                }));
        // Every view gets the keypad handler, so focus anywhere in the dialog uses the grid's
        // navigation.
        mKeyNavigator.setDefaultHandlerSelector(view -> keyHandler);
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
