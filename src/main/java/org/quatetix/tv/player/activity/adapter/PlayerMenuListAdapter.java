/*
 * Fills the left-hand channel menu, a vertical list of TabMenu options, and keeps the chosen menu
 * in step with a PlayerStreamListAdapter. init attaches the inner MenuAdapter; loadMenus fetches
 * menus for live streams, replaces the list, picks the menu matching the tab being played or else
 * the first one, and scrolls to it. Each change of current menu, from loading or from focus moving
 * onto a row through OnMenuFocused, goes through setCurrentMenu, which stores it, tells the stream
 * list and moves the selected mark. openMenuLayout shows the panel and repeats the divider
 * measuring and scrolling.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.IF;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;

/**
 * 左侧: 频道菜单列表
 */
public class PlayerMenuListAdapter {
    private static final String TAG = "【Player.Menu】";
    private static final int MENU_ITEM_LAYOUT = R.layout.player_menu_item;

    /**
     * Zero means not yet measured; once a positive height is stored, measure_menu_top_divider does
     * nothing more.
     */
    private int mMenu_top_divider_height = 0;
    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private RecyclerView mMenuView;
    private MenuAdapter mMenuAdapter;
    private PlayerStreamListAdapter mStreamListAdapter;
    private TabMenu mCurrentMenu;

