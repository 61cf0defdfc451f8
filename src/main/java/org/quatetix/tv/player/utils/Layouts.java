/*
 * Builds LinearLayout parameters with a right margin, and fills a LinearLayout with one child per
 * string, adding that margin after every child except the one for the final item.
 */
package org.quatetix.tv.player.utils;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class Layouts {

    public static LinearLayout.LayoutParams createWithRightMargin(int width, int height, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, 0, rightMargin, 0);

        return layoutParams;
    }

    public static LinearLayout.LayoutParams createWithRightMargin(int rightMargin) {
        return createWithRightMargin(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin);
    }

    /**
     * Removes all existing children even when data is null or empty, which leaves the layout
     * empty. Ids count only the views the builder returned: for [a, b, c] with b skipped, a gets
     * id 0 and c gets id 1. The final data item gets a zero right margin so no gap trails the row.
     */
    public static void addChild(LinearLayout parentLayout, List<String> data, int rightMargin, ViewBuilder<String> viewBuilder) {
        if (parentLayout == null) return;

        parentLayout.removeAllViews();

        if (data == null || data.isEmpty()) return;

        LinearLayout.LayoutParams layoutParams = createWithRightMargin(rightMargin);

        for (int i = 0, index = 0, dataSize = data == null ? 0 : data.size(); i < dataSize; i++) {
            View childView = viewBuilder.create(i, data.get(i));
            if (childView == null) continue;

            childView.setId(index++);

            if (i < dataSize - 1) {
                parentLayout.addView(childView, layoutParams);
            } else {
                layoutParams = createWithRightMargin(0);
                parentLayout.addView(childView, layoutParams);
            }
        }
    }

    public interface ViewBuilder<D> {
        View create(int position, D data);
    }
}
