/*
 * Passes the GridLayout's column count, read afresh on each key, to
 * GroupViewKeyHandler.getGridNavigateView, which picks the target view from the focused child.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;

public class GridLayoutKeyHandler extends GroupViewKeyHandler<GridLayout> {
    public GridLayoutKeyHandler(GridLayout gridLayout) {
        super(gridLayout);
    }

    @Override
    protected View getNavigateView(KeyEvent event, View focusView) {
        return super.getGridNavigateView(event, focusView, getView().getColumnCount());
    }
}
