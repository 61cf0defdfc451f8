/*
 * Shows a fixed window of streams in a TVGridView backed by a StreamDataLoader. init creates an
 * ArrayAdapter whose getView reads each cell's stream from the loader by offset, then loads the
 * first 100 streams and sizes the adapter to at most six rows. Up and down keys inside the grid
 * move the loader's cursor and rebind the existing child cells in place through scrollAndFocus, so
 * the grid never scrolls through the adapter. Each cell's id is its child index and its tag a
 * ViewHolder that holds a stream index, and the paging math reads both.
 */
package org.quatetix.tv.player.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.player.utils.KeyNavigator;
import org.quatetix.tv.player.utils.StreamDataLoader;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.player.utils.WindowContext;
import org.quatetix.tv.widget.TVGridView;

public class StreamListAdapter {
    private static final String TAG = "【Search.Vod】";

    private WindowContext context;
    private TVGridView grid;
    private int streamListItemResId;
    private Activity activity;
    private StreamDataLoader dataLoader;
    private KeyNavigator keyNavigator;
    private GridAdapter gridAdapter;

    public StreamListAdapter(Activity activity, WindowContext context, KeyNavigator keyNavigator,
                             TVGridView grid, int streamListItemResId) {

        this.activity = activity;
        this.context = context;
        this.keyNavigator = keyNavigator;
        this.grid = grid;
        this.streamListItemResId = streamListItemResId;

        this.dataLoader = new StreamDataLoader(context);
        // The grid reports cell sizes through resizeCell, which resizes the cover and reloads it
        // at that size.
        this.grid.setRequestResizer(this::resizeCell);
    }

    public void init() {
        XLog.i("%s Search vod stream initializing", TAG);
        // Only the first call builds the adapter and starts a load; later calls do nothing.
        if (gridAdapter == null) {
            gridAdapter = new GridAdapter(context.getContext(), streamListItemResId);
            grid.setAdapter(gridAdapter);
            loadStreams();
        }
    }

    private void resizeCell(int w, int h, View cell) {
        // Cells without a ViewHolder tag or without a cover view are left alone.
        if (cell.getTag() instanceof  StreamListAdapter.ViewHolder) {
            StreamListAdapter.ViewHolder holder = (StreamListAdapter.ViewHolder) cell.getTag();
            if (holder.cover_img == null) {
                return;
            }

            ViewGroup.LayoutParams lpCover = holder.cover_img.getLayoutParams();
            lpCover.width = w;
            lpCover.height = h;

            Images.loadVideoCoverImage(activity, holder.cover_img, true,
                    true, holder.cover_url, w, h);
        }
    }

    private void loadStreams() {
        StreamQuery query = new StreamQuery().pageNum(1).pageSize(100);
        Map<String, String> params = ApiParams.create_stream_list_params(query);
        dataLoader.load(params, () -> {
            gridAdapter.clear();

            List<Stream> streams = new ArrayList<>();
            // E.g. 5 columns give 30 cells; with no columns yet 30 is used, and a total of 12 then
            // limits it to 12.
            int cap = grid.getNumColumns() * 6;
            cap = cap <= 0 ? 30 : cap;
            cap = Math.min(cap, dataLoader.getTotal());
            for (int i = 0; i < cap; i++) {
                // The list sets only the adapter's count; getView reads each stream from the
                // loader again by position.
                Stream stream = dataLoader.getStreamOffset(i);
                streams.add(stream);
            }
            gridAdapter.addAll(streams);
        });
    }

    public void onKeyDown(KeyEvent keyEvent, View focusedView) {
        // Only up and down keys are handled, and only while focus is inside the grid.
        if (!EventKeys.isDownOrUp(keyEvent.getKeyCode())) {
            return;
        }

        if (!Views.isFocusIn(grid, focusedView)) {
            return;
        }

        pageDownIfNeed(focusedView, keyEvent);
    }

    public void pageDownIfNeed(View focusedView, KeyEvent keyEvent) {
        View cell = Views.findByTag(focusedView, StreamListAdapter.ViewHolder.class);
        if (cell == null || keyEvent == null) {
            return;
        }

        if (EventKeys.isDown(keyEvent.getKeyCode())) {
            pageDOWN(cell);
        } else if (EventKeys.isUp(keyEvent.getKeyCode())) {
            pageUP(cell);
        }
    }

