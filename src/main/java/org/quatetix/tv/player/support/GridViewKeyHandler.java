/*
 * Passes GridView.getNumColumns, read on each key press, to
 * GroupViewKeyHandler.getGridNavigateView, which picks the target view from the focused child.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

public class GridViewKeyHandler extends GroupViewKeyHandler<GridView> {
    public GridViewKeyHandler(GridView gridView) {
        super(gridView);
    }

    @Override
    protected View getNavigateView(KeyEvent event, View focusView) {
        return super.getGridNavigateView(event, focusView, getView().getNumColumns());
    }
}
