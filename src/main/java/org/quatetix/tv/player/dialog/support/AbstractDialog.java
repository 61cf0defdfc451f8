/*
 * Base for the app's alert dialogs. A caller passes callbacks to show, which opens the window,
 * sizes it as full screen or full width from the parameter object, sets the subclass's content
 * view and then calls onInitialize. Key events pass through dispatchKeyEvent, which offers each
 * one to the subclass hooks before the platform and turns an unhandled back release into a cancel.
 * closeDialog is the exit path used by the back key and by the optional countdown: it stops the
 * timer, runs the dialog's own callback and then the parameter's, and dismisses. A pending flag
 * with its start time and two service-request helpers are also kept here for subclasses and
 * callers.
 */
package org.quatetix.tv.player.dialog.support;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elvishew.xlog.XLog;

import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.param.DialogParam;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.KeyNavigator;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.WindowContext;
import org.quatetix.tv.support.utils.Trys;

/**
 * 抽象对话框类
 *
 * @param <D> - 参数类型
 */
public abstract class AbstractDialog<D extends DialogParam> extends AlertDialog implements WindowContext {

    /**
     * 按键事件导航处理类
     */
    protected KeyNavigator mKeyNavigator = new KeyNavigator();

    /**
     * 当前窗口传递的参数类
     */
    protected D param;

    /**
     * 取消回调
     */
    protected Runnable cancelCallback;

    /**
     * 确认回调
     */
    protected Runnable okCallback;

    /**
     * 倒计时器, 可为空
     */
    protected CountDownTimer countDownTimer;

    /**
     * 获取TAG
     *
     * @return - string
     */
    protected abstract String TAG();

    /**
     * 获取内容视图
     *
     * @return - view
     */
    protected abstract View getContentView();

    /**
     * 初始化
     */
    protected abstract void onInitialize();

    /**
     * 持有按键按下状态
     */
    private boolean mKeyPress = false;

