/*
 * Drives the home screen's stream grid. It keeps the current tab menu and region, builds a paged
 * stream query from them plus the filter options, requests one page through the activity, and
 * replaces or appends rows in the inner RecyclerView adapter. Menu, filter and reload events
 * restart at page 1, while onLoadMore fetches a further page only when the buffer below the view
 * runs low. mQuery holds the last successful query and its total, and mLoadingQuery tracks the
 * request in flight. mPlayPending blocks repeated item clicks until a play check reports failure
 * or a new query starts.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.TVConstant;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.model.StreamViewHolder;
import org.quatetix.tv.player.activity.utils.HomeFilterUtils;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Names;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.TVRecyclerAutoView;

public class HomeStreamListAdapter {

    private static final String TAG = "【Home.Src】";
    private static final int LIVE_ITEM_LAYOUT = R.layout.activity_home_live_item;
    private static final int MOVE_ITEM_LAYOUT = R.layout.activity_home_vod_item;


    private HomeActivity mActivity;
    private HomeViewBinding mBinding;
    private TabMenu mCurrentMenu;
    private Region mCurrentRegion;
    private HomeFilterUtils mFilterUtils;
    private TVRecyclerAutoView mSrcView;
    private GridLayoutManager mSrcManager;
    /**
     * Replaced only after a successful response, so its total and page size describe the rows
     * currently held by the adapter.
     */
    private StreamQuery mQuery = StreamCacheV2.newStreamQuery();
    /**
     * Starts as the same object as mQuery. queryStreams points it at each new request, so
     * onLoadMore can see whether that request is still marked loading.
     */
    private StreamQuery mLoadingQuery = mQuery;
    private SrcAdapter mSrcAdapter;
    /**
     * Set when a click starts a play check. Cleared when that check reports nok and whenever
     * queryStreams runs.
     */
    private boolean mPlayPending = false;

    public HomeStreamListAdapter(HomeActivity activity, HomeViewBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mSrcView = mBinding.right_stream_list;
        this.mFilterUtils = new HomeFilterUtils(activity, binding);
        init();
    }

    private void init() {
        mSrcManager = new GridLayoutManager(mActivity,
                mSrcView.getNumColumns(), RecyclerView.VERTICAL, false);

        // The adapter owns this list and mutates it in place through clear and addAll. The 5000
        // only pre-sizes its capacity.
        mSrcAdapter = new SrcAdapter(new ArrayList<>(5000));
        mSrcView.setLayoutManager(mSrcManager);
        mSrcView.setAdapter(mSrcAdapter);
    }

    private boolean isLiveType() {
        return mCurrentMenu != null && StreamType.LIVE.isCode(mCurrentMenu.getType());
    }

    /**
     * Without a menu or menu id, it empties the grid and reports 0 at once. On a failed response
     * it shows the error tips, leaves mQuery and the rows unchanged, and never runs
     * loaderCallback.
     */
    private void queryStreams(int pageNum, Callback<Integer> loaderCallback) {
        mPlayPending = false;
        if (mCurrentMenu == null || mCurrentMenu.getId() == null) {
            mSrcAdapter.clear();
            setPageCount();
            Trys.run(loaderCallback, 0);
            return;
        }

        mBinding.cleanErrTips();
        final long startTime = System.currentTimeMillis();
        // Captured so the response log names the menu that was requested, even if mCurrentMenu
        // changes before the reply arrives.
        final TabMenu menu = mCurrentMenu;
        StreamType streamType = StreamType.byCode(mCurrentMenu.getType());
        final Integer regionId = (mCurrentRegion == null) ? null : mCurrentRegion.getId();
        XLog.d("%s loading region(%d) menu(%d: %s) streams(%d: %s) at %d ...",
                TAG, regionId, mCurrentMenu.getId(), mCurrentMenu.getName(),
                mCurrentMenu.getType(), streamType == null ? "null" : streamType.name(), pageNum);
        // Works on a copy so that a failed request leaves the last good query, with its total, in
        // place.
        StreamQuery query = StreamCacheV2.copyStreamQuery(mQuery, pageNum,
                mCurrentMenu.getId(), mCurrentMenu.getType(), regionId);
        mFilterUtils.setFilterOptions(mCurrentMenu, query);
        mLoadingQuery = query.setLoading();
        Map<String, String> params = ApiParams.create_stream_list_params(query);

        mActivity.requestServiceOnUiThread(Service.STREAM_LIST, params, (Result<Page<Stream>> result) -> {
            query.setLoaded();
            XLog.d("%s loaded(cost: %dms) menu(%d: %s) streams at %d: ok: %b(%d), msg: %s",
                    TAG, (System.currentTimeMillis() - startTime),
                    menu.getId(), menu.getName(),
                    pageNum, result.ok(), result.getCode(), result.getMsg());
            if (result.nok()) {
                mBinding.showErrTips(result.getMsg());
                return;
            }

            Page<Stream> page = result.getData();
            // A null or negative total keeps the total copied from the previous query.
            if (page.getTotal() != null && page.getTotal() >= 0) {
                query.setTotal(page.getTotal());
            }
            mQuery = query;

            List<Stream> streams = page.getList();
            // Page 1 replaces the whole list and scrolls to the top. Any later page is appended
            // after the rows already loaded.
            mSrcAdapter.addAll(streams, page.getPageNum() == 1);
            if (page.getPageNum() == 1) {
                mSrcView.scrollToPosition(0);
            }
            Trys.run(loaderCallback, Lists.size(streams));
            setPageCount();
        });
    }

    public void reloadStreams() {
        queryStreams(1, null);
    }

    /**
     * Posted so that it runs after layout, when the page size and the last completely visible
     * position reflect the new rows. It passes -1 when no item is found at that position.
     */
    private void setPageCount() {
        mSrcView.post(() -> {
            int pageSize = mSrcView.getPageSize();
            Stream stream = mSrcAdapter.getItem(mSrcView.getLastCompletelyVisibleItemPosition());
            mBinding.setPageCount(mQuery, pageSize, (stream == null ? -1 : stream.__global_position));
        });
    }

    /**
     * Rebuilds each loaded stream's name from its multi-line i18n text for the current language,
     * trimming it by its flags when that setting is on, then redraws every row. Any exception is
     * only logged.
     */
    public void onLocaleChanged() {
        try {
            final String language = ApiContext.getLanguage();
            Map<String, String> stash = new HashMap<>(200);
            final boolean trimStreamName = ApiContext.getInstance().isTrimStreamName();
            int count = mSrcAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Stream data = mSrcAdapter.getItem(i);
                I18nSelector.parseMultiLine(stash, data.getName_i18n(), data.getName(), true);
                if (trimStreamName) {
                    data.setName(Names.trimSteamName(I18nSelector.best(stash, language), data.getFlags()));
                } else {
                    data.setName(I18nSelector.best(stash, language));
                }
            }
            mSrcAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.i("%s onLocaleChanged exception: %s", TAG, e.getMessage());
        }
    }

    public void onMenuChanged(TabMenu tabMenu, Region region) {
        if (tabMenu == null) {
            clearAll();
            return;
        }
        XLog.i("%s onMenuChanged: id: %d, type: %d, name: %s",
                TAG, tabMenu.getId(), tabMenu.getType(), tabMenu.getName());
        mCurrentMenu = tabMenu;
        mCurrentRegion = region;
        // isLiveType is read after mCurrentMenu is assigned, so the cell aspect ratio and column
        // count match the new menu's type before the first page is requested.
        mSrcView.resetAspectRatioWHAndNumColumns(
                TVConstant.getAspectRatioWH(isLiveType()),
                TVConstant.getStreamGridColumns(isLiveType()));
        mFilterUtils.setFilterBoxTips(tabMenu);
        queryStreams(1, null);
    }

    /**
     * Region and mQuery are kept. A later onLoadMore finds no last item and requests nothing.
     */
    public void clearAll() {
        mCurrentMenu = null;
        mSrcAdapter.clear();
        setPageCount();
    }

    public void onFilterOptionChanged() {
        mFilterUtils.setFilterBoxTips(mCurrentMenu);
        queryStreams(1, null);
    }

    public void onItemScroll() {
        setPageCount();
    }

    /**
     * loadCallback receives -1 while a request is still loading, 0 when no request is needed, and
     * otherwise the number of streams received from queryStreams.
     */
    public void onLoadMore(boolean smooth, Callback<Integer> loadCallback) {
        if (mLoadingQuery.isLoading()) {
            Trys.run(loadCallback, -1);
            mActivity.toast("Loading...");
            return;
        }

        final int visibled = mSrcView.getPageSize();
        final int lastItem = mSrcView.getLastCompletelyVisibleItemPosition();
        final int itemCount = mSrcAdapter.getItemCount();
        // Example: with a page size of 12, last visible position 29 and 60 items, distance is 30.
        // That is at least 24, so nothing is loaded.
        final int distance = itemCount - (lastItem + 1);
        // enough items are still buffered below the visible area
        if (distance >= 2 * visibled) {
            Trys.run(loadCallback, 0);
        } else {
            int pageNum = calcNextPageNum();
            if (pageNum < 0) {
                setPageCount();
                Trys.run(loadCallback, 0);
            } else {
                queryStreams(pageNum, loadCallback);
            }
        }
    }

    /**
     * Example: with a page size of 20, the last item at global position 39 and a total of 100,
     * nextPosition is 40. Since 40 % 20 is 0, it returns page 3. A nextPosition that is not a
     * whole multiple of the page size means the last page came back short, so it returns -1.
     */
    private int calcNextPageNum() {
        Stream stream = mSrcAdapter.getItem(mSrcAdapter.getItemCount() - 1);
        if (stream == null || stream.__global_position + 1 >= mQuery.getTotal()) {
            return -1;
        }

        int nextPosition = stream.__global_position + 1;
        int pageSize = mQuery.getPageSize();
        if ((nextPosition % pageSize) != 0) {
            return -1;
        }

        return (nextPosition / pageSize) + 1;
    }

    /**
     * When the region is disabled and the non-disable setting is off, it shows a 15-second toast
     * instead of playing.
     */
    public void onItemClick(View focusedView) {
        if (ApiContext.getInstance().isDisableRegion() && !ApiContext.getInstance().isNonDisable()) {
            ToastParam param = new ToastParam()
                    .autoCloseSecs(15)
                    .content(I18nProperty.DISABLE_REGION_TIPS.getValue());
            mActivity.show(new ToastDialog(mActivity, param));
            return;
        }

        if (mPlayPending) {
            mActivity.toast(I18nProperty.PENDING.getValue());
            return;
        }

        View childView = Views.getChildView(focusedView, mSrcView);
        if (childView == null) {
            return;
        }
        // Set before the asynchronous checkNext so that a second click made during the check is
        // refused. Only the nok path clears it here.
        mPlayPending = true;

        int selectedIndex = mSrcView.getChildAdapterPosition(childView);
        Stream stream = mSrcAdapter.getItem(selectedIndex);

        mActivity.checkNext(stream,
                next -> mActivity.nextTo(next),
                nok -> mPlayPending = false);
    }

    /**
     * Without a usable menu, it only refreshes the filter tips. Otherwise the table callback is
     * moved onto the UI thread, and a null table hides the filter layer.
     */
    public void showFilterOptionGrid() {
        if (mCurrentMenu == null || mCurrentMenu.getId() == null) {
            mFilterUtils.setFilterBoxTips(mCurrentMenu);
            return;
        }

        mFilterUtils.getShowTable(mCurrentMenu, finalTable -> mActivity.runOnUiThread(() -> {
            if (finalTable == null) {
                mFilterUtils.setFilterBoxTips(mCurrentMenu);
                mBinding.filter_option_layer.setVisibility(View.GONE);
                return;
            }

            mBinding.filter_option_layer.setVisibility(View.VISIBLE);
            // Assigns the table only when it is a different object, so the grid is not reset when
            // it is reopened with the same table.
            if (mBinding.filter_option_grid.getTable() != finalTable) {
                mBinding.filter_option_grid.setTable(finalTable);
            }
            mBinding.filter_title.setText(mCurrentMenu.getName());
            // Focus is requested in a post so that the grid has been laid out after becoming
            // visible.
            mBinding.filter_option_grid.post(() -> {
                mActivity.getKeyNavigator().getViewHandlerAndRequestFocus(mBinding.filter_option_grid, null);
            });
        }));
    }

    private StreamViewHolder getHolder(View convertView) {
        return (convertView != null) ? (StreamViewHolder) mSrcView.getChildViewHolder(convertView) : null;
    }

    public int getPreloadDistance() {
        return 15;
    }

    /**
     * View type and layout are chosen from the current menu's type, not from the item. Every row
     * switches together when the menu changes and the data is reset.
     */
    private class SrcAdapter extends RecyclerView.Adapter<StreamViewHolder> {
        private List<Stream> mStreams;

        public SrcAdapter(List<Stream> streams) {
            this.mStreams = streams;
        }

        @Override
        public int getItemViewType(int position) {
            return (isLiveType() ? 0 : 1);
        }

        @Override
        public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(isLiveType() ? LIVE_ITEM_LAYOUT: MOVE_ITEM_LAYOUT, parent, false);
            return new StreamViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StreamViewHolder holder, int position) {
            Stream stream = mStreams.get(position);
            if (stream != null) {
                holder.bindingUIData(mActivity, stream, isLiveType(),
                        mSrcView.getCellWidth(), mSrcView.getCellHeight());
            }
        }

        @Override
        public int getItemCount() {
            return this.mStreams == null ? 0 : this.mStreams.size();
        }

        public Stream getItem(int position) {
            return Lists.getWithSafe(position, this.mStreams);
        }

        public void clear() {
            if (this.mStreams != null) {
                this.mStreams.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * lastIndex is taken before appending. Example: with 40 rows, lastIndex is 39, and adding
         * 20 calls notifyItemRangeInserted(40, 20). When lastIndex is 0 (an empty list or a single
         * row), it does a full refresh instead.
         */
        public void addAll(List<Stream> streams, boolean clearOld) {
            if (clearOld) {
                this.mStreams.clear();
            }
            final int lastIndex = (this.mStreams == null || this.mStreams.isEmpty()) ? 0
                    : this.mStreams.size() - 1;
            boolean noData = (streams == null || streams.isEmpty());
            if (!noData) {
                this.mStreams.addAll(streams);
            }
            if (clearOld) {
                notifyDataSetChanged();
            } else if (!noData) {
                if (lastIndex == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(lastIndex + 1,  streams.size());
                }
            }
        }
    }
}
