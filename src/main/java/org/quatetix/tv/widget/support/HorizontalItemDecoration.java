package org.quatetix.tv.widget.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a horizontal gap of spacePx between the rows of a vertical list: every row but the first
 * gets it above.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacePx;

    public HorizontalItemDecoration(int spacePx) {
        this.spacePx = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? spacePx : 0;
    }
}