    /**
     * 构造方法
     *
     * @param context - 上下文
     * @param param   - 参数
     */
    public AbstractDialog(Context context, D param) {
        super(context, R.style.default_dialog_style);
        // param may be null; setWindowStyle and closeDialog both check for null before reading it.
        this.param = param;
        // 初始化当前窗口,不显示标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 获取参数对象
     *
     * @return - 参数对象
     */
    public D getParam() {
        return param;
    }

    /**
     * 显示当前窗口
     *
     * @param okCallback - 确认回调
     */
    public void show(Runnable okCallback) {
        // Shortcut with no cancel callback, so closing with ok = false runs only the parameter's
        // cancel callback, if there is one.
        show(null, okCallback);
    }

    /**
     * 显示
     *
     * @param cancelCallback - 取消回调
     * @param okCallback     - 确认回调
     */
    public void show(Runnable cancelCallback, Runnable okCallback) {
        this.cancelCallback = cancelCallback;
        this.okCallback = okCallback;
        // The callbacks are stored before initShow runs, so a close that onInitialize triggers
        // already sees them.
        Trys.run(this::initShow);
    }

    /**
     * Toast
     *
     * @param message - 消息内容
     */
    public void toast(CharSequence message) {
        try {
            // A null message becomes an empty string so Toast always gets text, and any failure
            // while showing is printed rather than rethrown.
            Toast.makeText(getContext(), message == null ? "" : message, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化显示
     */
    private void initShow() {
        // super.show() runs first, then the window is styled and given the content view, and
        // onInitialize comes last so that subclass setup sees the views already in place.
        Trys.run(TAG(), "initShow", () -> {
            // 显示窗口
            super.show();
            // 默认点击外部或按返回键不允许直接关闭
            setCanceledOnTouchOutside(false);
            // Touching outside or pressing back does not cancel the dialog directly; back is
            // handled in dispatchKeyEvent so that it goes through closeDialog and its callbacks.
            setCancelable(false);
            // 获取窗口对象
            Window window = getWindow();
            // 设置窗口样式
            setWindowStyle(window);
            // 设置视图
            window.setContentView(getContentView());
            // 初始化
            onInitialize();
        });
    }

    @Override
    public final void show() {
        // The plain show() only displays the dialog and skips styling, content and onInitialize,
        // which only show(Runnable, Runnable) performs through initShow.
        Trys.run(TAG(), "show", super::show);
    }

    /**
     * 设置窗口样式
     *
     * @param window - 窗口对象
     */
    private void setWindowStyle(Window window) {
        // 全屏或固定大小
        if (param != null && param.isFullScreen()) {
            // 窗口全屏
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 窗口添加全屏Flag
            int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // FLAG_FULLSCREEN is passed as both the value and the mask, so only that flag is
            // turned on and other window flags are left as they are.
            window.setFlags(flag, flag);
        } else {
            // 设置Window宽度全屏但高度自适应
            window.setLayout(-1, -2);
        }
        // 重力居中
        window.setGravity(Gravity.CENTER);
        // 去除填充
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * 重写，进行内部消费，消费时返回true，且不再继续向下传播
     *
     * @param event 事件
     * @return 布尔
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Every path except the exception fallback returns true, so the event counts as consumed
        // even when it was also forwarded to super.dispatchKeyEvent.
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mKeyPress = true;
                // If a subclass returns true from the down hook, the event stops here and the
                // platform never sees the press.
                if (!dispatchKeyDownEventInternal(event)) {
                    super.dispatchKeyEvent(event);
                }
            } else {
                mKeyPress = false;
                if (!dispatchKeyUpEventInternal(event)) {
                    // Back is acted on only at key release, and only when the up hook did not
                    // consume it; the dialog then closes as a cancel and super does not see this
                    // release.
                    if (EventKeys.isBack(event.getKeyCode())) {
                        closeDialog(false);
                        return true;
                    }
                    super.dispatchKeyEvent(event);
                }
            }
        } catch (Exception e) {
            // On any exception the event is logged under the subclass TAG and handed to the
            // platform, and the platform's result is returned instead of true.
            XLog.e(String.format("%s dispatchKeyEvent exception", TAG()), e);
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * override make no sense internal, response result by event return
     *
     * @param event - object
     * @return - event handle result
     */
    public boolean dispatchKeyDownEventInternal(KeyEvent event) {
        // Subclasses override this to consume key presses; the default consumes none, so every
        // press reaches the platform.
        return false;
    }

    /**
     * override make no sense internal, response result by event return
     *
     * @param event - object
     * @return - event handle result
     */
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        // Counterpart to the down hook; returning true here also stops the back key from closing
        // the dialog.
        return false;
    }

    /**
     * 关闭窗口
     */
    public void closeDialog(boolean ok) {
        // All closing work goes through runOnUiThread, including the call from the countdown's
        // onFinish.
        runOnUiThread(() -> {
            // 计时器存在则取消
            if (countDownTimer != null) {
                // 取消计时
                Trys.run(() -> countDownTimer.cancel());
            }
            // 执行关闭回调
            Trys.ifElse(ok, okCallback, cancelCallback);
            // 执行参数中的关闭回调
            if (param != null) {
                // The parameter's callbacks run after the dialog's own callbacks and before
                // dismiss, and the same ok flag chooses between ok and cancel for both pairs.
                Trys.ifElse(ok, param.getOkCallback(), param.getCancelCallback());
            }
            // 窗口关闭
            dismiss();
        });
    }

    /**
     * 在UI线程执行
     *
     * @param runnable - 回调
     */
    protected void runOnUiThread(Runnable runnable) {
        // Single routing point for UI-bound work here: closeDialog and both service callbacks pass
        // through it.
        MessageHandler.runOnUiThread(runnable);
    }

    /**
     * 开始计时, 倒计时结束后调用closeDialog(ok = false)
     *
     * @param seconds      - 超时秒数
     * @param tickCallback - OnTickCallback instance
     */
    protected void startCountDownTimer(final int seconds, final OnTickCallback tickCallback) {
        // Worked example: seconds = 5 gives a 5000 ms timer with 1000 ms ticks. untilFinished
        // starts at 5, and each tick lowers it and reports the new value, giving 4, 3, 2, 1 at
        // most. The guard keeps it from going below 1, so 0 is never reported.
        countDownTimer = new CountDownTimer(1000 * seconds, 1000) {
            private int untilFinished = seconds;

            @Override
            public void onTick(long millisUntilFinished) {
                if (untilFinished > 1) {
                    untilFinished--;
                    tickCallback.onTick(untilFinished);
                }
            }

            @Override
            public void onFinish() {
                // When time runs out the dialog closes as a cancel, the same way the back key
                // closes it.
                closeDialog(false);
            }
        }.start();
    }

    /**
     * 标志当前请求任务处于暂停状态
     */
    private boolean pending = false;

    /**
     * 返回暂停挂起任务状态
     *
     * @return - 出于暂停返回true
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * 设置暂停状态
     *
     * @param pending - 是否暂停
     */
    public void setPending(boolean pending) {
        // 之前没有暂停但是现在需要修改为暂停的,记录时间戳
        if (pending && !this.pending) {
            // The start time is recorded only on a change from false to true, so repeated
            // setPending(true) calls keep the first start time, and the time is not cleared when
            // pending becomes false.
            pendingStartMs = System.currentTimeMillis();
        }
        // 更新暂停状态
        this.pending = pending;
    }

    /**
     * 上次任务切换至暂停模式开始时刻
     */
    private long pendingStartMs;

    /**
     * 返回暂停任务时刻
     *
     * @return - 自1970-01-01 00:00:00 GMT的毫秒时间戳
     */
    public long getPendingStartMs() {
        // Stays 0 until the dialog is first set to pending.
        return pendingStartMs;
    }

    @Override
    public <D> void requestServiceOnUiThread(Service service, Map<String, String> requestParams, ApiCallback<D> apiCallback) {
        // The gateway result is posted through runOnUiThread before apiCallback.doWith runs. Both
        // the request and the callback are wrapped in Trys.run, labelled with the service code.
        Trys.run(TAG(), String.format("Requesting %s service", service.getCode()), () ->
                ApiGateway.getInstance().<D>request(service, requestParams, result ->
                        runOnUiThread(() ->
                                // 在UI线程执行回调
                                Trys.run(TAG(), String.format("Request %s service callback", service.getCode()), () ->
                                        // 子类回调
                                        apiCallback.doWith(result)
                                )
                        )
                ));
    }

    @Override
    public <D> void requestServiceOnUiThread(Service service, Map<String, String> requestParams, Class<D> dataClass, ApiCallback<D> apiCallback) {
        // Follows the same request-then-UI-thread flow as the three-argument overload.
        Trys.run(TAG(), String.format("Requesting %s service", service.getCode()), () ->
                ApiGateway.getInstance().<D>request(service, requestParams, result ->
                        runOnUiThread(() ->
                                // 在UI线程执行回调
                                Trys.run(TAG(), String.format("Request %s service callback", service.getCode()), () ->
                                        // 子类回调
                                        apiCallback.doWith(result)
                                )
                        )
                ));
    }

    /**
     * 倒计时回调
     */
    public interface OnTickCallback {

        /**
         * 倒计时每秒触发
         *
         * @param count 剩余秒数
         */
        void onTick(long count);
    }

}
