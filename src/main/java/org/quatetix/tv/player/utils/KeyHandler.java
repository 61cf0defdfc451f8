/*
 * Contract for a per-view D-pad handler. Its fluent configuration methods return the handler, so
 * links to neighbouring handlers in each direction, focus behaviour and listeners can be chained.
 * The query and action methods let a navigator find the focused handler and pass key events to it.
 */
package org.quatetix.tv.player.utils;

import android.view.KeyEvent;
import android.view.View;

public interface KeyHandler<V extends View> {
    V getView();

    <V extends View, H extends KeyHandler<?>> H down(boolean border, KeyHandler ... handlers);    // 按下

    <V extends View, H extends KeyHandler<?>> H up(boolean border, KeyHandler ... handlers);      // 按上

    <V extends View, H extends KeyHandler<?>> H left(boolean border, KeyHandler ... handlers);    // 按左

    <V extends View, H extends KeyHandler<?>> H right(boolean border, KeyHandler ... handlers);   // 按右

    <V extends View, H extends KeyHandler<?>> H nearest(boolean border);

    <V extends View, H extends KeyHandler<?>> H firstFocusSelected(boolean selected);  // 首次获取焦点后是否自动选中

    <V extends View, H extends KeyHandler<?>> H onFocus(OnActionListener listener); // 获取焦点时

    <V extends View, H extends KeyHandler<?>> H onBack(OnActionListener listener);  // 按返回键

    <V extends View, H extends KeyHandler<?>> H onEnter(OnActionListener listener); // 点击时

    <V extends View, H extends KeyHandler<?>> H onFocusChanged(OnFocusChangedListener listener);    // 切换焦点时

    boolean isFocusable();

    boolean isFocused();

    boolean isFocusedIn(View rootView);

    /**
     * Returns true when the key was consumed; KeyNavigator then skips its interceptor and its back
     * fallback.
     */
    boolean onAction(int keyCode, KeyEvent event, View fromView);

    boolean discardKeyUpEventOnce();

    boolean requestFocus(KeyEvent event);

    boolean requestReset(KeyEvent event, boolean focused);

    View getCurrentFocusedView();

    int getCurrentFocusedAt();

    OnFocusChangedListener getOnFocusChangedListener();


    interface OnActionListener<V extends View, H extends KeyHandler<V>> {
        void onAction(View itemView, KeyEvent event, H handler);    // 点击或按返回时
    }

    interface OnFocusChangedListener {
        /**
         * As dispatched by KeyNavigator, focus is -1 when focus leaves this handler's view, 0 when
         * it moves within it and 1 when it arrives from elsewhere.
         */
        void onChanged(int focus, View oldView, View newView);
    }
}
