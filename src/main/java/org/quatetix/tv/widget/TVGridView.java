/*
 * Extends GridView so that each child is sized to a computed cell. The cell width splits the
 * padded width across the columns after removing the gaps, and the cell height follows from an
 * aspect ratio. A layout callback registered in init calls resize when the measured width changes.
 * resize caches the grid size, computes the cell and pushes it into each current child's layout
 * params and into the optional RequestResizer. The cached height and cell height then tell how
 * many rows and items fit fully.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Trys;

public class TVGridView extends GridView {
    /**
     * Both spacings are captured once in init from GridView's own values, so later spacing changes
     * on the GridView are not seen by resize or getMaxFullVisibleRows.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private float aspectRatio;
    private RequestResizer requestResizer;
    /**
     * This width-to-height ratio is used when the aspectRatio attribute is 0 or negative: a 290 px
     * cell becomes (int) (290 / (5/7)) = 406 px tall.
     */
    private final float DEFAULT_ASPECT_RATIO = 5f / 7;
    /**
     * Width and height recorded by the last resize; the layout callback compares the width against
     * this to skip recomputing when it has not changed.
     */
    private int cacheGridWidth = 0;
    private int cacheGridHeight = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;

    public TVGridView(Context context) {
        super(context, null);
    }

    public TVGridView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TVGridView(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public TVGridView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        init(context, attr, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        Trys.run(() -> {
            horizontalSpacing = getRequestedHorizontalSpacing();
            verticalSpacing = getVerticalSpacing();

            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TVGridView, defStyleAttr, defStyleRes);
            aspectRatio = a.getFloat(R.styleable.TVGridView_aspectRatio, 0f);
            a.recycle();

            Views.onGlobalLayoutWhileAttached(this, () -> {
                if (getWidth() != cacheGridWidth) {
                    resize();
                }
            });
        });
    }

    public void resize() {
        this.cacheGridWidth = getWidth() > 0 ? getWidth() : 0;
        this.cacheGridHeight = getHeight() > 0 ? getHeight() : 0;
        if (cacheGridWidth > 0) {
            if (getNumColumns() > 0) {
                // For example, width 1920, padding 40 + 40, spacing 20 and six columns give (1920
                // − 80 − 100) / 6 = 290; integer division drops any remainder.
                this.cellWidth = (cacheGridWidth - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (getNumColumns() - 1)) / getNumColumns();
                this.cellHeight = (int) (cellWidth / (aspectRatio <= 0 ? DEFAULT_ASPECT_RATIO : aspectRatio));

                onSizeChanged();

            } else {
                // With no positive column count this falls back to GridView's column width.
                // Without a positive ratio the height stays 0, which makes requestResize skip
                // every child.
                if (getColumnWidth() > 0) {
                    this.cellWidth = getColumnWidth();
                    this.cellHeight = aspectRatio > 0 ? (int) (cellWidth / aspectRatio) : 0;
                    onSizeChanged();
                }
            }

        }
    }

    private void onSizeChanged() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            requestResize(getChildAt(i));
        }
    }

    public void requestResize(View view) {
        try {
            // Both dimensions must be positive, so nothing changes before the first resize that
            // produces a full cell.
            if (view == null || cellWidth <= 0 || cellHeight <= 0) {
                return;
            }

            // A child without layout params throws here; the exception is caught below and only
            // printed.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            view.setLayoutParams(layoutParams);

            if (requestResizer != null) {
                requestResizer.setSize(cellWidth, cellHeight, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting a non-null resizer immediately reapplies the current cell size to the children
     * already attached.
     */
    public void setRequestResizer(RequestResizer requestResizer) {
        this.requestResizer = requestResizer;
        if (requestResizer != null) {
            onSizeChanged();
        }
    }

    /**
     * This needs a positive column count; with six columns, position 13 is in row 2.
     */
    public int getPositionAtRow(int position) {
        return position / getNumColumns();
    }

    public int getMaxFullVisibleRows() {
        // cell size is unknown until the first layout pass
        if (cellHeight <= 0) {
            return 0;
        }
        int availableHeight = cacheGridHeight - getPaddingTop() - getPaddingBottom();
        int maxRows = availableHeight / cellHeight;
        int spacingHeight = 0;
        // Starts from the rows that fit when gaps are ignored and drops one row at a time until
        // cells plus gaps fit. With 1000 px available, 300 px cells and 60 px spacing, 3 rows need
        // 1020 px, so the result is 2.
        for (int i = maxRows; i > 0; i--) {
            spacingHeight = maxRows * cellHeight + ((maxRows - 1) * verticalSpacing);
            if (spacingHeight <= availableHeight) {
                return maxRows;
            } else {
                maxRows = maxRows - 1;
            }
        }
        return maxRows;
    }

    public int getMaxFullVisibleItems() {
        int maxRows = getMaxFullVisibleRows();
        // A negative row count, possible when padding exceeds the cached height, yields 0 items.
        if (maxRows >= 0) {
            return getNumColumns() * maxRows;
        } else {
            return 0;
        }
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public interface RequestResizer {
        void setSize(int width, int height, View view);
    }
}
