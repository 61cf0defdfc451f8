/*
 * Scrolls a ListView by one item height when a D-pad up or down move from an item would land on a
 * row that is missing or only partly on screen.
 */
package org.quatetix.tv.player.utils;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.elvishew.xlog.XLog;

public class ListScroller {

    private ListView container;

    public ListScroller(ListView container) {
        this.container = container;
    }

    /**
     * Returns true only when it scrolled; any key that passes the up-or-down filter but is not
     * down is handled as up.
     */
    public boolean onMoveIfNeed(View itemView, KeyEvent event) {
        if (itemView == null || !EventKeys.isDownOrUp(event)) return false;

        if (EventKeys.isDown(event.getKeyCode())) {
            return moveDown(itemView);
        }
        return moveUp(itemView);
    }

    /**
     * Relies on the item view's id holding its adapter position. Example: with 20 items, a focused
     * view that is the last child at position 12 has no next child, and 12 < 19 scrolls by its
     * height; at position 19 nothing scrolls and false is returned.
     */
    private boolean moveDown(View view) {
        int adapterPosition = view.getId();
        int listIndex = Views.getChildViewAt(view, container);

        XLog.d("MoveDown: count: %d / %d, position: %d, index: %d",
                container.getChildCount(), container.getAdapter().getCount(), adapterPosition, listIndex);

        // A negative index means the view was not found among this list's children, so nothing
        // scrolls.
        if (listIndex < 0) return false;
        View nextChildView = Views.getChildAt(listIndex + 1, container);
        if (nextChildView == null) {
            if (adapterPosition < container.getAdapter().getCount() - 1) {
                container.scrollListBy(view.getHeight());
                return true;
            }
        } else {
            if (!Views.isFullVisibleOnScreen(nextChildView)) {
                container.scrollListBy(view.getHeight());
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of moveDown that scrolls by the negative item height; the view at position 0 with no
     * row above it never scrolls.
     */
    private boolean moveUp(View view) {
        int adapterPosition = view.getId();
        int listIndex = Views.getChildViewAt(view, container);

        XLog.d("MoveUp count: %d / %d, position: %d, index: %d",
                container.getChildCount(), container.getAdapter().getCount(), adapterPosition, listIndex);

        if (listIndex < 0) return false;
        View prevChildView = Views.getChildAt(listIndex - 1, container);
        if (prevChildView == null) {
            if (adapterPosition > 0) {
                container.scrollListBy(-view.getHeight());
                return true;
            }
        } else {
            if (!Views.isFullVisibleOnScreen(prevChildView)) {
                container.scrollListBy(-view.getHeight());
                return true;
            }
        }

        return false;
    }
}
