/*
 * Drives the home screen's left menu list as a RecyclerView. It requests menus for the current
 * stream type and region, keeps only those matching the type, and shows them. It then passes the
 * chosen menu to HomeStreamListAdapter. init must run first, since it creates the adapter that
 * every other method uses. A load keeps the previously chosen menu when its id is still present
 * and otherwise picks the first. Focus events, stream type switches and locale changes all lead
 * back to onMenuChanged or a reload, and these share mStreamType, mCurrentRegion and mCurrentMenu.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.SettingItemType;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;

public class HomeMenuListAdapter {

    private static final String TAG = "【Home.Menu】";
    private static final int MENU_ITEM_LAYOUT = R.layout.activity_home_menu_item;

    private HomeActivity mActivity;

    private HomeViewBinding mBinding;

    /**
     * Last menu handed to the stream list adapter, which onMenuChanged compares by id to skip
     * repeats.
     */
    private TabMenu mCurrentMenu;

    /**
     * Assigned only by onSwitchMenuType; every request and filter reads it.
     */
    private StreamType mStreamType = StreamType.LIVE;

    private HomeStreamListAdapter mStreamListAdapter;

    private RecyclerView mMenuView;

    private MenuAdapter mMenuAdapter;

    /**
     * May be null, in which case the menu request carries a null region id.
     */
    private Region mCurrentRegion;

    public HomeMenuListAdapter(HomeActivity activity,
                               HomeViewBinding binding,
                               HomeStreamListAdapter streamListAdapter) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mStreamListAdapter = streamListAdapter;
        this.mMenuView = this.mBinding.left_menu_list;
    }

    public void init() {
        mMenuAdapter = new MenuAdapter(new ArrayList<>(1000));
        mMenuView.setLayoutManager(new LinearLayoutManager(mActivity));
        mMenuView.setAdapter(mMenuAdapter);
        // The region is refreshed first because loadMenus reads mCurrentRegion when building the
        // request.
        refreshMenuRegion(mStreamType);
        loadMenus();
    }

    public void loadMenus() {
        Integer region_id = mCurrentRegion == null ? null : mCurrentRegion.getId();
        Map params = ApiParams.create_menu_params(mStreamType.getCode(), region_id);
        Integer logRegionId = region_id;
        mActivity.requestServiceOnUiThread(Service.MENU, params, (Result<List<TabMenu>> result) -> {
            XLog.d("%s loading: type: %s, regionId: %d: ok: %b(%d), msg: %s, menus: %d", TAG, mStreamType.name(), logRegionId, result.ok(), result.getCode(), result.getMsg(), result.getDataSize());
            if (result.ok()) {
                List<TabMenu> menus = result.getData();
                if (menus == null) {
                    menus = new ArrayList<>();
                }
                List<TabMenu> filterMenus = filterMenus(mStreamType, menus);
                // Runs before mCurrentMenu is cleared, because it searches the new list for the
                // previous menu's id.
                TabMenu defaultMenu = getDefaultMenu(filterMenus);
                mMenuAdapter.addAll(filterMenus, true);
                // Cleared so the posted onMenuChanged never skips the default as a repeat, and the
                // stream list reloads even when the same menu id survives, for example after a
                // region change.
                mCurrentMenu = null;
                mMenuView.post(() -> {
                    onMenuChanged(defaultMenu);
                });
            } else {
                mActivity.toast("Failed to load menu");
            }
        });
    }

    public void refreshMenus() {
        refreshMenuRegion(mStreamType);
        loadMenus();
    }

    public void onLocaleChanged() {
        try {
            refreshMenuRegion(this.mStreamType);
            String locale = ApiContext.getLanguage();
            HashMap<String, String> i18n = new HashMap<>(200);
            int count = mMenuAdapter.getItemCount();
            TabMenu item;
            // The same i18n map is reused for every item: parseTab fills it from the item and best
            // picks the name for the current language.
            for (int i = 0; i < count; i++) {
                item = mMenuAdapter.getItem(i);
                I18nSelector.parseTab(i18n, item, true);
                item.setName(I18nSelector.best(i18n, locale));
            }
            mMenuAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.i("%s onLocaleChanged exception: %s", TAG, e.getMessage());
        }
    }

    private TabMenu getDefaultMenu(List<TabMenu> menus) {
        if (mCurrentMenu != null && mCurrentMenu.getId() != null) {
            int size = Lists.size(menus);
            TabMenu menu;
            for (int i = 0; i < size; i++) {
                menu = menus.get(i);
                if (menu != null && mCurrentMenu.getId().equals(menu.getId())) {
                    return menu;
                }
            }
        }
        // With no previous match, an empty list yields null and any other list yields its first
        // menu.
        return menus != null && menus.isEmpty() ? null : menus.get(0);
    }

    private void setSelected(TabMenu selectMenu) {
        if (selectMenu != null) {
            // Deferred until the view processes its queue, and only rows attached as children are
            // visited, so off-screen menus are untouched.
            mMenuView.post(() -> {
                View selectedView = null;
                View child;
                TabMenu menu;
                int position;
                for (int i = 0, count = mMenuView.getChildCount(); i < count; i++) {
                    child = mMenuView.getChildAt(i);
                    if (child != null) {
                        position = mMenuView.getChildAdapterPosition(child);
                        menu = mMenuAdapter.getItem(position);
                        if (menu != null && menu.getId() != null && menu.getId().equals(selectMenu.getId())) {
                            selectedView = child;
                        } else {
                            child.setSelected(false);
                        }
                    }
                }
                // A matching row that already has focus is left as it is.
                if (selectedView != null && !selectedView.isFocused()) {
                    Views.setSelectedAndClearOthers(selectedView, mMenuView, true);
                }
            });
        }
    }

    private void onMenuChanged(TabMenu menu) {
        // A null menu passes this check, so mCurrentMenu becomes null, the stream adapter is told
        // with a null menu, and setSelected ignores it.
        if (menu != null && mCurrentMenu != null && mCurrentMenu.getId() != null &&
                mCurrentMenu.getId().equals(menu.getId())) {
            return;
        }
        mCurrentMenu = menu;
        mStreamListAdapter.onMenuChanged(menu, mCurrentRegion);
        setSelected(menu);
    }

    public void OnMenuFocused(View view) {
        View child = Views.getChildView(view, mMenuView);
        if (child != null) {
            ViewHolder holder = getHolder(child);
            if (holder != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row with no
                // current position, and that value goes to getItem unchanged.
                onMenuChanged(mMenuAdapter.getItem(holder.getAdapterPosition()));
            }
        }
    }

    public StreamType getCurrentStreamType() {
        return mStreamType;
    }

    public Region getCurrentRegion() {
        return mCurrentRegion;
    }

    public void onSwitchMenuType(StreamType type) {
        // Visibility is set on every call, even for a null or unchanged type, and the filter box
        // is hidden only for LIVE.
        mBinding.filter_option_box.setVisibility(type == StreamType.LIVE ? View.INVISIBLE : View.VISIBLE);
        if (type != null && mStreamType != type) {
            // On a real change, the data version shown in settings is updated for the new type
            // before the region and menus are reloaded.
            String version = ApiContext.getInstance().getStreamDataFilePath().getVersionName(type);
            mBinding.setSettingItemValue(SettingItemType.DATA_VERSION, version, true);
            mStreamType = type;
            refreshMenuRegion(type);
            loadMenus();
        }
    }

    private void refreshMenuRegion(StreamType streamType) {
        mCurrentRegion = mBinding.setCurrentRegion(streamType, mActivity.getTvPreferences(), ApiContext.getInstance().getRegions());
    }

    private List<TabMenu> filterMenus(StreamType streamType, List<TabMenu> menus) {
        // Returns the input list itself when the type is null or UNK or there is nothing to
        // filter; otherwise a new list keeps only menus whose type matches streamType.isCode.
        if (streamType == null || streamType == StreamType.UNK || menus == null || menus.isEmpty()) {
            return menus;
        }
        List<TabMenu> newMenus = new ArrayList<>();
        TabMenu menu;
        for (int i = 0, size = Lists.size(menus); i < size; i++) {
            menu = menus.get(i);
            if (streamType.isCode(menu.getType())) {
                newMenus.add(menu);
            }
        }
        return newMenus;
    }

    private ViewHolder getHolder(View view) {
        // The cast holds because every child of mMenuView is created by MenuAdapter.
        return view == null ? null : (ViewHolder) mMenuView.getChildViewHolder(view);
    }

    private class MenuAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<TabMenu> mMenus;

        public MenuAdapter(List<TabMenu> menus) {
            mMenus = menus;
        }

        public TabMenu getItem(int position) {
            return Lists.getWithSafe(position, mMenus);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(MENU_ITEM_LAYOUT, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TabMenu menu = mMenus.get(position);
            holder.name_text.setText(Strs.def(menu.getName()));
        }

        @Override
        public int getItemCount() {
            return this.mMenus == null ? 0 : this.mMenus.size();
        }

        /**
         * With clear set, an empty input empties the list and notifies only if it held items,
         * while a non-empty input replaces the contents, or is appended when clear is false.
         */
        public void addAll(List<TabMenu> menus, boolean clear) {
            if (Lists.isEmpty(menus)) {
                if (clear && !mMenus.isEmpty()) {
                    mMenus.clear();
                    notifyDataSetChanged();
                }
            } else {
                if (clear) {
                    mMenus.clear();
                }
                mMenus.addAll(menus);
                notifyDataSetChanged();
            }
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name_text;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The inflated root may itself be the label; otherwise the label is looked up by the
            // name id.
            if (view instanceof TextView) {
                name_text = (TextView) view;
            } else {
                name_text = view.findViewById(R.id.name);
            }
        }

    }

}
