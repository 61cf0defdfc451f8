/*
 * Routes D-pad key events and focus changes to a registry of view key handlers. Handlers are
 * created by view type and kept in one list in insertion order. Every lookup scans that list and
 * takes the first match, either by view identity or by which handler reports focus inside a given
 * root view. A key event goes to the focused handler, or to the default selector when none is
 * focused, then to the last-action interceptor and finally to the default back callback; each
 * stage runs only if the earlier ones left the event unconsumed. When built with a
 * ViewTreeObserver, global focus changes become enter, move and leave notifications on the
 * handlers' listeners.
 */
package org.quatetix.tv.player.utils;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.support.DefaultKeyHandler;
import org.quatetix.tv.player.support.GridLayoutKeyHandler;
import org.quatetix.tv.player.support.GridViewKeyHandler;
import org.quatetix.tv.player.support.GroupViewKeyHandler;
import org.quatetix.tv.player.support.LinearLayoutCompatKeyHandler;
import org.quatetix.tv.player.support.LinearLayoutKeyHandler;
import org.quatetix.tv.player.support.ListViewKeyHandler;
import org.quatetix.tv.player.support.RecyclerViewKeyHandler;
import org.quatetix.tv.player.support.TVFilterViewKeyHandler;
import org.quatetix.tv.player.support.TextViewKeyHandler;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.TVFilterView;

public class KeyNavigator {

    /**
     * Insertion order decides which handler wins when more than one matches a lookup.
     */
    private List<KeyHandler> handlerList = new ArrayList<>();

    private DefaultHandlerSelector defaultHandlerSelector;
    private ActionInterceptor lastActionInterceptor;
    private ViewTreeObserver viewTreeObserver;
    private Runnable defaultBackCallback;
    private View lastFocusedView;

    public KeyNavigator() {
    }

    /**
     * The focus listener is registered only here; without an observer, this class never calls any
     * OnFocusChangedListener.
     */
    public KeyNavigator(ViewTreeObserver observer) {
        this.viewTreeObserver = observer;

        if (this.viewTreeObserver != null) {
            this.viewTreeObserver.addOnGlobalFocusChangeListener((oldFocus, newFocus) -> dispatchFocusChange(oldFocus, newFocus));
        }
    }

    /**
     * Appends without checking whether the view already has a handler; null is ignored and
     * returned as is.
     */
    public <V extends View, H extends KeyHandler<?>> H add(H keyHandler) {
        if (keyHandler != null) {
            handlerList.add(keyHandler);
        }
        return keyHandler;
    }

    /**
     * Picks the handler with instanceof checks, and the first match wins. Any TextView subclass
     * therefore gets TextViewKeyHandler, the list and layout types are tested before the catch-all
     * ViewGroup, and a plain View gets DefaultKeyHandler. The new handler is always registered; if
     * the view already had one, lookups keep returning the older handler.
     */
    @SuppressWarnings("unchecked")
    public <V extends View, H extends KeyHandler<?>> H createHandle(V view) {
        if (view instanceof TextView) {
            return add((H) new TextViewKeyHandler((TextView) view));
        }

        if (view instanceof TVFilterView) {
            return add((H) new TVFilterViewKeyHandler((TVFilterView) view));
        }

        if (view instanceof ListView) {
            return add ((H) new ListViewKeyHandler((ListView) view));
        }

        if (view instanceof GridView) {
            return add((H) new GridViewKeyHandler((GridView) view));
        }

        if (view instanceof GridLayout) {
            return add((H) new GridLayoutKeyHandler((GridLayout) view));
        }

        if (view instanceof LinearLayout) {
            return add((H) new LinearLayoutKeyHandler((LinearLayout) view));
        }

        if (view instanceof LinearLayoutCompat) {
            return add((H) new LinearLayoutCompatKeyHandler((LinearLayoutCompat) view));
        }

        if (view instanceof RecyclerView) {
            return add((H) new RecyclerViewKeyHandler((RecyclerView) view));
        }

        if (view instanceof ViewGroup) {
            return add((H) new GroupViewKeyHandler<>((ViewGroup) view));
        }

        // null fails every instanceof check above, so this is the only place a null view is
        // reported.
        if (view == null) {
            throw new IllegalArgumentException("Failed to create handle: view is null");
        }

        return add((H) new DefaultKeyHandler<>(view));
    }

    /**
     * Reuses an existing handler, so repeated calls for the same view register no duplicates; with
     * autoCreate false, an unregistered view yields null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View, H extends KeyHandler<?>> H handle(V view, boolean autoCreate) {
        KeyHandler handler = getViewKeyHandler(view);
        if (handler != null) return (H) handler;

        return autoCreate ? createHandle(view) : null;
    }

    /**
     * Unlike createHandle, a null view returns null instead of throwing.
     */
    public <V extends View, H extends KeyHandler<?>> H handle(V view) {
        return view == null ? null : handle(view, true);
    }

    /**
     * Matches by reference on the handler's view, so an equal but distinct view object is not
     * found.
     */
    @SuppressWarnings("unchecked")
    public <V extends View, H extends KeyHandler<?>> H getViewKeyHandler(V view) {
        if (view != null) {
            for (int i = 0, size = handlerList.size(); i < size; i++) {
                KeyHandler handler = handlerList.get(i);
                if (handler.getView() == view) {
                    return (H) handler;
                }
            }
        }
        return null;
    }

