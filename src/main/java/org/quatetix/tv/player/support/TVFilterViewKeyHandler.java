/*
 * Computes D-pad focus targets inside a TVFilterView. Left and right step to the nearest focusable
 * child by child index. Up and down jump using the head holders that TVFilterView looks up from
 * the focused holder's i. The chosen index is recorded through setCurrentIndex, and the child at
 * that index is returned.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.widget.TVFilterView;

public class TVFilterViewKeyHandler<V extends TVFilterView> extends GroupViewKeyHandler<V> {
    public TVFilterViewKeyHandler(V view) {
        super(view);
    }

    /**
     * Adds nothing; it only delegates to GroupViewKeyHandler.
     */
    @Override
    public boolean requestFocus(KeyEvent event) {
        return super.requestFocus(event);
    }

    @Override
    protected View getNavigateView(KeyEvent event, View focus) {
        // When the container itself has focus there is no child to navigate from.
        if (getView() == focus) {
            return null;
        }
        TVFilterView.ViewHolder holder = ((TVFilterView) getView()).getFocusHolder(focus);
        // Stays -1 when no holder matches the focus, the key is not a direction, or a required
        // head holder is missing; -1 is still passed to setCurrentIndex and getChildAt.
        int index = -1;

        if (holder != null) {
            int position = holder.index;
            if (EventKeys.isRight(event.getKeyCode())) {
                // The search starts one past the current position; for example, holder.index 4
                // starts the forward search at 5.
                index = Views.nextFocusableChildViewIn(position + 1, (ViewGroup) getView());
            } else if (EventKeys.isLeft(event.getKeyCode())) {
                index = Views.prevFocusableChildViewIn(position - 1, (ViewGroup) getView());
            } else if (EventKeys.isDown(event.getKeyCode())) {
                TVFilterView.ViewHolder head = ((TVFilterView) getView()).getCurrentHeadHolder(holder.i);
                TVFilterView.ViewHolder next = ((TVFilterView) getView()).getNextHeadHolder(holder.i);

                if (next != null && head != null) {
                    // Needs both the current and the next head holder, then searches backward from
                    // the next head's index.
                    index = Views.prevFocusableChildViewIn(next.index, (ViewGroup) getView());
                }
            } else if (EventKeys.isUp(event.getKeyCode())) {
                TVFilterView.ViewHolder head = ((TVFilterView) getView()).getCurrentHeadHolder(holder.i);
                TVFilterView.ViewHolder prev = ((TVFilterView) getView()).getPrevHeadHolder(holder.i);

                if (prev != null && head != null) {
                    // Needs both the current and the previous head holder, then searches backward
                    // from the previous head's index.
                    index = Views.prevFocusableChildViewIn(prev.index, (ViewGroup) getView());
                }
            }
        }

        return setCurrentIndex(index).getChildAt(index);
    }

}
