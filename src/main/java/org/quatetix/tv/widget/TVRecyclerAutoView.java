/*
 * A RecyclerView that lays its items out in equal cells across a set number of columns, sized from
 * the padded width and an optional width-to-height ratio. Style attributes supply the ratio, the
 * spacings and the column count. A SpaceItemDecoration added in init sizes and positions each
 * child while offsets are calculated. A layout callback calls resize when the width differs from
 * the cached one; resize stores the size, recomputes the cell and notifies the adapter so the
 * items lay out again. The column and ratio setters recompute the cell at once, and getPageSize
 * reports how many items fit fully.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Trys;

public class TVRecyclerAutoView extends RecyclerView {
    private static final String TAG = "【TVRecyclerAuto】";

    /**
     * A value of 0 means no ratio, and calcHeight then returns 0.
     */
    private float aspectRatioWH = 0f;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int numColumns;

    /**
     * Last width and height stored by resize. calcWidth depends on the cached width, and the
     * available-size helpers fall back to these values when the view reports zero.
     */
    private int gridFullWidth = 0;
    private int gridFullHeight = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;

    public TVRecyclerAutoView(Context context) {
        super(context, null);
    }

    public TVRecyclerAutoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TVRecyclerAutoView(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public TVRecyclerAutoView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr);
        init(context, attr, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        Trys.run(() -> {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TVRecyclerAutoView, defStyleAttr, defStyleRes);
            aspectRatioWH = a.getFloat(R.styleable.TVRecyclerAutoView_aspectWHRatio, 0);
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.TVRecyclerAutoView_horizontalSpace, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.TVRecyclerAutoView_verticalSpace, 0);
            numColumns = a.getInt(R.styleable.TVRecyclerAutoView_numColumns, 0);
            // The decoration reads this view's fields on every offset pass, so changes to the cell
            // size or column count take effect on the next layout.
            addItemDecoration(new SpaceItemDecoration());
            a.recycle();

            // resize reruns only when the width differs from the cached one, so layout passes that
            // keep the width don't notify the adapter.
            Views.onGlobalLayoutWhileAttached(this, () -> {
                if (getWidth() != gridFullWidth) {
                    resize();
                }
            });
        });
    }

    /**
     * Uses the cached width, not getWidth(), so it returns 0 until resize has stored a width. The
     * formula matches the grid view, for example (1920 − 80 − 100) / 6 = 290.
     */
    private int calcWidth() {
        return gridFullWidth > 0
                ? (gridFullWidth - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (getNumColumns() - 1)) / getNumColumns()
                : 0;
    }

    private int calcHeight() {
        // Reads cellWidth, so every caller runs calcWidth first. With a ratio of 0.75, a 290 px
        // cell is (int) (290 / 0.75) = 386 px tall.
        return aspectRatioWH > 0 && gridFullWidth > 0 ? (int) (cellWidth / aspectRatioWH) : 0;
    }

    private void resize() {
        this.gridFullWidth = getWidth() > 0 ? getWidth() : 0;
        this.gridFullHeight = getHeight() > 0 ? getHeight() : 0;

        XLog.d("%s resize: full: %dw x %dh, columns: %d, padding: (l: %d, r: %d, t: %d, b: %d), hSpacing: %d, vSpacing: %d, ratioWH: %.2f",
                TAG,
                gridFullWidth, gridFullHeight, getNumColumns(),
                getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom(), horizontalSpacing, verticalSpacing,
                aspectRatioWH);

        // Without a width or columns, the cell keeps its previous values and the adapter is not
        // notified.
        if (gridFullWidth <= 0 || getNumColumns() <= 0) {
            return;
        }

        cellWidth = calcWidth();
        cellHeight = calcHeight();
        // calcW is used only in the log below, where it shows the cells plus gaps next to the full
        // width.
        int calcW = cellWidth * numColumns + horizontalSpacing * (numColumns - 1);

        XLog.d("%s resize: cell: %dw x %dh, aspectRatio: %.2f, calc: %dw", TAG, cellWidth, cellHeight, aspectRatioWH, calcW);

        // Rebinding all items makes the decoration run again and apply the new cell size to each
        // child.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Columns are set before the ratio so that the final cellWidth and cellHeight use both new
     * values; the repeated calculation at the end leaves them unchanged.
     */
    public void resetAspectRatioWHAndNumColumns(float aspectRatioWH, int numColumns) {
        setNumColumns(numColumns);
        setAspectRatioWH(aspectRatioWH);

        cellWidth = calcWidth();
        cellHeight = calcHeight();
    }

    /**
     * Counts the items in the rows that fit fully. With 960 px available, 406 px cells and 20 px
     * spacing, 2 rows need 832 px, giving 12 items with six columns. The result is 0 until a cell
     * height is known.
     */
    public int getPageSize() {
        if (cellHeight > 0) {
            int availableHeight = getGridAvailableHeight();
            int rowCount = availableHeight / cellHeight;
            for (int i = rowCount; i > 0; i--) {
                int pageHeight = cellHeight * i + (verticalSpacing * (i - 1));
                if (pageHeight <= availableHeight) {
                    return i * numColumns;
                }
            }
        }
        return 0;
    }

    /**
     * The cast needs a LinearLayoutManager or a subclass of it, such as GridLayoutManager.
     */
    public int getFirstCompletelyVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    public int getLastCompletelyVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
    }

    private int getGridAvailableWidth() {
        // Falls back to the width cached by resize when the view currently reports no width.
        int sizeW = getWidth() > 0 ? getWidth() : gridFullWidth;
        return sizeW > 0 ? (sizeW - getPaddingLeft() - getPaddingRight()) : 0;
    }

    private int getGridAvailableHeight() {
        int sizeH = getHeight() > 0 ? getHeight() : gridFullHeight;
        return sizeH > 0 ? (sizeH - getPaddingTop() - getPaddingBottom()) : 0;
    }

    public float getAspectRatioWH() {
        return this.aspectRatioWH;
    }

    public void setAspectRatioWH(float ratioWH) {
        this.aspectRatioWH = ratioWH;

        cellWidth = calcWidth();
        cellHeight = calcHeight();
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;

        cellWidth = calcWidth();
        cellHeight = calcHeight();

        if (getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) getLayoutManager();
            gridManager.setSpanCount(numColumns);
        }
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * The cell is not recomputed here; the new gap enters the cell width on the next resize,
     * setNumColumns or setAspectRatioWH.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * The decoration's bottom offset and getPageSize read this value directly, with no cell
     * recalculation.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Sizes each child to the cell and spreads the cells across the padded width by giving each
     * span slot left and right offsets. It needs a positive column count.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int viewIndex = Views.getChildViewAt(view, parent);
            // The child's column, taken from the index that Views.getChildViewAt returns.
            int itemIndex = viewIndex % numColumns;
            // Width of each span slot, for example 1840 / 6 = 306.67, leaving 16.67 px of slack
            // beyond a 290 px cell.
            float itemWidth = 1f * getGridAvailableWidth() / numColumns;
            float verticalLeftSpace = cellWidth;
            float horizontalLeftSpace = itemWidth - verticalLeftSpace;

            // Gap that spreads the cells over the padded width, e.g. (1840 − 6 × 290) / 5 = 20. With
            // one column this divides by zero, but that column takes the last-column branch and
            // never uses it.
            float horizontalSpace = (getGridAvailableWidth() - numColumns * cellWidth * 1f) / (numColumns - 1);

            // Left + right always equals the slot slack (itemWidth − cellWidth), so each slot
            // keeps its width. Earlier columns start at i × (cellWidth + horizontalSpace): with
            // 290 px cells and a 20 px gap, column 1 starts at 310. Right offsets can be negative.
            // The last column sits flush right.
            if (itemIndex == numColumns - 1) {
                outRect.left = Math.round(horizontalLeftSpace);
                outRect.right = 0;
            } else {
                // Column 1 with those numbers gets left round(20 − 16.67) = 3 and right
                // round(33.33 − 20) = 13.
                outRect.left = Math.round(itemIndex * horizontalSpace - itemIndex * horizontalLeftSpace);
                outRect.right = Math.round((itemIndex + 1) * horizontalLeftSpace - itemIndex * horizontalSpace);
            }

            // Each row, the last one included, gets the vertical gap below it.
            outRect.bottom = verticalSpacing;

            // Each offset pass also forces the child to the current cell size.
            Views.setSize(view, cellWidth, cellHeight);
        }
    }

}