    public void setDefaultHandlerSelector(DefaultHandlerSelector selector) {
        this.defaultHandlerSelector = selector;
    }

    public void setDefaultBack(Runnable defaultBack) {
        defaultBackCallback = defaultBack;
    }

    public void setLastActionInterceptor(ActionInterceptor interceptor) {
        this.lastActionInterceptor = interceptor;
    }

    public void setLastFocusedView(View lastFocusedView) {
        this.lastFocusedView = lastFocusedView;
    }

    /**
     * Asks each handler in order whether focus lies inside rootView; a null root yields null,
     * which callers treat as no focused handler.
     */
    private KeyHandler getFocusedHandler(View rootView) {
        if (rootView != null) {
            for (int i = 0, size = handlerList.size(); i < size; i++) {
                KeyHandler handler = handlerList.get(i);
                if (handler.isFocusedIn(rootView)) {
                    return handler;
                }
            }
        }
        return null;
    }

    /**
     * This and the next two helpers return false both when the view has no registered handler and
     * when the handler itself reports false.
     */
    public boolean getViewHandlerAndRequestFocus(View view, KeyEvent event) {
        KeyHandler handler = getViewKeyHandler(view);
        return handler != null && handler.requestFocus(event);
    }

    public boolean getViewHandlerAndRequestReset(View view, KeyEvent event, boolean firstFocused) {
        KeyHandler handler = getViewKeyHandler(view);
        return handler != null && handler.requestReset(event, firstFocused);
    }

    public boolean getViewHandlerAndDiscardKeyUpEventOnce(View view) {
        KeyHandler handler = getViewKeyHandler(view);
        return handler != null && handler.discardKeyUpEventOnce();
    }

    /**
     * If no handler holds focus inside rootView, focus is offered to the handler chosen by the
     * default selector instead.
     */
    public boolean requestFocus(View rootView, KeyEvent event) {
        KeyHandler handler = getFocusedHandler(rootView);
        return handler == null ? requestDefaultFocus(event) : handler.requestFocus(event);
    }

    /**
     * One-shot: the stored view is cleared after the attempt, whether or not it took focus.
     */
    public boolean resumeLastFocusedView() {
        if (lastFocusedView != null) {
            boolean result = Views.requestFocus(lastFocusedView);
            lastFocusedView = null;
            return result;
        }
        return false;
    }

    /**
     * Returns false when no selector is set or the selector returns no handler for this event.
     */
    private boolean requestDefaultFocus(KeyEvent event) {
        if (defaultHandlerSelector != null) {
            KeyHandler defaultKeyHandler = defaultHandlerSelector.onKey(event);
            if (defaultKeyHandler != null) {
                return defaultKeyHandler.requestFocus(event);
            }
        }
        return false;
    }

    /**
     * linkedView is both the root used to find the focused handler and the from-view passed to
     * onAction.
     */
    public boolean dispatchKeyEvent(KeyEvent event, View linkedView) {
        View rootView = linkedView;

        KeyHandler handler = getFocusedHandler(rootView);

        boolean result;
        if (handler == null) {
            result = requestDefaultFocus(event);
        } else {
            result = handler.onAction(event.getKeyCode(), event, linkedView);
        }

        // 启用拦截器
        if (!result && lastActionInterceptor != null) {
            result = lastActionInterceptor.onKey(event);
        }

        // Runs only for back keys that no earlier stage consumed, and reports the event as handled
        // once the callback has run.
        if (!result && defaultBackCallback != null && EventKeys.isBack(event.getKeyCode())) {
            Trys.run(defaultBackCallback);
            result = true;
        }

        return result;
    }

    /**
     * Each handler is found by asking which one holds focus within the given view. Moving between
     * two items of the same list gives that handler 0 once. Moving from list A to list B gives A
     * -1 and B 1. Arriving from a view no handler owns gives only the new handler 1.
     */
    private void dispatchFocusChange(View oldFocus, View newFocus) {
        try {
            KeyHandler oldKeyHandler = getFocusedHandler(oldFocus);
            KeyHandler newKeyHandler = getFocusedHandler(newFocus);

            if (oldKeyHandler != null) {
                KeyHandler.OnFocusChangedListener listener = oldKeyHandler.getOnFocusChangedListener();
                if (listener != null) listener.onChanged(oldKeyHandler == newKeyHandler ? 0 : -1, oldFocus, newFocus);
            }

            if (newKeyHandler != null && newKeyHandler != oldKeyHandler) {
                KeyHandler.OnFocusChangedListener listener = newKeyHandler.getOnFocusChangedListener();
                if (listener != null) listener.onChanged(1, oldFocus, newFocus);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("【KeyNav】 dispatchFocusChange: " + e.getMessage(), e);
        }
    }

    public interface DefaultHandlerSelector {
        KeyHandler onKey(KeyEvent event);
    }

    public interface ActionInterceptor {
        boolean onKey(KeyEvent event);
    }
}
