/*
 * Handles D-pad focus on an ad layout whose navigable controls are four fixed ids (skip, mute,
 * call-to-action, play), found with findViewById rather than by child position. Positions in
 * mViewIds replace child indices: getChildAt, getChildCount and getCurrentFocusViewIndex are
 * overridden, so inherited logic sees only those controls. findNext holds a fixed map of moves
 * between the controls. When it yields nothing and hasKeyHandlers(e) is false, navigation falls
 * back to the first focusable control, then the visible ad view.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Views;

public class NativeAdViewKeyHandler<V extends ViewGroup> extends GroupViewKeyHandler<V> {

    /**
     * Order matters: array positions are the handler's child indices, so skip (index 0) is the
     * first candidate whenever nextFocusable(0) searches.
     */
    private int[] mViewIds = new int[]{
            R.id.ad_skip_btn,
            R.id.ad_mute_btn,
            R.id.ad_call_to_action,
            R.id.ad_play_btn
    };

    public NativeAdViewKeyHandler(V view) {
        super(view);
    }

    @Override
    public boolean requestFocus(KeyEvent e) {
        View current = getChildAt(currentIndex);
        boolean res;
        // Tries the remembered control first, else the first focusable control in array order. If
        // focus still fails and the ad view is focusable, the view itself takes focus.
        if (Views.isViewFocusable(current)) {
            res = super.requestFocus(current, e);
        } else {
            int childFocusAt = nextFocusable(0);
            current = getChildAt(childFocusAt);
            if (current != null) {
                currentIndex = childFocusAt;
                res = super.requestFocus(current, e);
            } else {
                res = false;
            }
        }

        if (!res && Views.isViewFocusable(getView())) {
            return Views.requestFocus(getView());
        }

        return res;
    }

    @Override
    public boolean isFocused() {

        // Only the listed controls are checked, not any other descendants.
        int count = mViewIds == null ? 0 : mViewIds.length;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child.isFocused()) {
                return true;
            }
        }

        return ((ViewGroup) getView()).isFocused();
    }

    @Override
    public boolean isFocusable() {

        int count = mViewIds == null ? 0 : mViewIds.length;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (Views.isViewFocusable(child)) {
                return true;
            }
        }

        return Views.isViewFocusable(getView());
    }

    public boolean canBack() {
        // True when the ad view itself holds focus or none of the listed controls does.
        return ((ViewGroup) getView()).isFocused() || getFocusChild(false) == -1;
    }

    @Override
    public boolean isFocusedIn(View view) {
        // Focus anywhere inside the ad view counts, not only on the listed controls.
        return Views.isFocusIn(getView(), view);
    }

    @Override
    protected View getNavigateView(KeyEvent e, View current) {

        View result = getNavigateViewInternal(e, current);

        if (result == null && !hasKeyHandlers(e)) {
            int next = nextFocusable(0);
            result = getChildAt(next);
            if (result == null) {
                result = Views.isVisible(getView()) ? getView() : null;
            }
        }

        return result;
    }

    private View getNavigateViewInternal(KeyEvent e, View current) {
        if (mViewIds == null || mViewIds.length == 0) {
            currentIndex = -1;
            return null;
        }

        // With focus on a descendant inside the ad, moves by the findNext map from the focused
        // control, or from the first focusable control if none is focused. With focus outside or
        // on the ad view itself, re-enters at the remembered or first focusable control.
        if (current != getView() && Views.isFocusIn(getView(), current)) {

            View child = getChildAt(getFocusChild(true));

            int find = findNext(child, e);
            // A map target that is absent or not focusable yields null rather than a search
            // onward.
            if (Views.isViewFocusable(getChildAt(find))) {
                currentIndex = find;
                return getChildAt(find);
            }
        } else {
            View child = getChildAt(currentIndex);
            if (Views.isViewFocusable(child)) {
                return child;
            }
            currentIndex = nextFocusable(0);
            return getChildAt(currentIndex);
        }

        return null;
    }

    private int getFocusChild(boolean nextWhenNoFocused) {
        int count = mViewIds.length;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child.isFocused()) {
                return i;
            }
        }

        return nextWhenNoFocused ? nextFocusable(0) : -1;
    }

    /**
     * Only mode 0 has a move map in findNext; any other value makes every move -1.
     */
    private int mode = 0;

    // Maps a direction key on the given ad control to the index of the next control, or -1
    private int findNext(View target, KeyEvent e) {
        // Example: DOWN from mute gives index(ad_call_to_action) = 2, and LEFT from call-to-action
        // gives index(ad_play_btn) = 3. Pairs not listed stay -1.
        int result = -1;
        if (target != null) {
            int viewId = target.getId();
            if (mode == 0) {
                if (EventKeys.isDown(e.getKeyCode())) {
                    if (viewId == R.id.ad_call_to_action) {
                        result = index(R.id.ad_play_btn);
                    } else if (viewId == R.id.ad_mute_btn || viewId == R.id.ad_skip_btn) {
                        result = index(R.id.ad_call_to_action);
                    }
                } else if (EventKeys.isUp(e.getKeyCode())) {
                    if (viewId == R.id.ad_call_to_action || viewId == R.id.ad_play_btn) {
                        result = index(R.id.ad_skip_btn);
                    }
                } else if (EventKeys.isLeft(e.getKeyCode())) {
                    if (viewId == R.id.ad_call_to_action) {
                        result = index(R.id.ad_play_btn);
                    } else if (viewId == R.id.ad_mute_btn) {
                        result = index(R.id.ad_skip_btn);
                    }
                } else if (EventKeys.isRight(e.getKeyCode())) {
                    if (viewId == R.id.ad_play_btn) {
                        result = index(R.id.ad_call_to_action);
                    } else if (viewId == R.id.ad_skip_btn) {
                        result = index(R.id.ad_mute_btn);
                    }
                }
            }
        }

        return result;
    }

    public int index(int viewId) {
        int count = mViewIds.length;
        for (int i = 0; i < count; i++) {
            if (mViewIds[i] == viewId) {
                return i;
            }
        }

        return -1;
    }

    private int nextFocusable(int startIndex) {
        // Negative starts are clamped to 0. Returns -1 when no listed control is focusable.
        int max = Math.max(0, startIndex);
        int count = mViewIds == null ? 0 : mViewIds.length;
        for (int i = max; i < count; i++) {
            View child = getChildAt(i);
            if (Views.isViewFocusable(child)) {
                return i;
            }
        }

        return -1;
    }

    @SuppressWarnings("unused")
    private int provFocusable(int startIndex) {
        int max = Math.min(startIndex, (mViewIds == null ? 0 : mViewIds.length) - 1);
        for (int i = max; i >= 0; i--) {
            View child = getChildAt(i);
            if (Views.isViewFocusable(child)) {
                return i;
            }
        }

        return -1;
    }

    public View getChildByViewId(int viewId) {
        return getView() == null ? null : ((ViewGroup) getView()).findViewById(viewId);
    }

    @Override
    public View getChildAt(int idx) {
        // Out-of-range indices, including -1 and -9, give null, so a failed search result can be
        // passed straight in.
        if (mViewIds == null || idx < 0 || idx >= mViewIds.length) {
            return null;
        }

        return getChildByViewId(mViewIds[idx]);
    }

    @Override
    public int getChildCount() {
        return mViewIds == null ? 0 : mViewIds.length;
    }

    @Override
    public int getCurrentFocusViewIndex(View current) {
        // Unlike the base handler, there is no remembered-index shortcut and no -9 marker; the
        // controls are scanned in array order.
        int count = mViewIds == null ? 0 : mViewIds.length;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (Views.isFocusIn(child, current)) {
                return i;
            }
        }

        return -1;
    }
}
