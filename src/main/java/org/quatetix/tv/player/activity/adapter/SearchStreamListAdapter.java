/*
 * Drives a search result grid by keeping a paged StreamQuery, requesting pages of streams through
 * the activity's STREAM_LIST service and feeding them into an inner RecyclerView adapter.
 * switchType sets the stream type and a region id read from preferences, reshapes the grid, and
 * reruns the search with the current keywords. onSearch always asks for page 1, which replaces the
 * list, while onLoadMore asks for the next page, which is appended. mQuery is shared state: its
 * loading flag blocks overlapping requests, and after a successful response it is replaced by the
 * copy used for that request, so its page number and total follow the last loaded page.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.TVConstant;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.SearchActivity;
import org.quatetix.tv.player.activity.model.StreamViewHolder;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.SearchBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.support.RecyclerViewKeyHandler;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.TVRecyclerAutoView;

public class SearchStreamListAdapter {
    private static final String TAG = "【Search】";
    private static final int LIVE_ITEM_LAYOUT = R.layout.activity_home_live_item;
    private static final int MOVE_ITEM_LAYOUT = R.layout.activity_home_vod_item;

    private SearchActivity mActivity;
    private StreamAdapter mStreamAdapter;
    private TVRecyclerAutoView mStreamView;
    private SearchBinding mBinding;

    private StreamQuery mQuery;
    private StreamType mStreamType;
    /**
     * Stays null until switchType runs; while it or mStreamType is null, query reports an empty
     * result instead of calling the service.
     */
    private Integer mRegionId;

    /**
     * Set by onClicked and cleared by a failed checkNext or by any new query, so only one stream
     * can be opened at a time.
     */
    private boolean mPlayPending;

    public SearchStreamListAdapter(SearchActivity activity, SearchBinding binding) {
        // This page size is carried into every copy that query builds, so it also drives the page
        // arithmetic in getGlobalPosition.
        mQuery = new StreamQuery().pageSize(1000);
        mPlayPending = false;
        mActivity = activity;
        mBinding = binding;
        mStreamView = binding.result_list;
        init();
    }

    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, mStreamView.getNumColumns(),
                RecyclerView.VERTICAL, false);
        int cap = 1000;
        mStreamAdapter = new StreamAdapter(new ArrayList<>(cap));

        mStreamView.setLayoutManager(layoutManager);
        mStreamView.setAdapter(mStreamAdapter);
    }

    public void onRefresh(boolean dpadKey) {
    }

    public int getPreloadDistance() {
        return 15;
    }

    /**
     * Maps a position on the current page to a position in the whole result, e.g. page 3, size
     * 1000, local 5 gives 2 * 1000 + 5 = 2005.
     */
    private int getGlobalPosition(int localPos) {
        int pageNumBackup = mQuery.getPageNum();
        int pageSize = mQuery.getPageSize();
        return (pageNumBackup - 1) * pageSize + localPos;
    }

    private RecyclerViewKeyHandler getKeyHandler() {
        return (RecyclerViewKeyHandler) mActivity.getKeyNavigator().getViewKeyHandler(mBinding.result_list);
    }

    /**
     * The callback gets 0 when no type or region is set, -1 while another load is running, and
     * otherwise the number of streams in the loaded page; it is not called when the service
     * reports an error.
     */
    private synchronized void query(String keywords, int pageNum, Callback<Integer> callback) {
        // load stream data by key words
        mPlayPending = false;
        // With no type or region chosen, the list is emptied and a total of 0 is shown.
        if (mStreamType == null || mRegionId == null) {
            mStreamAdapter.clear();
            mBinding.setResult(keywords, 0L);
            setPageCount();
            Trys.run(callback, 0);
            return;
        }
        if (mQuery.isLoading()) {
            Trys.run(callback, -1);
            return;
        }
        mQuery.setLoading();

        // Works on a copy so mQuery keeps its old page number until a response arrives.
        StreamQuery query = mQuery.copy().pageNum(pageNum).type(mStreamType.getCode()).rgn_id(mRegionId).keywords(keywords);
        XLog.d("%s loading streams(%s) pageNumBackup: %d, pageNum: %d, type: %d, rgn_id: %d ...",
                TAG, mStreamType.name(), mQuery.getPageNum(), pageNum, query.getType(), query.getRgn_id());
        Map<String, String> params = ApiParams.create_stream_list_params(query);

        mActivity.requestServiceOnUiThread(Service.STREAM_LIST, params, (Result<Page<Stream>> dt) -> {
            // Both flags are cleared before the error check, so a failed request does not block
            // later ones.
            mQuery.setLoaded();
            query.setLoaded();
            XLog.d("%s loaded streams(%s): ok: %b(%d), msg: %s",
                    TAG, mStreamType.name(), dt.ok(), dt.getCode(), dt.getMsg());
            if (dt.nok()) {
                mBinding.showErrTips(dt.getMsg());
                return;
            }

            Page<Stream> pageCtx = dt.getData();
            // A missing or negative total from the service leaves the copy with whatever total it
            // already carried.
            if(pageCtx.getTotal() != null && pageCtx.getTotal() >= 0) {
                query.setTotal(pageCtx.getTotal());
            }
            // Publishing the copy here is what lets onLoadMore compute the next page from this
            // one.
            mQuery = query;
            mBinding.setResult(keywords, query.getTotal());

            int result_count = 0;
            List<Stream> streams = pageCtx.getList();
            // Page 1 replaces the list, scrolls back to the top and resets the key handler's
            // focus; later pages are only appended.
            if (pageCtx.getPageNum() == 1) {
                // first page
                mStreamAdapter.addAll(streams, true);
                mStreamView.getLayoutManager().scrollToPosition(0);
                getKeyHandler().requestReset(null, false);
                result_count = Lists.size(streams);
            } else {
                mStreamAdapter.addAll(streams, false);
                result_count = Lists.size(streams);
            }
            Trys.run(callback, result_count);
            setPageCount();
        });
    }

    public void switchType(StreamType type) {
        // Ignores null and any type other than live, vod or series.
        if(type == null || !StreamType.is_live_or_vod_or_series(type.getCode())) {
            return;
        }
        mStreamType = type;
        mRegionId = mActivity.getTvPreferences().getStreamDataRegionId(mStreamType);
        mBinding.selectedTag(mStreamType);
        // Live and non-live cells use different aspect ratios and column counts, so the grid is
        // reshaped before the new search fills it.
        mStreamView.resetAspectRatioWHAndNumColumns(TVConstant.getAspectRatioWH(isLiveType()),
                TVConstant.getStreamGridColumns(isLiveType()));
        onSearch(mQuery.getKeywords());
    }

    public void onSearch(String keywords) {
        Trys.run(() -> query(keywords, 1, null));
    }

    private void setPageCount() {
        // update the page count shown by the binding
        mStreamView.post(() -> {
            int pageSize = mStreamView.getPageSize();
            int lastItemPosition = mStreamView.getLastCompletelyVisibleItemPosition();
            Stream firstPoster = mStreamAdapter.getItem(lastItemPosition);
            int globalPosition = firstPoster == null ? -1 : firstPoster.__global_position;
            mBinding.setPageCount(mQuery, pageSize, globalPosition);
        });
    }

    public void onLoadMore(boolean dpadKey, Callback<Integer> callback) {
        // loading next page when the global position is approached
        if (mQuery.isLoading()) {
            Trys.run(callback, -1);
            mActivity.toast("Loading...");
            return;
        }

        // remaining items
        int pageSize = mStreamView.getPageSize();
        int lastItemPosition = mStreamView.getLastCompletelyVisibleItemPosition();
        int itemCount = mStreamAdapter.getItemCount();
        // E.g. 100 items with index 39 the last fully visible and a page size of 20 leaves 60
        // items, which is at least 40, so nothing is loaded.
        int itemRemaining = itemCount - (lastItemPosition + 1);
        if (itemRemaining >= pageSize * 2) {
            // skip refreshing when there are two full pages
            Trys.run(callback, 0);
            return;
        }

        // last streams
        Stream lastStream = mStreamAdapter.getItem(lastItemPosition);
        // E.g. global position 99 with a total of 100 gives 100 >= 100, so the end of the result
        // has been reached.
        if (lastStream != null && (lastStream.__global_position + 1) >= mQuery.getTotal()) {
            // skip loading more when the global stream position reaches the end of stream list
            setPageCount();
            Trys.run(callback, 0);
            return;
        }

        int pageNextNum = mQuery.getPageNum();
        query(mQuery.getKeywords(), pageNextNum + 1, callback);
    }

    public void onItemScroll() {
        setPageCount();
    }

    /**
     * viewIndex is a child index among the views on screen and is turned into an adapter position
     * before the stream is looked up.
     */
    public void onClicked(int viewIndex) {
        if (mPlayPending) {
            mActivity.toast(I18nProperty.PENDING.getValue());
            return;
        }

        mPlayPending = true;
        View childNodeView = mStreamView.getChildAt(viewIndex);
        int adapterPosition = mStreamView.getChildAdapterPosition(childNodeView);
        Stream stream = mStreamAdapter.getItem(adapterPosition);

        // Only the failure callback clears the pending flag.
        mActivity.checkNext(stream, s -> mActivity.nextTo(s), t -> mPlayPending = false);
    }

    private boolean isLiveType() {
        return StreamType.LIVE == mStreamType;
    }

    private StreamViewHolder getHolder(View child) {
        return child != null ? (StreamViewHolder) mStreamView.getChildViewHolder(child) : null;
    }

    private class StreamAdapter extends RecyclerView.Adapter<StreamViewHolder> {
        private List<Stream> mStreams;

        public StreamAdapter(List<Stream> streams) {
            mStreams = streams;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning a different view type per stream type keeps RecyclerView from reusing a
            // live cell as a vod cell after switchType.
            return isLiveType() ? 0 : 1;
        }

        @Override
        public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The layout comes from the same state as getItemViewType, so each view type always
            // maps to one layout.
            int cellResId = isLiveType() ? LIVE_ITEM_LAYOUT : MOVE_ITEM_LAYOUT;
            View cellView = inflater.inflate(cellResId, parent, false);

            return new StreamViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(StreamViewHolder holder, int position) {
            Stream stream = mStreams.get(position);
            if(stream != null) {
                holder.bindingUIData(mActivity, stream, isLiveType(),
                        mStreamView.getCellWidth(), mStreamView.getCellHeight());
            }
        }

        @Override
        public int getItemCount() {
            return mStreams == null ? 0 : mStreams.size();
        }

        public Stream getItem(int localPosition) {
            // Returns null for out-of-range positions, including the -1 that RecyclerView reports
            // when no item is fully visible.
            return (mStreams == null || localPosition < 0 || localPosition >= mStreams.size()) ? null : mStreams.get(localPosition);
        }

        public void clear() {
            mStreams.clear();
            notifyDataSetChanged();
        }

        public void addAll(List<Stream> streams, boolean reload) {
            if(reload) {
                mStreams.clear();
            }

            // offset is the index of the last existing item, so offset + 1 is the old size; e.g.
            // 1000 existing plus 1000 new notifies an insert at 1000 for 1000 items.
            int offset = 0, sizeDelta = 0;
            if(mStreams != null && !mStreams.isEmpty()) {
                offset = mStreams.size() - 1;
            }

            boolean empty = (streams == null || streams.isEmpty());
            if(!empty) {
                mStreams.addAll(streams);
                sizeDelta = streams.size();
            }

            // A reload always redraws everything, even when the new page is empty; appending to a
            // list that held at most one item also redraws everything, because offset is then 0.
            if(reload) {
                notifyDataSetChanged();
            } else if(!empty) {
                if(offset == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(offset + 1, sizeDelta);
                }
            }
        }
    }
}
