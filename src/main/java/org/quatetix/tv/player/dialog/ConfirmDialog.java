/*
 * Shows a yes/no confirmation dialog driven by a ConfirmParam. The static show method resolves the
 * title and content text, attaches the cancel and ok callbacks, then shows the dialog.
 * onInitialize binds the views and sets the background, the default focus and an optional
 * auto-close countdown. Key-up events swap focus between the two buttons and close the dialog with
 * a yes/no flag.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.binding.ConfirmBinding;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 提示信息: 对话确定框
 * <p>
 */
public class ConfirmDialog extends AbstractDialog<ConfirmParam> {

    private final static String TAG = "【Confirm】";
    private ConfirmBinding mBinding = new ConfirmBinding();

    public ConfirmDialog(Context context, ConfirmParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dialog_confirm, null);
    }

    public static ConfirmDialog show(Context context, ConfirmParam param, Runnable cancelCallback, Runnable okCallback) {

        ConfirmDialog dialog = new ConfirmDialog(context, param);
        // Resource ids are only a fallback: text already on the param wins unless it is blank, so
        // a param holding title "X" and a title id keeps "X".
        String title = param.getTitleResId() == null ? null : context.getString(param.getTitleResId());
        CharSequence content = param.getContentResId() == null ? null : context.getString(param.getContentResId());
        param.setTitle(!Strs.isBlank(param.getTitle())? param.getTitle() : title);
        param.setContent(!Strs.isBlank(param.getContent())? param.getContent() : content);

        // The callbacks are attached to the instance here rather than through the constructor, and
        // the same param, now holding the resolved text, is assigned again.
        dialog.param = param;
        dialog.cancelCallback = cancelCallback;
        dialog.okCallback = okCallback;

        // 显示对话框
        Trys.run(() -> dialog.show());

        return dialog;
    }

    @Override
    protected void onInitialize() {

        Bindings.init(this, mBinding);
        mBinding.init(param);

        // 背景
        if (param.getBackgroundResId() != null && param.getBackgroundResId() > 0){
            // Only a positive resource id is applied; null or 0 keeps the layout's own background.
            mBinding.dialog_content_panel.setBackgroundResource(param.getBackgroundResId());
        }

        // 默认焦点
        Views.requestFocus(mBinding.btn_no);

        // 自动关闭
        if (param.getAutoCloseSecs() != null && param.getAutoCloseSecs() > 0) {
            // Counts down from the given number of seconds, handing each remaining value to the
            // binding so the tip text updates; null or zero skips the countdown.
            startCountDownTimer(param.getAutoCloseSecs(), l -> mBinding.set_auto_close_tips(l));
        }
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        if (EventKeys.isBack(event.getKeyCode())) {
            // Back always closes as a cancel, with false.
            closeDialog(false);
        }
        // 切换焦点
        else if (EventKeys.isLeft(event.getKeyCode()) || EventKeys.isRight(event.getKeyCode())) {
            // With only two buttons, left and right both just swap focus: if the no button has
            // focus, yes gets it, otherwise no does.
            View focus = mBinding.btn_no.isFocused() ? mBinding.btn_yes : mBinding.btn_no;
            Views.requestFocus(focus);
        }
        // 选定点击
        else if (EventKeys.isEnter(event.getKeyCode())) {
            // Enter confirms only when the yes button holds focus; any other focus closes as a
            // cancel.
            closeDialog(mBinding.btn_yes.isFocused());
        }

        // Every key-up is reported as handled, including keys that none of the branches match.
        return true;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