    public void pageDOWN(View cellDpadDown) {
        // column is the focused cell's column and index2 the first cell of the next row, e.g. 4
        // columns and id 6 give column 2 and index2 8. A fully visible next row is left to normal
        // focus movement, and nothing happens when that row has no child.
        int column = cellDpadDown.getId() % grid.getNumColumns();
        int index2 = cellDpadDown.getId() + grid.getNumColumns() - column;
        if (index2 >= 0 && index2 < grid.getChildCount()) {
            View sub = grid.getChildAt(index2);
            if (sub.getVisibility() == View.VISIBLE) {
                if (Views.isFullVisibleOnScreen(sub)) {
                    return;
                }
            }

            StreamListAdapter.ViewHolder sub_holder = (StreamListAdapter.ViewHolder) sub.getTag();
            int idx = sub_holder.index;
            if (idx < dataLoader.getTotal()) {
                // When a full row follows the next row's first stream, that stream becomes the
                // cursor and focus moves down into the same column of the top row.
                if ((idx + grid.getNumColumns() + 1) <= dataLoader.getTotal()) {
                    dataLoader.setCursor(idx);
                    this.scrollAndFocus(column);
                } else {
                    StreamListAdapter.ViewHolder holder = (StreamListAdapter.ViewHolder) cellDpadDown.getTag();
                    int index1 = holder.index;
                    index1 = Math.max(0, index1 - column);
                    dataLoader.setCursor(index1);

                    // Otherwise the focused row becomes the top row and focus goes to the second
                    // row, in the column of the last stream; e.g. total 23 and 4 columns give 22 %
                    // 4 = 2, so child 6.
                    int moveTo = (dataLoader.getTotal() - 1) % grid.getNumColumns();
                    index2 = grid.getNumColumns() + moveTo;
                    this.scrollAndFocus(index2);
                }
            }
        }

    }

    public void pageUP(View cellDpadUp) {
        int column = cellDpadUp.getId() % grid.getNumColumns();
        // index2 is the first cell of the row above, e.g. 4 columns and id 6 give 0; a fully
        // visible row above is left to normal focus movement.
        int index2 = cellDpadUp.getId() - grid.getNumColumns() - column;
        if (index2 >= 0 && index2 < grid.getChildCount()) {
            View sub = grid.getChildAt(index2);
            if (sub.getVisibility() == View.VISIBLE) {
                if (Views.isFullVisibleOnScreen(sub)) {
                    return;
                }
            }

            StreamListAdapter.ViewHolder sub_holder = (StreamListAdapter.ViewHolder) sub.getTag();
            int idx = sub_holder.index;
            if (idx >= 0 && idx < dataLoader.getTotal()) {
                // Moves the cursor back one screen of rows, clamped at 0 so no leading cells are
                // hidden by scrollAndFocus.
                idx = Math.max(0, idx - grid.getMaxFullVisibleRows() * grid.getNumColumns());
                dataLoader.setCursor(idx);
                this.scrollAndFocus(column);
            }
        } else {
            // The focused cell is in the top child row, so the cursor moves back one screen of
            // rows from the start of its row; e.g. 4 columns, 3 full rows, index 14, column 2 give
            // 14 - 2 - 12 = 0.
            StreamListAdapter.ViewHolder holder = (StreamListAdapter.ViewHolder) cellDpadUp.getTag();
            // already in the first row
            if (holder.index / grid.getNumColumns() == 0) {
                return;
            }

            int idx = Math.max(0, holder.index - column - grid.getMaxFullVisibleRows() * grid.getNumColumns());
            if (idx >= 0 && idx < dataLoader.getTotal()) {
                dataLoader.setCursor(idx);
                this.scrollAndFocus(column);
            }
        }
    }

