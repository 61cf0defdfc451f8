/*
 * Purchase dialog driven by BuyParam, with a cancel button and a confirm button moved between by
 * key navigation. Confirming checks login, marks a payment as pending, and opens a confirmation
 * dialog. If the user agrees, a PAY request carries the fee, resource type and resource id.
 * Failure shows the server message and clears the pending flag so the user can retry. Success sets
 * mPaySuccess and closes through a toast. Back is ignored after a successful payment and for the
 * first 6 seconds of a pending one.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.BuyBinding;
import org.quatetix.tv.player.dialog.param.BuyParam;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Paydata;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.DialogParams;
import org.quatetix.tv.player.utils.Dialogs;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Trys;

/**
 * @see BuyParam
 */
public class BuyDialog extends AbstractDialog<BuyParam> {
    private static final String TAG = "【Buy】";

    private BuyBinding mBinding = new BuyBinding();
    /**
     * Time the current payment attempt started; read only by the back handler while pending is
     * true.
     */
    private long pendingStartMs;
    /**
     * True from the moment a payment starts until the user declines the confirmation or the PAY
     * request fails; blocks a second onPay.
     */
    private boolean pending = false;

    public BuyDialog(Context context, BuyParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.dialog_buy, null);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
    }

    @Override
    protected void onInitialize() {
        Bindings.init(this, mBinding);
        mBinding.init(param);

        registerHandlers();

        // The focus request is deferred by 1 ms so it runs after initialization has finished and
        // the handlers are registered.
        MessageHandler.delay(1L, () -> {
            mKeyNavigator.requestFocus(getCurrentFocus(), null);
        });
    }

    private void registerHandlers() { {
            KeyHandler doCancelHandler =
                    mKeyNavigator.handle(mBinding.cancel_btn)
                            .onEnter((v, e, kh) -> closeDialog(false));

            // Left from the confirm button moves to the cancel button; Enter starts payment.
            mKeyNavigator.handle(mBinding.sure_btn)
                    .left(true, doCancelHandler)
                    .onEnter((v, e, kh) -> onPay());

            // Key events with no specific handler go to the cancel handler, so cancel is the
            // default target.
            mKeyNavigator.setDefaultHandlerSelector(e -> doCancelHandler);
        }

        mKeyNavigator.setDefaultBack(() -> {
            // Example: payment started at 10 000 ms; Back at 12 000 ms is ignored (2000 < 6000),
            // Back at 16 000 ms closes. Once the payment succeeds, Back never closes; the success
            // toast closes the dialog instead.
            if (!mPaySuccess && (!pending || System.currentTimeMillis() - pendingStartMs >= 6000)) {
                closeDialog(false);
            }
        });
    }

    /**
     * Set only on a successful PAY response.
     */
    private boolean mPaySuccess;
    private void onPay() {
        if (pending) {
            toast(I18nProperty.PENDING.getValue());
            return;
        }

        if (!ApiContext.getInstance().isLogin()) {
            toast(I18nProperty.NO_LOGIN_PROMPT.getValue());
        } else {
            pendingStartMs = System.currentTimeMillis();
            pending = true;
            // The runnable resets pending; doRequestPay calls it both when the confirmation is
            // declined and when PAY fails, but not on success.
            doRequestPay(() -> pending = false);
        }
    }

    /**
     * Shows a confirmation built from the fee and the selected-option text; the PAY request is
     * sent only if the user confirms.
     */
    private void doRequestPay(Runnable failureBack) {
        ConfirmParam confirmParam = DialogParams.buildPayConfirmParam(Numbers.def(
                param.getPay_fee()),
                mBinding.default_selected_txt);
        Dialogs.confirm(BuyDialog.this, getCurrentFocus(), confirmParam, (succ) -> {
            if (succ) {
                Map<String, String> argsMap = ApiParams.create_pay_params(param.getPay_fee(),
                        param.getRes_type(), param.getRes_id());

                requestServiceOnUiThread(Service.PAY, argsMap, Paydata.class, (resp -> {
                    if (resp.nok()) {
                        mBinding.setErrTips(resp.getMsg());
                        Trys.run(failureBack);
                    } else {
                        // Set before the toast so Back is already locked while the dialog closes.
                        mPaySuccess = true;
                        Dialogs.toastAndClose(BuyDialog.this, DialogParams.buildPaySucToastParam(), true);
                    }
                }));
            } else
                Trys.run(failureBack);
        });
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
