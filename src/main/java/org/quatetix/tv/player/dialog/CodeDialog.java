/*
 * Verification-code dialog that can't be cancelled by touch or the system cancel. On open it shows
 * the account and sends a code request (SEND_CODE) for param's type and account, storing the
 * returned message id back into param. The user enters digits on an on-screen keyboard into six
 * input cells. Filling every cell, or pressing the enter key, runs doValid, which sends
 * VERIFY_CODE with the code, the account and the message id. On success it stores the code in
 * param and closes with true. mSending and mVerifying are 0/1 flags that stop send and verify
 * requests from overlapping.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.CodeBinding;
import org.quatetix.tv.player.dialog.param.CodeParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Msg;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.support.TextViewKeyHandler;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class CodeDialog extends AbstractDialog<CodeParam> {
    private static final String TAG = "【Code】";

    private CodeBinding mBinding = new CodeBinding();
    /**
     * 1 while a SEND_CODE request is in flight, otherwise 0.
     */
    private int mSending = 0;
    /**
     * 1 while a VERIFY_CODE request is in flight, otherwise 0.
     */
    private int mVerifying = 0;

    public CodeDialog(Context context, CodeParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_code, null);

        LinearLayout layout = root.findViewById(R.id.code_inputs_layout);
        createInputs(layout);

        Views.resizeFrom(root.findViewById(R.id.number_1), root.findViewById(R.id.num_keyboard));
        return root;
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
    }

    @Override
    protected void onInitialize() {
        // With touch-outside and cancel disabled, the dialog closes only through closeDialog: the
        // Back handler or a successful verify.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Both flags are reset on each initialize, so no request state carries over into a new
        // showing.
        mSending = 0;
        mVerifying = 0;

        Bindings.init(this, mBinding);

        mBinding.cleanErrTips();
        mBinding.user_account.setText(param.getAccount() == null ? "" : param.getAccount());

        // The code is sent as soon as the dialog opens, before the key handlers exist.
        sendCode();

        registerHandlers();

        MessageHandler.delay(20L, () -> mKeyNavigator.requestFocus(getCurrentFocus(), null));
    }

    private void createInputs(LinearLayout layout) {
        // A sample cell holding "9" with 12 dp padding is measured, and that width and height
        // become the fixed size of every digit cell.
        int padding = (int) Views.toPixels(12f, getContext().getResources().getDisplayMetrics());

        TextView item = (TextView) getLayoutInflater().inflate(R.layout.dialog_code_input_item, null);
        item.setPadding(padding, padding, padding, padding);
        item.setText("9");

        int width = Views.getTextWidth(item);
        int height = Views.getTextHeight(item);
        int dividePadding = (int) Views.toPixels(4f, getContext().getResources().getDisplayMetrics());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(0, 0, dividePadding, 0);
        {
            // Creates the six cells; doValid compares the code length with the child count, so
            // this count sets the required code length.
            for (int i = 0; i < 6; i++) {
                View child = getLayoutInflater().inflate(R.layout.dialog_code_input_item, null);
                child.setPadding(0, 0, 0, 0);
                // The first five cells share one params object with a 4 dp right gap; the last one
                // gets its own with no margin so the row has no trailing gap.
                if (i == 5) {
                    lp = new LinearLayout.LayoutParams(width, height);
                    lp.setMargins(0, 0, 0, 0);
                }
                child.setLayoutParams(lp);
                layout.addView(child);
            }
        }
        // The first cell starts selected, marking where the next digit goes.
        layout.getChildAt(0).setSelected(true);
    }

    private void sendCode() {
        // A repeat press while a request is in flight only shows the sending text on the resend
        // button.
        if (mSending != 0) {
            mBinding.resend_btn.setText(I18nProperty.DIALOG_CODE_EMAIL_SENDING.getValue());
            return;
        }
        // With a blank account no request is sent and mSending stays 0.
        if (Strs.isNotBlank(param.getAccount())) {
            mSending = 1;
            Map<String, String> argsMap = ApiParams.create_send_params(param.getType(), param.getAccount(), param.getCode_msg_id());

            requestServiceOnUiThread(Service.SEND_CODE, argsMap, Msg.class, resp -> {
                mSending = 0;
                mBinding.resend_btn.setText(I18nProperty.EMAIL_RESEND.getValue());

                if (resp.nok()) {
                    mBinding.setErrTips(resp.getMsg());
                } else {
                    Msg msg = resp.getData();
                    // A missing message id is stored as an empty string, and verify later sends
                    // whatever id is stored.
                    param.code_msg_id(msg.getId() == null ? "" : Long.toString(msg.getId()));
                }
            });
        }
    }

    private void doValid() {
        String code = mBinding.getInputValue();
        // Checks run in order: blank, too short (4 digits with 6 cells shows the 6-digit message),
        // still sending, already verifying.
        if (Strs.isBlank(code)) {
            mBinding.setErrTips(I18nProperty.DIALOG_CODE_INPUT_REQUIRED.getValue());
        } else if (code.length() < mBinding.code_inputs_layout.getChildCount()) {
            mBinding.setErrTips(I18nProperty.DIALOG_CODE_INPUT_REQUIRED_6BITS.getValue());
        } else if (mSending == 1) {
            mBinding.setErrTips(I18nProperty.DIALOG_CODE_EMAIL_SENDING.getValue());
        } else if (mVerifying == 1) {
            mBinding.setErrTips(I18nProperty.DIALOG_CODE_EMAIL_VERIFYING.getValue());
        } else {
            // Set before the request and cleared in its response, so a second enter in between
            // only shows the verifying message.
            mVerifying = 1;
            Map<String, String> argsMap = ApiParams.create_verify_params(code, param.getAccount(), param.getCode_msg_id());

            requestServiceOnUiThread(Service.VERIFY_CODE, argsMap, (resp) -> {
                mVerifying = 0;
                if (resp.nok()) {
                    mBinding.setErrTips(resp.getMsg());
                } else {
                    param.code(code);
                    closeDialog(true);
                }
            });
        }
    }

    private void registerHandlers() {
        TextViewKeyHandler sendHandler = (TextViewKeyHandler) mKeyNavigator
                .add(new TextViewKeyHandler(mBinding.resend_btn))
                .onEnter((v, e, kh) -> {
                    Trys.ok(this::sendCode);
                });

        GridLayoutKeyHandler keyboardHandler = (GridLayoutKeyHandler) mKeyNavigator
                .add(new GridLayoutKeyHandler(mBinding.num_keyboard))
                .up(true, sendHandler)
                .onEnter((v, e, kh) -> {
                    Trys.ok(() -> {
                        if (v == mBinding.key_delete) {
                            mBinding.deleteCodeInput();
                        } else if (v == mBinding.key_enter) {
                            doValid();
                        } else if (v instanceof TextView) {
                            // For the remaining keys the first label character decides; only '0'
                            // to '9' are appended.
                            char c = ((TextView) v).getText().charAt(0);
                            if (c >= '0' && c <= '9') {
                                // appendCodeInput returns the new length; filling the last cell
                                // starts verification without pressing enter.
                                int len = mBinding.appendCodeInput(c);
                                if (len >= mBinding.code_inputs_layout.getChildCount()) {
                                    doValid();
                                }
                            }
                        }
                    });
                });

        // Unhandled key events go to the keyboard, and Back always closes with false.
        mKeyNavigator.setDefaultHandlerSelector(e -> keyboardHandler);
        mKeyNavigator.setDefaultBack(() -> closeDialog(false));
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