    /**
     * Only logs each visible child's name, stream index and whether it is fully on screen; it
     * changes no state.
     */
    public void pageDownIfNeed3(View focusedView, KeyEvent keyEvent) {
        View cell = Views.findByTag(focusedView, StreamListAdapter.ViewHolder.class);
        if (cell == null || keyEvent == null) {
            return;
        }

        XLog.e("【PageDownIfNeed】 ===============================");
        int pos_begin = grid.getFirstVisiblePosition();
        int pos_end = grid.getLastVisiblePosition();
        for(int i = pos_begin; i <= pos_end; ++i) {
            View sub = grid.getChildAt(i);
            StreamListAdapter.ViewHolder holder = (StreamListAdapter.ViewHolder) sub.getTag();
            XLog.e("【PageDownIfNeed】 i: %d, name: %s(%d), fullVisible: %b", i, holder.movie_name, holder.index,
                    Views.isFullVisibleOnScreen(sub));
        }
    }

    /**
     * Rebinds every child i to stream cursor + i, resets its id to i and hides cells past the
     * total, then focuses the requested child; the key navigator is told only when focus actually
     * moved.
     */
    private void scrollAndFocus(int newFocusViewIndex) {
        int cursor = dataLoader.getCursor();
        int count = grid.getChildCount();
        for (int i = 0; i < count; ++i) {
            int index = cursor + i;
            View cell = grid.getChildAt(i);
            cell.setId(i);
            ((StreamListAdapter.ViewHolder) cell.getTag()).index = index;
            if (index >= 0 && index < dataLoader.getTotal()) {
                cell.setVisibility(View.VISIBLE);
                this.bindingUIData(cell, dataLoader.getStream(index), index);
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }

        if (newFocusViewIndex >= 0) {
            View newFocusView = grid.getChildAt(newFocusViewIndex);
            if(Views.requestFocus(newFocusView)) {
                keyNavigator.getViewHandlerAndDiscardKeyUpEventOnce(grid);
            }
        }
    }

    /**
     * @param position [0, + ∞)
     * @param pageSize (0, + ∞)
     */
    private int getPageNumAt(int position, int pageSize) {
        // position + 1 in [1, + ∞), pageSize > 0
        int remaining = (position + 1) % pageSize;
        int result = (position + 1) / pageSize;
        if (remaining != 0) {
            result++;
        }
        return result;
    }

    private int getRowNumAt(int localPosition) {
        // E.g. with 4 columns, position 9 is in row 2.
        return localPosition / grid.getNumColumns();
    }

    /**
     * The name, cover URL and index are kept in the holder so that resizeCell can reload the same
     * cover at a new size.
     */
    private void bindingUIData(View cell, Stream stream, int cellIndex) {
        StreamListAdapter.ViewHolder holder = (StreamListAdapter.ViewHolder) cell.getTag();
        cell.setVisibility(View.VISIBLE);
        holder.index = cellIndex;
        holder.movie_name = stream.getName();
        holder.cover_url = stream.getCover_url();
        holder.vod_name.setText(holder.movie_name);

        if (holder.cover_img != null) {
            Images.loadVideoCoverImage(activity, holder.cover_img,
                    true, true, holder.cover_url);
        }
    }

    public void resize() {

    }

    private class GridAdapter extends ArrayAdapter<Stream> {

        public GridAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is only created for cells that have none; newly inflated cells ask the grid
            // for a size, which leads back to resizeCell.
            StreamListAdapter.ViewHolder holder = convertView == null ? null : (StreamListAdapter.ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new StreamListAdapter.ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(streamListItemResId, parent, false);
                holder.vod_name = convertView.findViewById(R.id.vod_name);
                holder.cover_img = convertView.findViewById(R.id.cover_img);

                grid.requestResize(convertView);
            }
            convertView.setTag(holder);
            // The id is the child index that pageDOWN and pageUP use to compute columns and rows.
            convertView.setId(position);

            Stream stream = dataLoader.getStreamOffset(position);
            // A position with no stream behind it is hidden, not removed.
            if (stream == null) {
                convertView.setVisibility(View.INVISIBLE);
                return convertView;
            }

            // The loader's index for the position is stored, so holder.index is a stream index and
            // not the adapter position.
            bindingUIData(convertView, stream, dataLoader.getIndexOffset(position));
            return convertView;
        }
    }

    /**
     * index is the stream's index in the loader; cover_img can be null, and both resizeCell and
     * bindingUIData check for it.
     */
    private class ViewHolder {
        int index;
        private TextView vod_name;
        private ImageView cover_img;

        private String movie_name;
        private String cover_url;
    }

}
