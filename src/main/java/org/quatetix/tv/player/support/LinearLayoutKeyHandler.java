/*
 * Key handler for a LinearLayout that, with no explicit orientation set, takes its stepping axis
 * from the layout's own horizontal or vertical orientation.
 */
package org.quatetix.tv.player.support;

import android.widget.LinearLayout;

public class LinearLayoutKeyHandler extends GroupViewKeyHandler<LinearLayout> {
    public LinearLayoutKeyHandler(LinearLayout view) {
        super(view);
    }

    @Override
    public boolean isHorizontalOrientation() {
        return super.isHorizontalOrientation() || getOrientation() == null && getView().getOrientation() == LinearLayout.HORIZONTAL;
    }

    @Override
    public boolean isVerticalOrientation() {
        return super.isVerticalOrientation() || getOrientation() == null && getView().getOrientation() == LinearLayout.VERTICAL;
    }
}
