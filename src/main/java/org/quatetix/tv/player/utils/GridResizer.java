/*
 * Sizes every cell of a GridView to fill its columns evenly while keeping a fixed width-to-height
 * ratio. onSizeChanged recomputes the cell size from the grid's current width, padding, spacing
 * and column count, then applies it to each child already attached. resizeCell applies the stored
 * size to a single cell, so new cells can be sized after onSizeChanged has run at least once. An
 * optional CellResizer is then told the size so it can adjust the cell's inner views.
 */
package org.quatetix.tv.player.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvishew.xlog.XLog;

public class GridResizer {

    public interface CellResizer {
        void setSize(int cellWidth, int cellHeight, View cell);
    }

    private String tag;

    private GridView grid;
    private double cellAspectRatio; // Cell aspect ratio(cellWidth/cellHeight)

    private CellResizer cellResizer;

    public GridResizer(String tag, GridView grid, double cellWAspectRatio, CellResizer cellResizer) {
        this.tag = tag == null ? "" : tag;
        this.grid = grid;
        this.cellAspectRatio = cellWAspectRatio;
        this.cellResizer = cellResizer;
    }

    /**
     * The grid width and the cell size from the last computeSize call. They stay 0 until
     * onSizeChanged runs.
     */
    private int gridWidth = 0;
    private int gridHeight = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * True until the first computeSize after layout, and again whenever the grid is later laid out
     * at a new width.
     */
    public boolean isGridWidthChanged() {
        return grid.getWidth() != gridWidth;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void onSizeChanged() {
        computeSize();
        // Only children currently attached are resized. Cells created later must be passed to
        // resizeCell when they are bound.
        for (int i = 0, l = grid.getChildCount(); i < l; i++) {
            resizeCell(grid.getChildAt(i));
        }
    }

    public void resizeCell(View cell) {
        if (cell != null) {
            ViewGroup.LayoutParams c = cell.getLayoutParams();
            c.width = cellWidth;
            c.height = cellHeight;
            cell.setLayoutParams(c);
            if (cellResizer != null) {
                cellResizer.setSize(cellWidth, cellHeight, cell);
            }
        }
    }

    private void computeSize() {
        int w = grid.getWidth();
        int h = grid.getHeight();
        int hSpacing = grid.getHorizontalSpacing();
        int vSpacing = grid.getVerticalSpacing();
        int pl = grid.getPaddingLeft();
        int pr = grid.getPaddingRight();
        int pt = grid.getPaddingTop();
        int pb = grid.getPaddingBottom();
        int columns = grid.getNumColumns();

        gridWidth = w > 0 ? w : 0;
        gridHeight = h > 0 ? h : 0;
        // Integer division after removing padding and gaps. Width 1000, padding 20 and 20, spacing
        // 10 and 4 columns gives (1000 - 40 - 30) / 4 = 232; a ratio of 16/9 then gives a height
        // of 130.
        int cellWidth = columns <= 0 ? 0 : (w - pl - pr - hSpacing * (columns - 1)) / columns;
        int cellHeight = cellAspectRatio <= 0 ? 0 : (int)(cellWidth / cellAspectRatio);
        // Negative results, as when the padding is wider than the grid, are stored as 0. The log
        // below still shows the values before clamping.
        this.cellWidth = cellWidth > 0 ? cellWidth : 0;
        this.cellHeight = cellHeight > 0 ? cellHeight : 0;
        XLog.e("%s resize: w: %d, h: %d, hSpacing: %d, vSpacing: %d, padding(%d, %d, %d, %d), columns: %d, cellWidth: %d, cellHeight: %d",
                tag, w, h, hSpacing, vSpacing, pl, pr, pt, pb, columns, cellWidth, cellHeight);
    }

}
