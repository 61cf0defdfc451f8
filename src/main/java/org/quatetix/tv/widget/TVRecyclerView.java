/*
 * A RecyclerView that lays items out as a grid of equal cells, either a fixed number of columns
 * sharing the width or a fixed column width, with cell height taken from a selectable aspect
 * ratio. Layout attributes supply spacing, columns and a comma-separated ratio list. A
 * global-layout listener reruns resize() whenever the width differs from the width cached at the
 * last resize. resize() caches the view size, computes cellWidth and then cellHeight, and pushes
 * that size to each attached child and to an optional resizer callback, while the item decoration
 * spreads leftover width so the columns sit evenly. Page-size and row queries read these cached
 * values, so they reflect only the last resize.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Trys;

@SuppressWarnings("unused")
public class TVRecyclerView extends RecyclerView {
    private static final String TAG = "【TVRecycler】";
    /**
     * Fallback ratio (about 0.714) that calcHeight uses in column-count mode when the chosen ratio
     * is zero or negative, giving cells taller than wide.
     */
    private final float DEFAULT_ASPECT_RATIO = 5f / 7;
    private String aspectRatioHW;
    private int columnWidth;
    private int numColumns;
    /**
     * One parsed ratio per comma-separated entry of the attribute; null when the attribute is
     * missing or blank, and then every ratio lookup yields 1.
     */
    private float[] aspectRatios;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Size seen at the last resize(), 0 until a resize runs on a laid-out view; the global-layout
     * listener compares the live width against cacheGridWidth.
     */
    private int cacheGridWidth = 0;
    private int cacheGridHeight = 0;
    /**
     * Cell size produced by resize(); both stay 0 until a resize finds a positive width, and
     * requestResize does nothing while either is 0.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Index into aspectRatios used by resize(); selectAspectRatio changes it without resizing.
     */
    private int aspectSelected = 0;
    private TVGridView.RequestResizer requestResizer;

    public TVRecyclerView(Context context) {
        super(context, null);
    }

    public TVRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TVRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Trys.run(() -> {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TVRecyclerView, defStyleAttr, defStyleRes);
            // styleable indices: 0 horizontalSpacing, 1 verticalSpacing, 2 columnWidth, 3 numColumns, 4 aspectRatioWH
            aspectRatioHW = typedArray.getString(4);
            aspectRatios = parseAspectRatioWH(aspectRatioHW);

            horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
            verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
            numColumns = typedArray.getInt(3, -1);
            columnWidth = typedArray.getDimensionPixelSize(2, -1);
            // The decoration reads numColumns, cellWidth and the spacing on every layout, so later
            // changes to them take effect without re-adding it.
            addItemDecoration(new SpaceItemDecoration());
            typedArray.recycle();

            // Comparing only the width keeps every layout pass from rerunning resize; a change in
            // height alone does not trigger one.
            Views.onGlobalLayoutWhileAttached(this, () -> {
                if (getWidth() != cacheGridWidth) {
                    resize();
                }
            });
        });
    }

    public float getCurrentAspectRatio() {
        return getAspectRatio(aspectSelected);
    }

    public float getAspectRatio(int position) {
        // An out-of-range position or a missing ratio list both yield 1, a square cell.
        if (aspectRatios != null && aspectRatios.length != 0 && position >= 0 && position < aspectRatios.length) {
            return aspectRatios[position];
        }
        return 1f;
    }

    /**
     * Returns true only for a valid index that differs from the current one; callers must call
     * resize() to apply it.
     */
    public boolean selectAspectRatio(int position) {
        if (aspectRatios != null && position >= 0 && position < aspectRatios.length) {
            boolean isChanged = aspectSelected != position;
            aspectSelected = position;
            return isChanged;
        }
        return false;
    }

    /**
     * The aspectRatio argument is not used. With width 1000, padding 20+20, 4 columns and spacing
     * 20, the integer division gives (1000-40-60)/4 = 225.
     */
    public int calcWidth(float aspectRatio) {
        if (cacheGridWidth > 0) {
            if (getNumColumns() > 0) {
                return (cacheGridWidth - getPaddingLeft() - getPaddingRight() - (getNumColumns() - 1) * horizontalSpacing) / getNumColumns();
            } else if (getColumnWidth() > 0) {
                return getColumnWidth();
            }
        }
        return 0;
    }

    /**
     * Divides the cellWidth stored by the last resize by the ratio: cellWidth 225 and ratio 1.5
     * give 150, while ratio 0 gives 225/(5/7) = 315 in column-count mode and 0 in column-width
     * mode.
     */
    public int calcHeight(float aspectRatio) {
        if (cacheGridWidth > 0) {
            if (getNumColumns() > 0) {
                return (int) (aspectRatio <= 0 ? cellWidth / DEFAULT_ASPECT_RATIO : cellWidth / aspectRatio);
            } else if (getColumnWidth() > 0) {
                return (int) (aspectRatio <= 0 ? 0 : cellWidth / aspectRatio);
            }
        }
        return 0;
    }

    public void resize() {
        cacheGridWidth = getWidth() > 0 ? getWidth() : 0;
        cacheGridHeight = getHeight() > 0 ? getHeight() : 0;
        float aspectRatio = getCurrentAspectRatio();

        XLog.d("%s resize: width: %d, height: %d, numColumns: %d, columnWidth: %d, padding: (l: %d, r: %d, t: %d, b: %d), horizontalSpacing: %d, verticalSpacing: %d, aspectRatio: %f",
                TAG, getWidth(), getHeight(), getNumColumns(), getColumnWidth(), getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom(), horizontalSpacing, verticalSpacing, aspectRatio);

        // With zero width nothing is recomputed and the previous cell size stays.
        if (cacheGridWidth > 0) {
            if (getNumColumns() > 0) {
                // cellWidth must be assigned first, because calcHeight reads the field rather than
                // a passed width.
                cellWidth = calcWidth(aspectRatio);
                cellHeight = calcHeight(aspectRatio);
                XLog.d("%s resize: cellWidth: %d, cellHeight: %d, aspectRatio: %f, total: (w: %d)", TAG, cellWidth, cellHeight, aspectRatio, cellWidth * numColumns + horizontalSpacing * (numColumns - 1));
                // Only children attached now are resized here; views attached later get the size
                // through requestResize.
                onSizeChanged();
            } else if (getColumnWidth() > 0) {
                cellWidth = getColumnWidth();
                cellHeight = (int) (aspectRatio <= 0 ? 0 : cellWidth / aspectRatio);
                onSizeChanged();
            }
        }
    }

    private void onSizeChanged() {
        for (int i = 0, size = this.getChildCount(); i < size; i++) {
            requestResize(getChildAt(i));
        }
    }

    /**
     * Skipped for a null view or before a positive cell size exists; the same size goes to the
     * resizer callback, and any exception is printed rather than thrown.
     */
    public void requestResize(View view) {
        try {
            if (view != null && cellWidth > 0 && cellHeight > 0) {
                Views.setSize(view, cellWidth, cellHeight);
                if (requestResizer != null) requestResizer.setSize(cellWidth, cellHeight, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts whole rows in the cached height, ignoring padding, then multiplies by numColumns.
     * With height 640, item height 150 and spacing 20: 640/150 = 4, but 4*150+3*20 = 660 > 640, so
     * 3 rows, or 12 items with 4 columns. Column-width mode returns 0.
     */
    public int calcPageSize(float aspectRatio) {
        int itemHeight = calcHeight(aspectRatio);
        int rows = itemHeight <= 0 ? 0 : cacheGridHeight / itemHeight;
        while (verticalSpacing > 0 && rows > 0 && (rows * itemHeight + (rows - 1) * verticalSpacing > cacheGridHeight)) {
            rows -= 1;
        }
        return numColumns > 0 ? rows * numColumns : 0;
    }

    public int getPageSize(int position) {
        return calcPageSize(getAspectRatio(position));
    }

    public int getCurrentPageSize() {
        return calcPageSize(getCurrentAspectRatio());
    }

    /**
     * Casts the layout manager: one that is not a LinearLayoutManager throws ClassCastException,
     * and a missing one throws NullPointerException.
     */
    public int getFirstCompletelyVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    public int getLastCompletelyVisibleItemPosition() {
        return ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
    }

    public void setRequestResizer(TVGridView.RequestResizer resizer) {
        requestResizer = resizer;
        // Existing children are resized at once so the new callback sees the current cell size;
        // null only clears the callback.
        if(resizer != null) onSizeChanged();
    }

    /**
     * Position 9 with 4 columns is row 2; numColumns must be positive or the division throws
     * ArithmeticException.
     */
    public int getPositionAtRow(int position){
        return position / getNumColumns();
    }

    /**
     * Unlike calcPageSize, this subtracts vertical padding first. Height 700, padding 20+20,
     * cellHeight 150 and spacing 20 give 660/150 = 4, and 4*150+3*20 = 660 fits, so 4. cellHeight
     * must be positive or the division throws.
     */
    public int getMaxFullVisibleRows(){
        int gridHeight = cacheGridHeight;
        gridHeight -= getPaddingTop() + getPaddingBottom();
        int rows = gridHeight / cellHeight;
        while (rows > 0) {
            int height = cellHeight * rows + verticalSpacing * (rows - 1);
            if (height <= gridHeight) return rows;
            rows --;
        }
        return rows;
    }

    private int getGridWidth() {
        // Prefers the live width and falls back to the cached one; the result is 0 when neither is
        // known.
        int gridWidth = getWidth() > 0 ? getWidth() : cacheGridWidth;
        return gridWidth > 0 ? (gridWidth - getPaddingLeft() - getPaddingRight()) : 0;
    }

    /**
     * Each entry is either one number or width:height, giving width/height, so "16:9,1" yields
     * {1.777…, 1.0}. A blank entry or more than one colon throws IllegalArgumentException, and
     * non-numeric text throws NumberFormatException.
     */
    private float[] parseAspectRatioWH(String aspectRatioWH) {
        String value = aspectRatioWH == null ? "" : aspectRatioWH.trim();
        if (value.isEmpty()) return null;
        String[] aspectRatioStringArray = value.split(",");
        float[] aspectRatios = new float[aspectRatioStringArray.length];
        for (int i = 0; i < aspectRatioStringArray.length; i++) {
            String itemValue = aspectRatioStringArray[i].trim();
            if (itemValue.isEmpty()) {
                throw new IllegalArgumentException("aspectRatioWH error: " + value);
            }
            String[] whStringArray = itemValue.split(":");
            if (whStringArray.length == 0 || whStringArray.length > 2) {
                throw new IllegalArgumentException("aspectRatioWH error: " + value);
            }

            aspectRatios[i] = whStringArray.length == 1 ?
                    Float.parseFloat(whStringArray[0]) :
                    Float.parseFloat(whStringArray[0]) / Float.parseFloat(whStringArray[1]);
        }
        return aspectRatios;
    }

    /**
     * Keeps the first column flush left and the last flush right with equal gaps: each item's left
     * and right offsets add up to the slack of its slot, gridWidth/numColumns - cellWidth.
     */
    private class SpaceItemDecoration extends ItemDecoration {
        /**
         * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
         * the number of pixels that the item view should be inset by, similar to padding.
         *
         * @param outRect Rect to receive the output.
         * @param view    The child view to decorate
         * @param parent  RecyclerView this ItemDecoration is decorating
         * @param state   The current state of RecyclerView.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Without a column count, each item only gets the vertical gap below it.
            if (numColumns <= 0) {
                outRect.bottom = verticalSpacing;
                return;
            }
            // With grid width 960, 4 columns and cellWidth 225, the slot is 240 and extraSpace 15,
            // and spaceBetweenColumn is (960-900)/3 = 20. Columns 0 to 3 get left/right 0/15,
            // 5/10, 10/5 and 15/0, so each gap is 20.
            int index = Views.getChildViewAt(view, parent) % numColumns;
            float extraSpace = (getGridWidth() * 1f / numColumns) - cellWidth;
            // With one column the divisor is zero, but index then always equals numColumns-1, so
            // only the last-column branch runs and this value is unused.
            float spaceBetweenColumn = (getGridWidth() - numColumns * cellWidth * 1f) / (numColumns - 1);
            if (index == numColumns - 1) {
                outRect.left = Math.round(extraSpace);
                outRect.right = 0;
            } else {
                outRect.left = Math.round(index * spaceBetweenColumn - index * extraSpace);
                outRect.right = Math.round((index + 1) * extraSpace - index * spaceBetweenColumn);
            }
            outRect.bottom = verticalSpacing;
        }
    }

    public interface RequestResizer {
        void setSize(int width, int height, View view);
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

    /**
     * The setters only store the value; cell sizes change at the next resize(), while the
     * decoration picks up the new value at the next layout.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
