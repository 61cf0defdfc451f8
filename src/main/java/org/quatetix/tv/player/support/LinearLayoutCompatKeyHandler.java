/*
 * Key handler for a LinearLayoutCompat whose stepping axis falls back to the layout's own
 * orientation when none was set explicitly. A horizontal layout then steps with LEFT/RIGHT and a
 * vertical one with UP/DOWN.
 */
package org.quatetix.tv.player.support;

import androidx.appcompat.widget.LinearLayoutCompat;

public class LinearLayoutCompatKeyHandler extends GroupViewKeyHandler<LinearLayoutCompat> {

    public LinearLayoutCompatKeyHandler(LinearLayoutCompat view) {
        super(view);
    }

    @Override
    public boolean isHorizontalOrientation() {
        return super.isHorizontalOrientation() || (getOrientation() == null && getView().getOrientation() == LinearLayoutCompat.HORIZONTAL);
    }

    @Override
    public boolean isVerticalOrientation() {
        return super.isVerticalOrientation() || (getOrientation() == null && getView().getOrientation() == LinearLayoutCompat.VERTICAL);
    }
}
