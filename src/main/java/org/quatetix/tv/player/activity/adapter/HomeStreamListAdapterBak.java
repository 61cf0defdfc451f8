/*
 * Drives a paged grid of streams for the selected tab menu. A menu change or filter change resets
 * the columns and requests page 1. Each STREAM_LIST response either shows an error tip or replaces
 * or appends rows in the inner RecyclerView adapter. Only the latest request is applied, because
 * each response is checked against mPendingQuery before it touches mQuery or the list. Scrolling
 * calls onLoadMore, which asks for the next page only when the list ends exactly on a page
 * boundary below the reported total. Item clicks are gated by a region check and a single
 * in-flight play flag.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.utils.HomeFilterUtils;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.Images;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.TVFlag;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TVRecyclerView;

public class HomeStreamListAdapterBak {
    private static final String TAG = "【Home.Src】";
    private static final int MOVE_ITEM_LAYOUT = R.layout.activity_home_vod_item;
    private static final int LIVE_ITEM_LAYOUT = R.layout.activity_home_live_item;

    /**
     * Last applied query. Its page number, page size and total drive onLoadMore and setPageCount,
     * and queryStreams copies it as the base of every new request.
     */
    private StreamQuery mQuery = new StreamQuery().pageNum(1).pageSize(1000);
    /**
     * Query of the request still awaited. Responses for any other query are dropped, and a
     * non-null value blocks onLoadMore.
     */
    private StreamQuery mPendingQuery;

    private HomeActivity mActivity;
    private HomeViewBinding mBinding;
    private TabMenu mCurrentMenu;

    private TVRecyclerView mSrcView;
    private SrcAdapter mSrcAdapter;
    private GridLayoutManager mSrcManager;

    private int mLastClickItemPosition = -1;
    /**
     * Set while a play check runs, so further clicks only show a pending toast. It is cleared by
     * the check's second callback, or at once when the clicked view is not a child of the grid.
     */
    private boolean mPlayPending = false;

    private HomeFilterUtils mFilterUtils;

    public HomeStreamListAdapterBak(HomeActivity a, HomeViewBinding b) {
        mActivity = a;
        mBinding = b;
        mSrcView = null;
        mFilterUtils = new HomeFilterUtils(a, b);
        this.init();
    }

    private void init() {
        // The grid starts with the view's current column count; onMenuChanged later switches it to
        // 4 or 5. The resizer callback re-sizes a cell whenever the view reports new cell
        // dimensions.
        mSrcManager = new GridLayoutManager(mActivity, mSrcView.getNumColumns(), RecyclerView.VERTICAL, false);
        mSrcView.setRequestResizer((cellWidth, cellHeight, viewH) -> {
            onResizeCell(cellWidth, cellHeight, viewH);
        });

        mSrcAdapter = new SrcAdapter(new ArrayList(1000));
        mSrcView.setLayoutManager(mSrcManager);
        mSrcView.setAdapter(mSrcAdapter);
    }

    /**
     * Live menus use aspect-ratio index 0 and the live item layout. Every other type, including no
     * menu at all, uses index 1 and the VOD layout.
     */
    private boolean isLiveType() {
        return mCurrentMenu != null && StreamType.LIVE.isCode(mCurrentMenu.getType());
    }

    /**
     * Builds a request from a copy of mQuery with the given page, menu id, type and filter
     * options, records it as pending, and applies the result on the UI thread. It does nothing
     * when there is no menu or the menu has no id.
     */
    private void queryStreams(int pageNum) {
        if (mCurrentMenu != null && mCurrentMenu.getId() != null) {
            mBinding.cleanErrTips();
            long begin = System.currentTimeMillis();
            StreamType type = StreamType.byCode(mCurrentMenu.getType());
            XLog.d("%s loading menu(%d: %s) streams(%d: %s) at %d ...", TAG, mCurrentMenu.getId(), mCurrentMenu.getName(), mCurrentMenu.getType(), type == null ? "" : type.name(), pageNum);

            StreamQuery q = mQuery.copy().pageNum(pageNum).menu_id(mCurrentMenu.getId()).type(mCurrentMenu.getType());
            mFilterUtils.setFilterOptions(mCurrentMenu, q);
            Map params = ApiParams.create_stream_list_params(q);
            // Recording the query before sending lets the callback recognise stale responses after
            // a later menu or filter change.
            mPendingQuery = q;
            mActivity.requestServiceOnUiThread(Service.STREAM_LIST, params, (Result<Page<Stream>> result) -> {
                // Marked loaded before the stale check, so every response ends the loading state
                // of its own query.
                q.setLoaded();
                if (q != mPendingQuery) {
                    return;
                }
                mPendingQuery = null;
                XLog.d("%s loaded(cost: %dms) menu(%d: %s) streams at %d: ok: %b(%d), msg: %s", TAG, System.currentTimeMillis() - begin, mCurrentMenu.getId(), mCurrentMenu.getName(), pageNum, result.ok(), result.getCode(), result.getMsg());
                if (result.nok()) {
                    mBinding.showErrTips(result.getMsg());
                } else {
                    Page<Stream> pageList = result.getData();
                    // A null or negative total keeps the total carried over from the copied
                    // mQuery.
                    if (pageList.getTotal() != null && pageList.getTotal() >= 0) {
                        q.setTotal(pageList.getTotal());
                    }
                    // Only a successful response becomes the new base query, so an error leaves
                    // paging at the last good page.
                    mQuery = q;
                    List<Stream> list = pageList.getList();
                    mSrcView.selectAspectRatio(isLiveType() ? 0 : 1);
                    // Page 1 replaces the list and scrolls to the top; later pages are appended.
                    boolean isFirstPage = pageList.getPageNum() == 1;
                    mSrcAdapter.addAll(list, isFirstPage);
                    if (isFirstPage)
                        mSrcView.scrollToPosition(0);
                    setPageCount();
                }
            });
        }
    }

    public void reloadStreams() {
        queryStreams(1);
    }

    public void setPageCount() {
        // The page size comes from the view for the current aspect ratio. The first fully visible
        // position is read in a posted runnable, so it reflects the layout after the data change.
        int pageSize = mSrcView.getPageSize(isLiveType() ? 0 : 1);
        mSrcView.post(() -> {
            mBinding.setPageCount(mQuery, pageSize, mSrcView.getFirstCompletelyVisibleItemPosition());
        });
    }

    public void onMenuChanged(TabMenu menu) {
        if (menu == null) {
            clearAll();
        } else {
            int numColumns = 4;
            XLog.i("%s onMenuChanged: id: %d, type: %d, name: %s", TAG, menu.getId(), menu.getType(), menu.getName());
            mCurrentMenu = menu;
            // Live menus get 4 columns and others 5. The span count and the view's column count
            // are set together so layout and cell sizing agree.
            numColumns = isLiveType() ? 4 : 5;
            mSrcManager.setSpanCount(numColumns);
            mSrcView.setNumColumns(numColumns);
            mFilterUtils.setFilterBoxTips(mCurrentMenu);
            queryStreams(1);
        }
    }

    public void clearAll() {
        mCurrentMenu = null;
        // Dropping the pending query makes any in-flight response be ignored.
        mPendingQuery = null;
        mSrcAdapter.clear();
    }

    public void onFilterOptionChanged() {
        mFilterUtils.setFilterBoxTips(mCurrentMenu);
        queryStreams(1);
    }

    public void onLoadMore(boolean isLoadMore) {
        // Requests the next page only when nothing is loading, fewer items are shown than the
        // total, and the last index ends a full page. Example: with pageSize 1000 and 1000 items,
        // lastIndex is 999 and 999 % 1000 == 999, so page 2 is requested. With 1400 items, 1399 %
        // 1000 == 399 and nothing happens.
        if (mQuery.isLoading() || mPendingQuery != null) {
            return;
        }

        int lastIndex = mSrcAdapter.getItemCount() - 1;
        int nextPageNum = mQuery.getPageNum();
        if (mSrcAdapter.getItemCount() < mQuery.getTotal() //
                && lastIndex % mQuery.getPageSize() == mQuery.getPageSize() - 1) {
            nextPageNum += 1;
            queryStreams(nextPageNum);
        }

    }

    public void onItemClick(View itemView) {
        // A disabled region with no exemption shows a 15-second toast dialog instead of playing.
        // Otherwise the item is found by mapping the clicked view to its grid child and adapter
        // position. checkNext then decides whether to go on to nextTo, and its second callback
        // releases mPlayPending.
        if (ApiContext.getInstance().isDisableRegion() && !ApiContext.getInstance().isNonDisable()) {
            ToastParam tp = new ToastParam().autoCloseSecs(15).content(I18nProperty.DISABLE_REGION_TIPS.getValue());
            mActivity.show(new ToastDialog(mActivity, tp));
        } else if (mPlayPending) {
            mActivity.toast(I18nProperty.PENDING.getValue());
        } else {
            mPlayPending = true;
            View view = Views.getChildView(itemView, mSrcView);
            if (view != null) {
                int itemPosition = mSrcView.getChildAdapterPosition(view);
                Stream item = mSrcAdapter.getItem(itemPosition);
                mActivity.checkNext(item, s -> {
                    mActivity.nextTo(s);
                }, v -> {
                    mPlayPending = false;
                });
            } else {
                mPlayPending = false;
            }
        }
    }

    public void showFilterOptionGrid() {
        // Without a menu id, only the filter box tips are refreshed. Otherwise the filter table is
        // fetched and handled on the UI thread: a null table hides the filter layer, while a real
        // table is shown in the grid, which takes focus after layout.
        if (mCurrentMenu == null || mCurrentMenu.getId() == null) {
            mFilterUtils.setFilterBoxTips(mCurrentMenu);
            return;
        }

        mFilterUtils.getShowTable(mCurrentMenu, t -> {
            mActivity.runOnUiThread(() -> {
                if (t == null) {
                    // 当前数据源（tabMenu）无筛选项
                    mFilterUtils.setFilterBoxTips(mCurrentMenu);
                    mBinding.filter_option_layer.setVisibility(View.GONE);
                } else {
                    // 设置筛选的项
                    mBinding.filter_option_layer.setVisibility(View.VISIBLE);
                    // The table is set again only when it differs, so the same table does not
                    // rebuild the grid.
                    if (mBinding.filter_option_grid.getTable() != t) {
                        mBinding.filter_option_grid.setTable(t);
                    }
                    mBinding.filter_title.setText(mCurrentMenu.getName());
                    mBinding.filter_option_grid.post(() -> {
                        mActivity.getKeyNavigator().getViewHandlerAndRequestFocus(mBinding.filter_option_grid, null);
                    });
                }
            });
        });
    }

    private void setVisibility(boolean isVisible, View view) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void bindingUIData(ViewHolder holder, Stream item) {
        // A null tv_opts counts as no flags. The tip bar shows only for series with a non-blank
        // flag tip, and the cover is loaded at the grid's current cell size.
        long tag = item.getTv_opts() == null ? 0 : item.getTv_opts();
        holder.name_text.setText(item.getName());

        String tips = TVFlag.getFlagTipText(tag);
        boolean isShowTips = Strs.isNotBlank(tips) && StreamType.SERIES.isCode(item.getType());
        Views.setVisible(isShowTips, holder.tips_text);
        Views.setText(holder.tips_text, tips);
        if (holder.tips_text != null) {
            // Finished series use the default bar colour; all other tips use the highlight colour.
            if (TVFlag.TIP_FINISHED.isInBits(tag)) {
                holder.tips_text.setBackgroundResource(R.color.default_tip_text_bar_bg_color);
            } else {
                holder.tips_text.setBackgroundResource(R.color.highly_tip_text_bar_bg_color);
            }
        }

        LinearLayout tag_layer = holder.tags_layout;

        // Level, preview, pay and lock tags also need the global show-flags setting; the ad
        // warning tag depends only on its bit.
        boolean isShowFlags = ApiContext.getInstance().isShowTvFlags();
        setVisibility(isShowFlags && TVFlag.isNeedLevel1to3(tag), tag_layer.findViewById(R.id.tag_level));
        setVisibility(isShowFlags && TVFlag.PREVIEW.isInBits(tag), tag_layer.findViewById(R.id.tag_preview));
        setVisibility(isShowFlags && TVFlag.NEED_PAY.isInBits(tag), tag_layer.findViewById(R.id.tag_pay));
        setVisibility(isShowFlags && TVFlag.SAFE_LOCK.isInBits(tag), tag_layer.findViewById(R.id.tag_lock));
        setVisibility(TVFlag.AD_WARN.isInBits(tag), tag_layer.findViewById(R.id.tag_warn));
        // Live items pass false for both cover flags, and VOD items pass true.
        Images.loadVideoCoverImage(mActivity, holder.cover_img, !isLiveType(), !isLiveType(), item.getCover_url(), mSrcView.getCellWidth(), mSrcView.getCellHeight());
    }

    private void onResizeCell(int w, int h, View viewH) {
        // A view with a holder is resized, and its cover is reloaded at the new size if it has a
        // cover URL. A view without a holder has its root, name, cover and cover layer set to w by
        // h directly.
        if (viewH != null && w > 0 && h > 0) {
            ViewHolder holder = getHolder(viewH);
            if (holder != null) {
                int position = mSrcView.getChildAdapterPosition(viewH);
                Stream item = mSrcAdapter.getItem(position);
                setCellSize(w, h, holder);
                if (item != null && Strs.isNotBlank(item.getCover_url())) {
                    Images.loadVideoCoverImage(mActivity, holder.cover_img, !isLiveType(), !isLiveType(), item.getCover_url(), w, h);
                }
            } else {
                Views.setSize(viewH, w, h);
                Views.setSize(viewH.findViewById(R.id.name), w, h);
                Views.setSize(viewH.findViewById(R.id.cover_img), w, h);
                Views.setSize(viewH.findViewById(R.id.cover_layer), w, h);
            }
        }
    }

    private void setCellSize(int w, int h, ViewHolder holder) {
        // A null holder or a non-positive size is ignored. The name gets only the cell width, with
        // -1 passed for its height, while the root, cover layer and cover take the full cell size.
        if (holder == null || w <= 0 || h <= 0) {
            return;
        }

        Views.setSize(holder.itemView, w, h);
        Views.setSize(holder.name_text, w, -1);
        Views.setSize(holder.cover_layer, w, h);
        Views.setSize(holder.cover_img, w, h);
    }

    private ViewHolder getHolder(View viewH) {
        return viewH == null ? null : (ViewHolder) mSrcView.getChildViewHolder(viewH);
    }

    /**
     * Backs the grid with a mutable list that the outer class fills through addAll and clear. The
     * view type is the aspect-ratio index.
     */
    private class SrcAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Stream> mStreams;

        public SrcAdapter(List<Stream> list) {
            mStreams = list;
        }

        @Override
        public int getItemViewType(int position) {
            // All items share one type, derived from the current menu.
            return isLiveType() ? 0 : 1;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(isLiveType() ? LIVE_ITEM_LAYOUT : MOVE_ITEM_LAYOUT, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // When the grid already knows its cell width, new cells are sized from the aspect
            // ratio of their view type, so they appear at the right size before any resize
            // callback.
            if (mSrcView.getCellWidth() > 0) {
                // 确保cell尺寸正确
                float ratio = mSrcView.getAspectRatio(viewType);
                int cellW = mSrcView.calcWidth(ratio);
                int cellH = mSrcView.calcHeight(ratio);
                setCellSize(cellW, cellH, holder);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Stream item = mStreams.get(position);
            if (item != null) {
                bindingUIData(holder, item);
            }
        }

        @Override
        public int getItemCount() {
            return mStreams == null ? 0 : mStreams.size();
        }

        public Stream getItem(int position) {
            return mStreams != null && position >= 0 && position < mStreams.size() ? mStreams.get(position) : null;
        }

        public void clear() {
            if (mStreams != null) {
                mStreams.clear();
                notifyDataSetChanged();
            }
        }

        public void addAll(List<Stream> list, boolean isRefresh) {
            // A refresh clears the list first and redraws everything. For appends, to is the last
            // index before adding, and new rows are reported as inserted from to + 1. Example:
            // 1000 rows plus 1000 more gives to = 999 and inserts 1000..1999. If the list held
            // zero or one row, to is 0 and a full redraw is used instead. An empty append sends no
            // notification.
            if (isRefresh) {
                mStreams.clear();
            }
            int to = 0;
            if (mStreams != null && !mStreams.isEmpty()) {
                to = mStreams.size() - 1;
            }
            boolean isEmpty = list == null || list.isEmpty();
            if (!isEmpty) {
                mStreams.addAll(list);
            }
            if (isRefresh) {
                notifyDataSetChanged();
            } else if (!isEmpty) {
                if (to == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(to + 1, list.size());
                }
            }
        }
    }

    /**
     * Looks up the cell's views once. tips_text may be absent from a layout, and bindingUIData
     * checks for that before styling it.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name_text;
        private TextView tips_text;
        private ImageView cover_img;
        private View cover_layer;
        private LinearLayout tags_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            name_text = (TextView) itemView.findViewById(R.id.name);
            tips_text = (TextView) itemView.findViewById(R.id.tips_text);
            cover_img = (ImageView) itemView.findViewById(R.id.cover_img);
            cover_layer = (View) itemView.findViewById(R.id.cover_layer);
            tags_layout = (LinearLayout) itemView.findViewById(R.id.tags_layout);
        }
    }

    public int getPreloadDistance() {
        return 15;
    }

}
