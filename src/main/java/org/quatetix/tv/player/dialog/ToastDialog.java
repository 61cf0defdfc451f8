/*
 * Displays a title and content message that close on a key press, optionally on a custom
 * background and with a countdown shown while auto-close runs. Back closes it with false and Enter
 * with true.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.binding.ToastBinding;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.support.utils.Strs;

public class ToastDialog extends AbstractDialog<ToastParam> {

    private final static String TAG = "【Toast】";
    private ToastBinding mBinding = new ToastBinding();

    public ToastDialog(Context context, ToastParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dialog_toast, null);
    }

    @Override
    protected void onInitialize() {
        Bindings.init(this, mBinding);

        String title = param.getTitleResId() == null ? null : getContext().getString(param.getTitleResId());
        String content = param.getContentResId() == null ? null : getContext().getString(param.getContentResId());
        // Explicit strings take priority and resource strings are only fallbacks, so title or
        // content stays null when neither is given.
        param.setTitle(!Strs.isBlank(param.getTitle()) ? param.getTitle() : title);
        param.setContent(!Strs.isBlank(param.getContent()) ? param.getContent() : content);

        mBinding.init(param);
        // A zero or negative background id keeps the layout's own background.
        if (param.getBackgroundResId() != null && param.getBackgroundResId() > 0) {
            mBinding.dialog_content_panel.setBackgroundResource(param.getBackgroundResId());
        }

        if (param.getAutoCloseSecs() > 0) {
            // Each tick passes the remaining value to the tips label. The countdown is skipped
            // when the auto-close seconds are 0 or less.
            startCountDownTimer(param.getAutoCloseSecs(), (ts) -> {
                mBinding.set_auto_close_tips(ts);
            });
        }
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        if (EventKeys.isBack(event.getKeyCode())) closeDialog(false);
        else if (EventKeys.isEnter(event.getKeyCode())) closeDialog(true);
        // Returns false for every key, including after the dialog has been closed.
        return false;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
