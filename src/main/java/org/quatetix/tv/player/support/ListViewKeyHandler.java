/*
 * Adapts group focus handling to a ListView. Only UP and DOWN move between rows, LEFT and RIGHT
 * never move within the list, and a row is focused through its focusable descendant.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Views;

public class ListViewKeyHandler extends GroupViewKeyHandler<ListView> {

    public ListViewKeyHandler(ListView view) {
        super(view);
    }

    @Override
    public boolean requestFocus(KeyEvent e) {

        View current = getChildAt(currentIndex);
        // Unlike the base handler, the remembered row is used only if it is itself focusable, and
        // the selected item is never consulted.
        if (Views.isViewFocusable(current)) {
            return requestFocus(current, e);
        }

        int find = Views.nextFocusableViewAt(0, getView());
        setCurrentIndex(find);
        if (find >= 0) {
            return requestFocus(getChildAt(find), e);
        } else if (find == -9) {
            return Views.isViewFocusable(getView()) && requestFocus(getView(), e);
        }
        return false;
    }

    @Override
    protected View getNavigateView(KeyEvent e, View current) {
        if (EventKeys.isLeft(e.getKeyCode()) || EventKeys.isRight(e.getKeyCode())) {
            return null;
        }

        int find = getCurrentFocusViewIndex(current);

        if (EventKeys.isUp(e.getKeyCode())) {
            // If current is not inside the list, find starts at -1, so UP searches from -2 and
            // DOWN from 0.
            find--;
            find = Views.prevFocusableChildViewIn(find, getView());
        } else if (EventKeys.isDown(e.getKeyCode())) {
            find++;
            find = Views.nextFocusableChildViewIn(find, getView());
        }

        return Views.getDescendantFocusableView(setCurrentIndex(find).getChildAt(find), true);
    }
}
