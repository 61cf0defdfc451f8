/*
 * Handles keys and focus for a single view, and links it to other KeyHandlers in each arrow
 * direction. onAction sends Enter and Back to their listeners and asks getNavigateView for a
 * target, which subclasses override to move inside a group. Otherwise it passes arrow keys to the
 * handlers linked for that direction; when there are several, it picks the one whose facing edge
 * is closest. Focus requests are posted to the view's queue, and the focus listener fires only if
 * the request succeeds. The fluent setters return this cast to the caller's type, and can link
 * handlers in both directions.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.Views;

public class DefaultKeyHandler<V extends View> implements KeyHandler<V> {
    private V view;
    private OnActionListener onEnterListener;
    private OnActionListener onBackListener;
    private OnActionListener onFocusListener;
    private OnFocusChangedListener onFocusChangedListener;
    /**
     * One list per direction, created by addHandler the first time that direction gets a link, and
     * null until then.
     */
    protected List<KeyHandler> leftHandlers;
    protected List<KeyHandler> rightHandlers;
    protected List<KeyHandler> upHandlers;
    protected List<KeyHandler> downHandlers;
    /**
     * Set by discardKeyUpEventOnce. It swallows the next event whose action is 1,
     * KeyEvent.ACTION_UP. Down events pass through and leave it set.
     */
    private boolean discardUpOnce;
    /**
     * True by default. With several handlers in one direction, the one closest by edge distance
     * wins, instead of the first usable one in the list.
     */
    private boolean nearest;
    /**
     * Stored by firstFocusSelected(); this class does not read it.
     */
    protected boolean firstFocusSelected;

    public DefaultKeyHandler(V view) {
        this.discardUpOnce = false;
        this.nearest = true;
        this.firstFocusSelected = false;
        this.view = view;
    }

    @Override
    public V getView() {
        return view;
    }

    @Override
    public int getCurrentFocusedAt() {
        // Gives 0 or -1 because there is only one view. Unlike isFocused, there is no null check
        // here.
        return view.isFocused() ? 0 : -1;
    }

    @Override
    public View getCurrentFocusedView() {
        return view.isFocused() ? view : null;
    }

    @Override
    public boolean isFocused() {
        return view != null && view.isFocused();
    }

    @Override
    public boolean isFocusable() {
        return Views.isViewFocusable(view);
    }

    @Override
    public boolean isFocusedIn(View view) {
        return Views.isFocusIn(this.view, view);
    }

    @Override
    public boolean requestFocus(final KeyEvent event) {
        // Checks View.isFocusable directly, not Views.isViewFocusable as isFocusable() does.
        return view.isFocusable() && requestFocus(view, event);
    }

    public boolean isNearest() {
        return nearest;
    }

    /**
     * Returns the result of View.post, which tells whether the task was queued, not whether focus
     * moved. The task is always posted on this handler's own view, even when the target is a
     * different view, such as a child.
     */
    protected boolean requestFocus(final View view, final KeyEvent event) {
        return this.view.post(() -> {
            if (Views.requestFocus(view)) {
                doFocusEvent(view, event);
            }
        });
    }

    @Override
    public boolean requestReset(KeyEvent event, boolean requestFocus) {
        if (requestFocus) {
            return requestFocus(getView(), event);
        }
        return true;
    }

    @Override
    public boolean discardKeyUpEventOnce() {
        discardUpOnce = true;
        return true;
    }

    @Override
    public boolean onAction(int keyCode, KeyEvent event, View focusView) {
        // Checked first, so a key-up that is swallowed never reaches Enter, Back or navigation.
        if (discardUpOnce && 1 == event.getAction()) {
            discardUpOnce = false;
            return true;
        }
        // Enter and Back run on both down and up actions. They count as handled only when a
        // listener is set.
        if (EventKeys.isEnter(keyCode)) {
            return doEnterEvent(event, focusView);
        }
        if (EventKeys.isBack(keyCode)) {
            return doBackEvent(event);
        } else {
            // In this base class, keys that EventKeys.isNav rejects give the handler's own view as
            // target, so focus is requested on it. Navigation keys give null and go to navigate().
            View navigateView = getNavigateView(event, focusView);
            if (navigateView != null) {
                return requestFocus(navigateView, event);
            }
            return navigate(keyCode, event, focusView);
        }
    }

    /**
     * With no focused view, the first linked handler that is focusable gets focus, with no
     * visibility check. Returns false, leaving the key unhandled, when the direction has no
     * handlers or none qualifies.
     */
    protected boolean navigate(int keyCode, KeyEvent event, View focusView) {
        List<KeyHandler> handlers = getHandlers(keyCode);
        int len = handlers == null ? 0 : handlers.size();
        if (len > 0) {
            if (focusView == null) {
                for (int index = 0; index < len; index++) {
                    KeyHandler handler = handlers.get(index);
                    if (handler != null && handler.isFocusable()) {
                        return handler.requestFocus(event);
                    }
                }
            } else {
                if (nearest) {
                    // A single handler is taken as it is, without working out distance. If it
                    // fails hasRequestFocusFor, there is nothing else to fall back on.
                    KeyHandler nearestHandler = len == 1 ?
                            handlers.get(0) : getNearestHandler(keyCode, handlers, focusView);
                    if (hasRequestFocusFor(nearestHandler)) {
                        return nearestHandler.requestFocus(event);
                    }
                } else {
                    for (int index = 0; index < len; index++) {
                        KeyHandler handler = handlers.get(index);
                        if (hasRequestFocusFor(handler)) {
                            return handler.requestFocus(event);
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean hasRequestFocusFor(KeyHandler handler) {
        return handler != null
                && handler.getView() != null
                && handler.isFocusable()
                && Views.isVisible(handler.getView());
    }

    /*
     * get the nearest KeyHandler for focusView
     * Compares the facing edge points of two views
     */
    private KeyHandler getNearestHandler(int keyCode, List<KeyHandler> handlers, View focusView) {
        // Example: moving right from a view at x=100 that is 50 wide puts the source point at
        // x=150. A target at x=200 keeps its left edge, so dx is -50. The other axis uses the
        // top-left corners of both views.
        int[] sourceXY = new int[2];
        int[] targetXY = new int[2];
        focusView.getLocationInWindow(sourceXY);
        fixXY(focusView, true, keyCode, sourceXY);
        int len = handlers == null ? 0 : handlers.size();
        KeyHandler nearestHandler = null;
        double distance_old = Double.MAX_VALUE;
        for (int index = 0; index < len; index++) {
            KeyHandler handler = handlers.get(index);
            if (hasRequestFocusFor(handler)) {
                if (handler.getView() != null) {
                    handler.getView().getLocationInWindow(targetXY);
                    fixXY(handler.getView(), false, keyCode, targetXY);
                    int _x = sourceXY[0] - targetXY[0];
                    int _y = sourceXY[1] - targetXY[1];
                    double currentDistance = Math.sqrt(_x * _x + _y * _y);
                    // Using <= makes ties go to the handler that comes later in the list.
                    if (currentDistance <= distance_old) {
                        nearestHandler = handler;
                        distance_old = currentDistance;
                    }
                }
            }
        }
        return nearestHandler;
    }

    /*
     * Moves the point to the edge that faces the navigation direction
     */
    private void fixXY(View view, boolean source, int keyCode, int[] xy) {
        // Moves a single coordinate. The source point goes to the edge it is leaving, and the
        // target point goes to the edge that faces back toward the source.
        if (EventKeys.isLeft(keyCode)) {
            if (!source) {
                // Moving left, the target's right edge is used, while the source keeps its left
                // edge.
                xy[0] += view.getWidth();
            }
        } else if (EventKeys.isRight(keyCode)) {
            if (source) {
                xy[0] += view.getWidth();
            }
        } else if (EventKeys.isUp(keyCode)) {
            if (!source) {
                // Moving up, the target's bottom edge is used, while the source keeps its top
                // edge.
                xy[1] += view.getHeight();
            }
        } else if (EventKeys.isDown(keyCode)) {
            if (source) {
                xy[1] += view.getHeight();
            }
        }
    }

    protected boolean doEnterEvent(KeyEvent event, View focusView) {
        if (onEnterListener != null) {
            onEnterListener.onAction(focusView, event, this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the currently focused view, which is null when this handler's view does not have
     * focus.
     */
    protected boolean doBackEvent(KeyEvent event) {
        if (onBackListener != null) {
            onBackListener.onAction(getCurrentFocusedView(), event, this);
            return true;
        } else {
            return false;
        }
    }

    protected boolean doFocusEvent(View focusView, KeyEvent event) {
        if (onFocusListener != null) {
            onFocusListener.onAction(focusView, event, this);
            return true;
        } else {
            return false;
        }
    }

    protected View getNavigateView(KeyEvent event, View focusView) {
        // Navigation keys give null so that navigate() handles them; other keys give the handler's
        // own view.
        return EventKeys.isNav(event.getKeyCode()) ? null : view;
    }

    public final boolean hasLeftHandlers() {
        return leftHandlers != null && !leftHandlers.isEmpty();
    }

    public final boolean hasRightHandlers() {
        return rightHandlers != null && !rightHandlers.isEmpty();
    }

    public final boolean hasUpHandlers() {
        return upHandlers != null && !upHandlers.isEmpty();
    }

    public final boolean hasDownHandlers() {
        return downHandlers != null && !downHandlers.isEmpty();
    }

    /**
     * Returns false for a null event or a key that is not an arrow.
     */
    public final boolean hasKeyHandlers(KeyEvent event) {
        if (event != null) {
            if (EventKeys.isDown(event.getKeyCode())) {
                return hasDownHandlers();
            }
            if (EventKeys.isUp(event.getKeyCode())) {
                return hasUpHandlers();
            }
            if (EventKeys.isLeft(event.getKeyCode())) {
                return hasLeftHandlers();
            }
            if (EventKeys.isRight(event.getKeyCode())) {
                return hasRightHandlers();
            }
        }
        return false;
    }

    @Override
    public OnFocusChangedListener getOnFocusChangedListener() {
        return onFocusChangedListener;
    }

    private List<KeyHandler> getHandlers(int keyCode) {
        if (EventKeys.isLeft(keyCode)) {
            return leftHandlers;
        }
        if (EventKeys.isRight(keyCode)) {
            return rightHandlers;
        }
        if (EventKeys.isUp(keyCode)) {
            return upHandlers;
        }
        if (EventKeys.isDown(keyCode)) {
            return downHandlers;
        }
        return null;
    }

    /**
     * Adds the handlers in order, skipping nulls and keeping duplicates. The list is returned
     * because a new one is made when the field was null, and the caller must assign it back.
     */
    private List<KeyHandler> addHandler(List<KeyHandler> handlers, KeyHandler[] keyHandlers) {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }
        int length = keyHandlers == null ? 0 : keyHandlers.length;
        for (int index = 0; index < length; index++) {
            KeyHandler handler = keyHandlers[index];
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H firstFocusSelected(boolean selected) {
        this.firstFocusSelected = selected;
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H nearest(boolean nearest) {
        this.nearest = nearest;
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H left(boolean mutual, KeyHandler... handlers) {
        this.leftHandlers = addHandler(leftHandlers, handlers);
        // Each linked handler adds a link back with mutual set to false, so the links do not
        // recurse. For example, a.left(true, b) also puts a in b's right list.
        if (mutual && handlers.length > 0) {
            for (KeyHandler handler : handlers) {
                if (handler != null) {
                    handler.right(false, this);
                }
            }
        }
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H right(boolean mutual, KeyHandler... handlers) {
        this.rightHandlers = addHandler(rightHandlers, handlers);
        // Mirrors left: each handler links back through left(false, this).
        if (mutual && handlers.length > 0) {
            for (KeyHandler handler : handlers) {
                if (handler != null) {
                    handler.left(false, this);
                }
            }
        }
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H up(boolean mutual, KeyHandler... handlers) {
        this.upHandlers = addHandler(upHandlers, handlers);
        // Mirrors left: each handler links back through down(false, this).
        if (mutual && handlers.length > 0) {
            for (KeyHandler handler : handlers) {
                if (handler != null) {
                    handler.down(false, this);
                }
            }
        }
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H down(boolean mutual, KeyHandler... handlers) {
        this.downHandlers = addHandler(downHandlers, handlers);
        // Mirrors left: each handler links back through up(false, this).
        if (mutual && handlers.length > 0) {
            for (KeyHandler handler : handlers) {
                if (handler != null) {
                    handler.up(false, this);
                }
            }
        }
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H onEnter(OnActionListener listener) {
        this.onEnterListener = listener;
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H onBack(OnActionListener listener) {
        this.onBackListener = listener;
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H onFocus(OnActionListener listener) {
        this.onFocusListener = listener;
        return (H) this;
    }

    @Override
    public <V extends View, H extends KeyHandler<?>> H onFocusChanged(OnFocusChangedListener listener) {
        this.onFocusChangedListener = listener;
        return (H) this;
    }
}
