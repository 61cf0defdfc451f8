/*
 * Shows a scrollable content dialog configured from a ConfirmParam. Key-up events are handled
 * directly: Enter closes with a true result, Down and Up scroll the view by 200 pixels, and any
 * other key goes to mKeyNavigator.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.binding.MoreBinding;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.MessageHandler;

public class MoreDialog extends AbstractDialog<ConfirmParam> {

  private static final String TAG = "【More】";

  private MoreBinding mBinding = new MoreBinding();

  public MoreDialog(Context context, ConfirmParam param) {
    super(context, param);
  }

  @Override
  protected View getContentView() {
    return getLayoutInflater().inflate(R.layout.dialog_more, null);
  }

  @Override
  public boolean dispatchKeyUpEventInternal(KeyEvent event) {
    // Enter is checked first, so it closes the dialog wherever focus is.
    if (EventKeys.isEnter(event)) {
      this.closeDialog(true);
      return true;
    }

    if (EventKeys.isDown(event.getKeyCode())) {
      // scroll down
      int scrollY = mBinding.scroll_view.getScrollY();
      // Scrolling down is not clamped here; the ScrollView limits its own scroll range.
      mBinding.scroll_view.smoothScrollTo(0, scrollY + 200);
      return true;
    }

    if (EventKeys.isUp(event.getKeyCode())) {

      int scrollY = mBinding.scroll_view.getScrollY();
      // Up is consumed even at the top; for example, at scrollY 150 it scrolls to 0 rather than to
      // -50.
      if(scrollY > 0){
        mBinding.scroll_view.smoothScrollTo(0, Math.max(0, scrollY-200));
      }
      return true;
    }

    return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
  }

  @Override
  protected void onInitialize() {
    Bindings.init(this, mBinding);

    mBinding.init(param);

    // request focus
    MessageHandler.delay(1, () -> {
      mKeyNavigator.requestFocus(getCurrentFocus(), null);
    });

  }

  @Override
  protected String TAG() {
    return TAG;
  }
}
