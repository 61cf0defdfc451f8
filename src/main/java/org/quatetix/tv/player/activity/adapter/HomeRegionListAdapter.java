/*
 * Shows a four-column grid popup of the regions for the activity's current stream type, and
 * switches to a region the user clicks only after it passes several checks. open() turns the
 * regions held by ApiContext into Option entries, marks the one matching the activity's current
 * region, and replaces the adapter's list; close() hides the popup layer. onItemClick chains
 * checkLock, then checkSub, then download, and doLastWork comes last. Each step starts the next
 * one either directly or from the callback it passes along with its dialog. init() must run before
 * open(), because open() uses the adapter that init() creates.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.quatetix.tv.TVApplication;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Sublog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.dialog.DownloadDialog;
import org.quatetix.tv.player.dialog.RegionLockDialog;
import org.quatetix.tv.player.dialog.RegionPayDialog;
import org.quatetix.tv.player.dialog.param.DownloadParam;
import org.quatetix.tv.player.dialog.param.RegionLockParam;
import org.quatetix.tv.player.dialog.param.RegionPayParam;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.RegionFlag;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Checksum;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class HomeRegionListAdapter {

    private final static String TAG = "【Home.Region】";
    /**
     * Used both as the grid's span count and in onBindViewHolder to find first-column cells, so
     * both stay consistent if this changes.
     */
    private static final int NUM_COLUMNS = 4;
    private RecyclerView mListView;
    private HomeViewBinding mBinding;
    private HomeActivity mActivity;

    private ViewAdapter mViewAdapter;
    private static final int REGION_ITEM_LIST_LAYOUT = R.layout.activity_home_region_item;
    /**
     * These placeholder values are replaced in the constructor with the pixel sizes of the dp_16
     * and dp_12 dimensions.
     */
    private int DP16InPixelSize = 16;
    private int DP12InPixelSize = 12;

    public HomeRegionListAdapter(HomeActivity activity, HomeViewBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mListView = binding.region_popup_list;
        DP16InPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.dp_16);
        DP12InPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
    }

    /**
     * The null check keeps repeated calls from swapping the adapter. The list starts empty
     * (capacity 200) and is filled by open().
     */
    public void init() {
        if (mViewAdapter == null) {
            List<Option<Region>> dataFromPreloadLib = new ArrayList<>(200);
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, NUM_COLUMNS, GridLayoutManager.VERTICAL, false);
            mViewAdapter = new ViewAdapter(dataFromPreloadLib);
            mListView.setLayoutManager(layoutManager);
            mListView.setAdapter(mViewAdapter);
        }
    }

    /**
     * Keeps only the regions whose type code matches the given type, in their original order. Each
     * one gets a display name chosen from the region's localized names for the API language. The
     * same name map is passed to parseRegion for every region.
     */
    private List<Option<Region>> toOptions(StreamType type, List<Region> regions) {
        List<Option<Region>> items = new ArrayList<>(Lists.size(regions));
        HashMap<String, String> i18nNames = new HashMap<>(200);
        String lang = ApiContext.getLanguage();

        Region curRegion = mActivity.getCurrentRegion();

        for (int index = 0, total = Lists.size(regions); index < total; ++index) {
            Region item = regions.get(index);
            if (!type.isCode(item.getType())) {
                continue;
            }
            I18nSelector.parseRegion(i18nNames, item, true);
            String name = I18nSelector.bestForce(i18nNames, lang);
            Option<Region> option = new Option<>();
            option.data = item;
            option.name = name;
            // Both ids are checked, so a current region with a null id marks nothing as selected
            // instead of throwing.
            option.selected = curRegion != null
                    && curRegion.getId() != null
                    && curRegion.getId().equals(item.getId());
            items.add(option);
        }
        return items;
    }

    /**
     * Does nothing when no usable stream type is set, so the popup stays hidden. Otherwise it
     * rebuilds the list on every call, so the selection mark reflects the current region.
     */
    public void open() {
        StreamType type = mActivity.getCurrentStreamType();
        if (type == null || type == StreamType.UNK) {
            return;
        }
        mBinding.region_popup_layer.setVisibility(View.VISIBLE);
        List<Option<Region>> options = toOptions(type, ApiContext.getInstance().getRegions());
        // With reset true, the previous contents are discarded rather than appended to.
        mViewAdapter.addAll(options, true);
        // Posted so focus is requested after the RecyclerView has processed the new data.
        mListView.post(() -> {
            Views.requestFocus(mListView);
        });
    }

    public void close() {
        mBinding.region_popup_layer.setVisibility(View.GONE);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title_text;
        private TextView price_text;
        private TextView lock_text;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title_text = itemView.findViewById(R.id.region_item_title);
            this.price_text = itemView.findViewById(R.id.region_item_price);
            this.lock_text = itemView.findViewById(R.id.region_item_lock);
        }
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option<Region>> mRegions;

        public ViewAdapter(List<Option<Region>> itemsData) {
            this.mRegions = itemsData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(REGION_ITEM_LIST_LAYOUT, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Option<Region> dataItem = mRegions.get(position);
            if (dataItem != null) {
                bindingUIData(holder, dataItem);
                // The margins are set on every bind because holders are recycled between
                // positions. For example, position 4 gives 4 % 4 = 0 and no left margin, while
                // position 5 gets the 12dp gap.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = DP16InPixelSize;
                params.leftMargin = (position % NUM_COLUMNS == 0) ? 0 : DP12InPixelSize;
            }
        }

        @Override
        public int getItemCount() {
            return mRegions == null ? 0 : mRegions.size();
        }

        /**
         * The lock label shows for regions with the PWD flag and the price label for regions with
         * the SUB flag. The price text is only written when that label is visible.
         */
        private void bindingUIData(ViewHolder holder, Option<Region> data) {
            holder.title_text.setText(data.name);
            holder.lock_text.setVisibility(
                    (RegionFlag.PWD.isInBits(data.data.getFlags()))
                            ? View.VISIBLE : View.GONE);
            holder.price_text.setVisibility(RegionFlag.SUB.isInBits(data.data.getFlags()) ? View.VISIBLE : View.GONE);
            if (RegionFlag.SUB.isInBits(data.data.getFlags())) {
                holder.price_text.setText(Yuan.toYunString(data.data.getPrice()) + "TC");
            }
            holder.itemView.setSelected(data.selected);
        }

        /**
         * Returns null for any index outside the list. For example, getChildAdapterPosition gives
         * -1 for a view that has no adapter position, so onItemClick then does nothing except
         * close.
         */
        public Option<Region> getDataAt(int index) {
            return (index < 0 || index >= getItemCount()) ? null : mRegions.get(index);
        }

        /**
         * Calls with reset false change nothing and send no notification.
         */
        public void addAll(List<Option<Region>> dataFromPreloadLib, boolean reset) {
            if (reset) {
                mRegions.clear();
                if (dataFromPreloadLib != null) {
                    mRegions.addAll(dataFromPreloadLib);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * close() runs on every click, so the popup is hidden before any lock, pay or download dialog
     * from the chain finishes.
     */
    public void onItemClick(View view) {
        int index = mListView.getChildAdapterPosition(view);
        Option<Region> option = mViewAdapter.getDataAt(index);
        Region item = option == null ? null : option.data;
        if (item != null) {
            Region curRegion = mActivity.getCurrentRegion();
            if (curRegion != null && curRegion.getId().equals(item.getId())) {//重复的不处理
                XLog.i("%s onItemClick(ignore process): id: %d, name: %s", TAG, item.getId(), item.getZh_name());
                Views.requestFocus(mBinding.region_option_box);
            } else {
                // Focus moves to the option box before the chain starts, so it sits there while
                // dialogs are shown.
                Views.requestFocus(mBinding.region_option_box);
                // Order matters: the password gate runs first, then the subscription gate, and the
                // region data is loaded only after both pass.
                checkLock(option.name, item, () ->
                        checkSub(option.name, item, () ->
                                download(item, () -> doLastWork(option))
                        ));
            }
        }
        close();
    }

    /**
     * Nothing changes when the region's type code maps to no StreamType. Otherwise the tips label
     * shows the region's name and the activity is told to reload for that stream type.
     */
    private void doLastWork(Option<Region> option) {
        StreamType streamType = StreamType.byCode(option.data.getType());
        if (streamType != null) {
            mBinding.region_option_tips.setText(option.name);
            Views.requestFocus(mBinding.region_option_box);
            mActivity.onDataVersionChanged(0, streamType);
        }
    }

    /**
     * Regions without the PWD flag continue at once. Protected regions pass their name, id and
     * password to RegionLockDialog, and the chain continues from the callback given with that
     * dialog.
     */
    private void checkLock(String name, Region item, Runnable runnable) {
        if (!RegionFlag.PWD.isInBits(item.getFlags())) {
            Trys.run(runnable);
        } else {
            RegionLockParam lockParam = new RegionLockParam();
            lockParam.setRegionName(name);
            lockParam.setRegionId(item.getId());
            lockParam.setRegionPasswd(item.getPwd());
            mActivity.show(new RegionLockDialog(mActivity, lockParam), () -> {
                Trys.run(runnable);
            });
        }
    }

    /**
     * A stored Sublog for the region that passes Checksum.check counts as a valid subscription and
     * skips the pay dialog. Otherwise RegionPayDialog receives the price and pay days. Any
     * exception while reading the log shows a toast and ends the chain.
     */
    private void checkSub(String name, Region item, Runnable runnable) {
        if (!RegionFlag.SUB.isInBits(item.getFlags())) {
            Trys.run(runnable);
        } else {
            try {
                Sublog log = DaoService.getInstance(mActivity)
                        .getSublog(item.getId());
                if (log != null && Checksum.check(log)) {
                    Trys.run(runnable);
                } else {
                    RegionPayParam payParam = new RegionPayParam();
                    payParam.setRegionId(item.getId());
                    payParam.setRegionName(name);
                    payParam.setRegionPrice(item.getPrice());
                    payParam.setExpiredDays(item.getPay_days());
                    mActivity.show(new RegionPayDialog(mActivity, payParam), () -> {
                        Trys.run(runnable);
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                mActivity.toast("Failed to open subscribe");
            }
        }
    }

    /**
     * Uses the stream data version stored in preferences for the region's type. An unknown type or
     * a blank version shows a toast and stops the chain before anything is loaded. Any exception
     * here also ends in a toast without running the next step.
     */
    private void download(Region item, Runnable runnable) {
        try {
            TVPreferences prefs = mActivity.getTvPreferences();
            StreamType type = StreamType.byCode(item.getType());
            String version = prefs.getStreamDataVersionName(type);
            XLog.i("%s Download: type: %d, id: %d, name: %s", TAG, item.getType(), item.getId(), item.getZh_name());
            if (type == null || type == StreamType.UNK) {
                mActivity.toast("Unknown region type, please log out and login again");
                return;
            }
            if (Strs.isBlank(version)) {
                mActivity.toast("Unknown region version, please log out and login again");
                return;
            }
            // A cached file for this region id and version is parsed and applied at once.
            // Otherwise DownloadDialog fetches the data, and its result is applied in the callback
            // before the chain continues.
            if (StreamCacheV2.isExists(item.getId(), version)) {
                TVApplication.resetRegionAndDataFile(StreamCacheV2
                        .parseFile(
                                StreamCacheV2
                                        .getRegionDataFile(
                                                item.getId(), version
                                        )));
                Trys.run(runnable);
            } else {
                DownloadParam dlParam = new DownloadParam(item);
                mActivity.show(new DownloadDialog(mActivity, dlParam), () -> {
                    TVApplication.resetRegionAndDataFile(dlParam.getResult());
                    Trys.run(runnable);
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.e("%s Download exception: %s", TAG, e.getMessage());
            mActivity.toast("Failed to download stream data file");
        }
    }

}
