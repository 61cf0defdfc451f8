/*
 * Builds a grid of filter options from a Table. Each row gets a label of one shared width followed
 * by its option tags, which wrap onto further lines when they would pass the available width.
 * showTable rebuilds everything when a new table arrives after the width is known, or when the
 * width changes while a table is set. Each tag gets a ViewHolder in one flat list, in build order,
 * marked as a head when it starts a line. The click, clear and focus helpers walk that list,
 * keeping selection in both the view and its Table.Column.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.model.Table;

/**
 * 标签切换的ViewGroup
 */

public class TVFilterView extends ConstraintLayout {

    private static final String TAG = "【Filter】";

    /**
     * Cap on the shared label width; Integer.MAX_VALUE when the attribute is absent.
     */
    private int mLabelMaxWidth;
    private int labelHorizontalSpacing;
    private int tagHorizontalSpacing;
    private int tagVerticalSpacing;
    /**
     * Last positive width seen; it stays 0 until the first layout, and building waits for it.
     */
    private int cacheWidth;
    private Table mTable;
    /**
     * Holders from the last showTable; null before the first build, which the focus and clear
     * helpers check for.
     */
    private ViewHolderList mHolders;


    public TVFilterView(Context context) {
        this(context, null);
    }

    public TVFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TVFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Trys.run(() -> {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TVFilterView, defStyleAttr, defStyleRes);
            // Styleable indices: 0 label horizontal spacing, 1 label max width, 2 tag horizontal spacing, 3 tag vertical spacing
            mLabelMaxWidth = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
            labelHorizontalSpacing = a.getDimensionPixelSize(0, 0);
            tagHorizontalSpacing = a.getDimensionPixelSize(2, 0);
            tagVerticalSpacing = a.getDimensionPixelSize(3, 0);
            a.recycle();
            // Runs onSizeChanged on global layout while attached, which is how the first width
            // arrives and triggers a build that was waiting for it.
            Views.onGlobalLayoutWhileAttached(this, this::onSizeChanged);
        });
    }

    private TextView getView(boolean label) {
        @LayoutRes int layoutId = label ? R.layout.activity_home_filter_option_label : R.layout.activity_home_filter_option_tag;
        // With a null parent, the layout's own root layout parameters are not applied; size comes
        // from the constraint set instead.
        return (TextView) LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    private void wrap_content(View view, ConstraintSet set) {
        set.constrainWidth(view.getId(),ConstraintSet.WRAP_CONTENT);
        set.constrainHeight(view.getId(),ConstraintSet.WRAP_CONTENT);
    }

    private void fixed_width(View view, int width, ConstraintSet set) {
        set.constrainWidth(view.getId(), width);
        set.constrainHeight(view.getId(),ConstraintSet.WRAP_CONTENT);
    }

    public Table getTable() {
        return mTable;
    }

    public void setTable(Table table) {
        // Null and the same instance are ignored, so changing the current table's rows and setting
        // it again does not rebuild.
        if(table != null && table != mTable) {
            mTable = table;
            if(cacheWidth > 0) {
                showTable();
            }
        }
    }

    private int getTextWidth(TextView tv) {
        // Freshly inflated views report width 0, so the text width, rounded up, plus horizontal
        // padding is used. For example, 41.3px of text with 12px of padding on each side gives 66.
        return tv.getWidth() == 0 ? (int) Math.ceil(tv.getPaint().measureText(tv.getText().toString())) + tv.getPaddingLeft() + tv.getPaddingRight() : tv.getWidth();
    }


    private int getMaxAvailableWidth() {
        // Based on the cached width, not the view's current width.
        return cacheWidth - getPaddingLeft() - getPaddingRight();
    }

    private int getMaxLabelWidth() {
        int maxWidth = 0;
        // Inflates a throwaway label per row only to measure it; mTable must be set.
        int count = mTable.rows == null ? 0 : mTable.rows.size();
        for (int i = 0; i < count; i++) {
            Table.Row row = mTable.rows.get(i);
            TextView label = getView(true);
            label.setText(row.name);
            int width = getTextWidth(label);
            maxWidth = Math.max(width, maxWidth);
        }
        // Never exceeds mLabelMaxWidth; without the attribute there is no cap.
        return Math.min(maxWidth, mLabelMaxWidth);
    }

    private void onSizeChanged() {
        // Only a positive width that differs from the cached one counts, so repeated layouts at
        // the same size do nothing.
        if(getWidth() > 0 && cacheWidth != getWidth()) {
            cacheWidth = getWidth();
            if(mTable != null) {
                showTable();
            }
        }
    }

    /**
     * Rebuilds every child from scratch and needs mTable to be set. IDs are assigned in sequence
     * from 1: each label first, then its tags.
     */
    public void showTable() {
        removeAllViews();
        ConstraintSet set = new ConstraintSet();
        // Cloned after removeAllViews, so the set carries no constraints of the old children.
        set.clone(this);

        ViewHolderList holders = new ViewHolderList();
        // Next view ID; because children are added in the same order that IDs are handed out, each
        // child's index is its ID minus 1.
        int h = 1;
        int l = getMaxAvailableWidth();
        int w = getMaxLabelWidth();
        int n = mTable.rows == null ? 0 : mTable.rows.size();
        for (int i = 0; i < n; i++) {
            Table.Row r = mTable.rows.get(i);

            TextView label = getView(true);
            label.setId(h++);
            label.setText(r.name);
            // Every label gets the same width w, so the tags of every row start at the same x.
            fixed_width(label, w, set);
            set.connect(label.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            if(i == 0) {
                set.connect(label.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            }else {
                // Anchors below the view added just before it: the last tag of the previous row,
                // which sits on its lowest line, or its label when that row has no tags. That way
                // a wrapped row pushes the next label down.
                set.connect(label.getId(), ConstraintSet.TOP, label.getId() - 1, ConstraintSet.BOTTOM, tagVerticalSpacing);
            }
            addView(label);
            // x at which each line of tags starts, measured like end against l, the content width.
            int base = w + labelHorizontalSpacing;
            int start = base;

            int m = r.columns == null ? 0 : r.columns.size();
            for (int j = 0; j < m; j++) {
                Table.Column col = r.columns.get(j);

                TextView tag = getView(false);

                tag.setId(h++);
                tag.setText(col.name);
                int width = getTextWidth(tag);
                fixed_width(tag, width, set);

                ViewHolder holder = new ViewHolder(tag, i, j, n, m, col);
                // Right edge the tag would have on the current line. Example: with w 100, both
                // spacings 20 and 10, l 400 and tags 60 wide, the tags span 120–180, 190–250,
                // 260–320 and 330–390, and a fifth would end at 460, so it wraps back to 120–180.
                int end = start + width;
                // The first tag always goes beside the label, even if it overflows, and becomes
                // the head of the row's first line.
                if(j == 0) {
                    set.connect(tag.getId(), ConstraintSet.TOP, label.getId(), ConstraintSet.TOP, 0);
                    set.connect(tag.getId(), ConstraintSet.BOTTOM, label.getId(), ConstraintSet.BOTTOM, 0);
                    set.connect(tag.getId(), ConstraintSet.LEFT, label.getId(), ConstraintSet.RIGHT, labelHorizontalSpacing);
                    holders.head(holder);
                } else if(end <= l) {
                    // Since j is above 0, the last holder is the previous tag of this same row.
                    View last = holders.getLast().view;
                    set.connect(tag.getId(), ConstraintSet.TOP, last.getId(), ConstraintSet.TOP, 0);
                    set.connect(tag.getId(),ConstraintSet.BOTTOM, last.getId(), ConstraintSet.BOTTOM, 0);
                    set.connect(tag.getId(), ConstraintSet.LEFT, last.getId(), ConstraintSet.RIGHT, tagHorizontalSpacing);
                } else {
                    // Wrap to a new line below the current line head
                    start = base;
                    end = start + width;
                    View last = holders.getHead().view;
                    // Wrapped lines inside a row are half tagVerticalSpacing apart, while rows are
                    // separated by the full value at their label.
                    set.connect(tag.getId(), ConstraintSet.TOP, last.getId(), ConstraintSet.BOTTOM, tagVerticalSpacing/2);
                    set.connect(tag.getId(), ConstraintSet.LEFT, last.getId(),ConstraintSet.LEFT, 0);
                    holders.head(holder);
                }
                // The next tag starts after this one plus the tag spacing, whether or not this one
                // wrapped.
                start = end + tagHorizontalSpacing;
                holders.add(holder);
                addView(tag);
            }

        }
        // Applied only after all children are added, because the set targets children by ID.
        set.applyTo(this);
        mHolders = holders;
    }

    public void onOptionClicked(View tag) {
        // A CLEAR tag leaves itself unchanged and deselects each following holder, across rows,
        // until the next CLEAR; any other tag toggles from its view's current state.
        int i = mHolders.getHolder(tag);
        ViewHolder h = i == -1 ? null : mHolders.viewHolders.get(i);
        if (h != null) {
            if(h.column.type == Table.ColType.CLEAR) {
                for (int j = i + 1; j < mHolders.viewHolders.size(); j++) {
                    h = mHolders.viewHolders.get(j);
                    if (h.column.type == Table.ColType.CLEAR) {
                        return;
                    }
                    setSelected(h, false);
                }
            } else {
                setSelected(h, !tag.isSelected());
            }
        }
    }

    public void onClearAll() {
        int n = mHolders == null ? 0 : mHolders.viewHolders.size();
        for (int i = 0; i < n; i++) {
            ViewHolder h = mHolders.viewHolders.get(i);
            setSelected(h, false);
        }
    }

    private void setSelected(ViewHolder holder, boolean selected) {
        holder.view.setSelected(selected);
        // Keeps Table.Column.selected in step with the view, so the table carries the user's
        // choices.
        holder.column.selected = selected;
    }

    public ViewHolder getFocusHolder(View focused) {
        // Returns the first holder for which Views.isFocusIn matches focused, or null when none
        // match or nothing has been built.
        int n = mHolders == null ? 0 : mHolders.viewHolders.size();
        for (int i = 0; i < n; i++) {
            ViewHolder h = mHolders.viewHolders.get(i);
            if (Views.isFocusIn(h.view, focused)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Walks back from position i, counting i itself, to the nearest line head. Example: with heads
     * at 0 and 4, i 6 gives the holder at 4.
     */
    public ViewHolder getCurrentHeadHolder(int i) {
        if(i < 0) return null;
        ViewHolder h = mHolders == null ? null : mHolders.viewHolders.get(i);
        while(h == null || !h.head) {
            i--;
            if(i < 0) {
                return null;
            }
            h = mHolders == null ? null : mHolders.viewHolders.get(i);
        }
        return h;
    }

    public ViewHolder getPrevHeadHolder(int i) {
        if(i < 0) return null;
        int count = 0;
        ViewHolder h = mHolders == null ? null : mHolders.viewHolders.get(i);
        // Stops at the second head met walking back, counting i if it is a head, so this is the
        // head of the line before. With heads at 0, 4 and 9, both i 6 and i 4 give 0, while any i
        // on the first line gives null.
        while(h == null || !h.head || ++count < 2) {
            i--;
            if(i < 0) {
                return null;
            }
            h = mHolders == null ? null : mHolders.viewHolders.get(i);
        }
        return h;
    }

    public ViewHolder getNextHeadHolder(int i) {
        int n = mHolders == null ? 0 : mHolders.viewHolders.size();

        // Starts just after i, so i -1 gives the first head; null when no later head exists.
        for(int j = i + 1; j < n; j++) {
            ViewHolder h = mHolders.viewHolders.get(j);
            if(h.head) {
                return h;
            }
        }
        return null;
    }

    /**
     * Builds a fixed four-row sample table, each row's options created by one Column.of call.
     */
    public Table createTestTable() {
        Table table = new Table();
        table.rows = new ArrayList<>();
        table.rows.add(Table.Row.of(Table.RowType.SORT, "排序")
                .addCol(Table.Column.of("全部", "最新", "最热")));
        table.rows.add(Table.Row.of(Table.RowType.COUNTRY, "地区")
                .addCol(Table.Column.of("全部", "香港", "台湾", "美国", "法国")));
        table.rows.add(Table.Row.of(Table.RowType.YEAR, "年代")
                .addCol(Table.Column.of("全部", "2023", "2022", "2021", "2020", "2019", "2018", "2017", "2016", "2015", "2014", "2013", "2012-2007", "2007-2002", "2002之前")));
        table.rows.add(Table.Row.of(Table.RowType.GENRE, "风格")
                .addCol(Table.Column.of("全部", "搞笑", "奇幻", "战争.惊恐", "武侠", "青春", "短剧", "都市", "励志", "神话", "悬疑", "穿越", "情感", "谍战", "古装", "经典", "剧情", "其他")));
        return table;
    }

    /**
     * i is the position in the holder list and index is the child index, one below the view ID.
     * rows is the row count, and cols is the number of tags in this holder's row.
     */
    public static class ViewHolder {
        public int i;
        public int index;
        public View view;

        /**
         * Row index and tag index within the row.
         */
        public int rowNum;
        public int colNum;
        public int rows;
        public int cols;
        /**
         * True when this tag starts a line, set by ViewHolderList.head.
         */
        public boolean head;
        public Table.Column column;

        ViewHolder(View view, int rowNum, int colNum, int rows, int cols, Table.Column column) {
            // Since IDs follow the order in which children are added, ID minus 1 is the child
            // index.
            this.index = view.getId() - 1;
            this.view = view;
            this.rowNum = rowNum;
            this.colNum = colNum;
            this.rows = rows;
            this.cols = cols;
            this.column = column;
        }
    }

    /**
     * viewHolders holds every tag in build order; rowHeaders holds the line heads in order, so
     * during a build its last entry is the head of the current line.
     */
    private class ViewHolderList {
        List<ViewHolder> viewHolders;
        List<ViewHolder> rowHeaders;

        ViewHolderList() {
            viewHolders = new ArrayList<>();
            rowHeaders = new ArrayList<>();
        }

        public boolean isEmpty() {
            return viewHolders.isEmpty();
        }

        public int getHolder(View focused) {
            int n = viewHolders.size();
            for (int i = 0; i < n; i++) {
                ViewHolder h = viewHolders.get(i);
                if(h.view == focused) {
                    return i;
                }
            }
            return -1;
        }

        public ViewHolder getLast() {
            return viewHolders.isEmpty() ? null : viewHolders.get(viewHolders.size() - 1);
        }
        public ViewHolder getHead() {
            return rowHeaders.isEmpty() ? null : rowHeaders.get(rowHeaders.size() - 1);
        }
        public void add(ViewHolder holder) {
            viewHolders.add(holder);
            // Stores the position so that a holder found by its view knows where its head lookups
            // start.
            holder.i = viewHolders.size() - 1;
        }
        public void head(ViewHolder holder) {
            rowHeaders.add(holder);
            holder.head = true;
        }
    }

}
