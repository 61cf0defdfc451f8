/*
 * Asks the user to confirm a payment described by PayParam and performs it. Enter on the sure
 * button calls onPay. onPay hides this dialog and opens a ConfirmDialog. One of its callbacks
 * re-shows this dialog and restores focus; the other sends the PAY request. A failed payment
 * re-shows this dialog with the error. A successful one shows a success toast, and the dialog
 * closes with true when the toast ends either way.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.PayBinding;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.PayParam;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Paydata;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Strs;

public class PayDialog extends AbstractDialog<PayParam> {

  private static final String TAG     = "【Pay】";

  private PayBinding mBinding = new PayBinding();

  public PayDialog(Context context, PayParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView() {
    return getLayoutInflater().inflate(
        R.layout.dialog_pay, null);
  }

  @Override
  protected void onInitialize() {
    Bindings.init(this, mBinding);
    mBinding.init(param);

    registerHandlers();

    MessageHandler.delay(1, () -> {
      mKeyNavigator.requestFocus(getCurrentFocus(), null);
    });
  }

  @Override
  public boolean dispatchKeyUpEventInternal(KeyEvent event) {
    return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
  }

  private void onPay() {
    // The work runs in a delayed callback rather than directly inside the Enter handler.
    MessageHandler.delay(10, () -> {
      // A null fee is shown as 0 in the confirmation text, but the request below passes
      // param.getPay_fee() unchanged.
      long pay_fee = param.getPay_fee() == null ? 0L : param.getPay_fee();

      SpannableString pay_msg =
          Strs.formatSpannable(I18nProperty.DIALOG_PAY_CFM_DESC.getValue(),
              Yuan.toYunString(pay_fee),
              mBinding.default_selected_txt);

      ConfirmParam cfmParam =
          new ConfirmParam()
              .title(I18nProperty.DIALOG_PAY_CFM_TITLE.getValue())
              .content(pay_msg);

      ConfirmDialog cfmDialog = new ConfirmDialog(getContext(), cfmParam);

      // Focus is captured before hiding so the same view can be refocused when this dialog
      // reappears.
      View current = getCurrentFocus();
      this.hide();
      cfmDialog.show(() -> {
        this.show();
        Views.requestFocus(current);
      }, () -> {
        // request payment
        Map<String, String> reqParams = ApiParams.create_pay_params(
            param.getPay_fee(),
            param.getRes_type(),
            param.getRes_id());

        requestServiceOnUiThread(Service.PAY, reqParams, Paydata.class, r -> {
          // This dialog is hidden while the confirmation is open, so a failure must show it again
          // before displaying the error.
          if (r.nok()) {
            this.show();
            Views.requestFocus(current);
            mBinding.setErrTips(r.getMsg());
          } else {
            this.onPaySuccess();
          }
        });
      });

    });
  }

  /**
   * The toast closes itself after 6 seconds. Both toast callbacks close this dialog with a true
   * result.
   */
  private void onPaySuccess() {
    ToastParam toastParam = new ToastParam()
        .success(true)
        .content(I18nProperty.SUC_PAY.getValue())
        .autoCloseSecs(6);

    ToastDialog toastDialog = new ToastDialog(getContext(), toastParam);

    toastDialog.show(() -> {
      closeDialog(true);
    }, () -> {
      closeDialog(true);
    });
  }

  private void registerHandlers() {
    // Left from the sure button moves to the cancel button. The default handler selector and Back
    // both resolve to cancelling, which closes with false.
    KeyHandler cancel = mKeyNavigator.handle(mBinding.cancel_btn)
        .onEnter((v, evt, self) -> {
          closeDialog(false);
        });

    mKeyNavigator.handle(mBinding.sure_btn)
        .left(true, cancel)
        .onEnter((v, evt, self) -> {
          this.onPay();
        });

    mKeyNavigator.setDefaultHandlerSelector(evt -> cancel);
    mKeyNavigator.setDefaultBack(() -> {
      closeDialog(false);
    });
  }

  @Override
  protected String TAG() {
    return TAG;
  }
}
