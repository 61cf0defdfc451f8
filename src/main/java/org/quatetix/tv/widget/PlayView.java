/*
 * A plain FrameLayout with no behavior of its own; each constructor only forwards to the parent,
 * with 0 passed for any style attribute or style resource not given.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayView extends FrameLayout {

    public PlayView(Context context) {
        this(context, null);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs, 0);
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