    public PlayerMenuListAdapter(PlayerActivity activity, PlayerBinding binding,
                                 PlayerStreamListAdapter streamListAdapter) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mStreamListAdapter = streamListAdapter;
        this.mMenuView = binding.left_menu_view;
    }

    /**
     * Must run before loadMenus, OnMenuFocused or openMenuLayout, all of which use mMenuAdapter.
     */
    public void init() {
        XLog.i("Player menu initializing");
        this.mMenuAdapter = new MenuAdapter(new ArrayList<>(200));
        this.mMenuView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        this.mMenuView.setAdapter(mMenuAdapter);
    }

    public void measure_menu_top_divider() {
        if (mMenu_top_divider_height == 0) {
            // The list is hidden while waiting so the divider is not seen in its old place;
            // INVISIBLE keeps the list's layout size so its rows can still be laid out. The
            // measuring is deferred with post so the first row can exist when it runs.
            mMenuView.setVisibility(View.INVISIBLE);
            mMenuView.post(() -> {
                mMenuView.setVisibility(View.VISIBLE);

                // If no row is attached yet or the text height comes back as 0, the field stays 0
                // and the next call tries again.
                if (mMenu_top_divider_height == 0 && mMenuView.getChildCount() > 0) {
                    View item = mMenuView.getChildAt(0);
                    ViewHolder holder = getHolder(item);
                    int height = Views.getTextHeight(holder.name_text);
                    if (height > 0) {
                        XLog.d("%s Measure menu top divider height: %d, view-height: %d, text-height: %d",
                                TAG, height, item.getHeight(), holder.name_text.getHeight());
                        mMenu_top_divider_height = height;
                        View divider = mActivity.findViewById(R.id.left_top_divider);
                        if (divider != null) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
                            // The divider's top margin becomes the text height measured on the
                            // first menu row.
                            params.topMargin = mMenu_top_divider_height;
                            divider.setLayoutParams(params);
                        }
                    }
                }
            });
        }
    }

    public void loadMenus(StreamType streamType) {
        // Only LIVE gets past this test; null and UNK also fail the last comparison, so the
        // earlier checks add no case of their own.
        if (streamType == null || streamType == StreamType.UNK || streamType != StreamType.LIVE) {
            return;
        }

        // The region id stored for this stream type is sent with the request and also logged.
        Integer rgn_id = mActivity.getTvPreferences().getStreamDataRegionId(streamType);
        Map<String, String> params = ApiParams.create_menu_params(streamType.getCode(), rgn_id);
        mActivity.requestServiceOnUiThread(Service.MENU, params, r -> {
            XLog.w("Player menu loading: ok: %b(%d), type: %s, rgn_id: %d, msg: %s",
                    r.ok(), r.getCode(), streamType.name(), rgn_id, r.getMsg());
            if (r.nok()) {
                mBinding.showErrTips(r.getMsg());
            } else {
                List<TabMenu> menus = Lists.cast(r.getData(), true, TabMenu.class);
                List<Option<TabMenu>> options = Lists.buildOptions(menus);
                mMenuAdapter.addAll(options, true);

                measure_menu_top_divider();

                // The first option whose menu id matches the tab now playing is marked and made
                // current; without a match the first menu of the list becomes current.
                Option<TabMenu> found = Lists.find(options, option ->
                        mActivity.isCurrentPlayTabId(option.data.getId()));

                if (found == null) {
                    setCurrentMenu(Lists.getFirst(menus));
                } else {
                    found.selected = true;
                    setCurrentMenu(found.data);
                }

                // Runs after the current menu is set, since scrolling looks that menu up in the
                // refreshed list.
                checkIfNeedScroll();
            }
        });
    }

    public TabMenu getCurrentMenu() {
        return mCurrentMenu;
    }

    /**
     * A null menu is ignored, keeping the previous one. Otherwise the stream list is told of the
     * change and the menu rows are re-marked, so the panel's two lists stay in step.
     */
    private void setCurrentMenu(TabMenu menu) {
        if (menu != null) {
            mCurrentMenu = menu;
            mStreamListAdapter.onMenuChanged(menu);
            mMenuAdapter.setSelected(menu);
        }
    }

    /**
     * Resolves the focused view to its row in this list and makes that row's menu current, so
     * moving focus alone switches the stream list. When no holder or option is found, nothing
     * changes.
     */
    public void OnMenuFocused(View child) {
        ViewHolder holder = getHolder(Views.getChildView(child, mMenuView));
        if (holder != null) {
            Option<TabMenu> option = mMenuAdapter.getItem(holder.getAdapterPosition());
            TabMenu menu = option != null ? option.data : null;
            setCurrentMenu(menu);
        }
    }

    public void openMenuLayout() {
        // Any exception while opening is logged and swallowed, so the activity keeps running, but
        // the steps after the failing one are skipped.
        try {
            mBinding.showLeftLayout();
            measure_menu_top_divider();
            checkIfNeedScroll();
            mStreamListAdapter.onShow();
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s openMenuLayout exception: %s", TAG, e.getMessage()), e);
        }
    }

    private void checkIfNeedScroll() {
        // 滚动到选中位置
        if (mBinding.isShowLeftLayout() && mCurrentMenu != null) {
            int pos = mMenuAdapter.find(item -> item.getId().equals(mCurrentMenu.getId()));
            Views.scrollToIfNeed(pos, mMenuView);
        }
    }

    private ViewHolder getHolder(View view) {
        return view != null ? (ViewHolder) mMenuView.getChildViewHolder(view) : null;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name_text = itemView.findViewById(R.id.name);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option<TabMenu>> mOptions;

        public MenuAdapter(List<Option<TabMenu>> options) {
            this.mOptions = options;
        }

        public Option<TabMenu> getItem(int index) {
            return Lists.getWithSafe(index, mOptions);
        }

        public boolean isEmpty() {
            return mOptions == null || mOptions.isEmpty();
        }

        private View inflateItemView() {
            return LayoutInflater.from(mActivity.getContext()).inflate(MENU_ITEM_LAYOUT, null, false);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(MENU_ITEM_LAYOUT, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Option<TabMenu> option = mOptions.get(position);
            TabMenu menu = option.data;
            // option.data must be non-null here, since its name is read without a check.
            holder.name_text.setText(Strs.def(menu.getName()));
            holder.itemView.setSelected(option.selected);
        }

        @Override
        public int getItemCount() {
            return mOptions == null ? 0 : mOptions.size();
        }

        /**
         * @return 返回找到的数据项位置, 不存在返回负数
         */
        public int find(IF<TabMenu> matcher) {
            // Returns the first matching index, or -1 when nothing matches or the list is empty.
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                Option<TabMenu> opt = mOptions.get(i);
                if (matcher.is(opt.data)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 选中指定频道, 其他频道取消选中
         */
        public void setSelected(TabMenu menu) {
            // Matching is by id with equals, so every option's id must be non-null. Each row with
            // a matching id is marked and redrawn, even one already selected, while other rows are
            // redrawn only if they were selected before.
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                Option<TabMenu> opt = mOptions.get(i);
                if (opt.data.getId().equals(menu.getId())) {
                    opt.selected = true;
                    notifyItemChanged(i);
                } else if (opt.selected) {
                    opt.selected = false;
                    notifyItemChanged(i);
                }
            }
        }

        /**
         * With first true the list is cleared and redrawn whole, even for empty options; when
         * appending, null or empty options change nothing.
         */
        public void addAll(List<Option<TabMenu>> options, boolean first) {
            if (first) {
                mOptions.clear();
            }

            // Index of the last item left after any clearing, or 0 when none remain.
            int last_pos = mOptions == null || mOptions.isEmpty() ?
                    0 : mOptions.size() - 1;

            boolean cancel = options == null || options.isEmpty();

            if (!cancel) {
                mOptions.addAll(options);
            }

            if (first) {
                notifyDataSetChanged();
            } else if (!cancel) {
                // A last_pos of 0 means zero or one old item, so the whole set is redrawn;
                // otherwise with 4 old items new rows are announced from position 4.
                if (last_pos == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(last_pos + 1, options.size());
                }
            }
        }
    }
}
