/*
 * Fills the vertical stream list in the left panel with the streams of the current tab menu,
 * fetched from the STREAM_LIST service, and starts playback of a clicked stream. onMenuChanged
 * queries only when the menu id changes. Each result is wrapped in Option objects, and the entry
 * matching the current play source is marked selected. The list is then replaced, and it scrolls
 * to that entry if the left layout is showing. A pending flag lets only one click proceed: it is
 * set on a click and cleared only by the checkNext second callback or by the next query.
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
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 视频流列表管理
 **/
public class PlayerStreamListAdapter {

    private static final String TAG = "【Player.src】";

    private static final int SRC_ITEM_LAYOUT = R.layout.player_src_item;

    private RecyclerView mSrcView;

    private StreamAdapter mSrcAdapter;

    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private TabMenu mTabMenu;

    /**
     * While true, further clicks only show a pending toast.
     */
    private boolean mPlayPending = false;

    public PlayerStreamListAdapter(PlayerActivity activity, PlayerBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mSrcView = mBinding.left_src_view;
    }

    public void init() {

        XLog.i("Player src initializing");

        mSrcView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        // Pre-sizes the backing list for 2000 entries; addAll keeps reusing this same list.
        mSrcAdapter = new StreamAdapter(new ArrayList<>(2000));
        mSrcView.setAdapter(mSrcAdapter);
    }

    /**
     * Nothing is requested when the menu type maps to no stream type or to UNK, so the old list
     * stays. The region id is read per stream type from the preferences.
     */
    private void query() {

        // A new query clears any pending click, so the fresh list accepts clicks again.
        mPlayPending = false;

        StreamType type = StreamType.byCode(mTabMenu.getType());
        if (type != null && type != StreamType.UNK) {

            Integer rgn_id = mActivity.getTvPreferences().getStreamDataRegionId(type);
            Map params = ApiParams.create_stream_list_params(StreamCacheV2.copyStreamQuery(StreamCacheV2.newStreamQuery(),
                    1, mTabMenu.getId(), mTabMenu.getType(), rgn_id));
            mActivity.requestServiceOnUiThread(Service.STREAM_LIST, params, (Result<Page<Stream>> result) -> {

                XLog.i("%s query %s: type: %s, rgn_id: %d, tab_id: %d, count: %d, null: %b",
                        TAG , (result.ok() ? "Ok" : "Nk"), type.name(), rgn_id, mTabMenu.getId(), result.getDataSize(), (mSrcAdapter == null));

                // On failure the error tip is shown and the previous list is left in place.
                if (result.nok()) {
                    mBinding.showErrTips(result.getMsg());
                } else {

                    List<Option<Stream>> items = Lists.buildOptions(result.getData().getList());
                    // The current stream is matched by id, and only the first match is marked
                    // selected.
                    Option<Stream> current = Lists.find(items, option -> mActivity.isCurrentPlaySource(option.data.getId()));
                    if (current != null) {
                        current.selected = true;
                    }

                    mSrcAdapter.addAll(items, true);
                    checkIfNeedScroll();
                }
            });
        }
    }

    /**
     * Scrolls once the panel is shown, covering a list that was loaded while it was hidden.
     */
    public void onShow() {
        checkIfNeedScroll();
    }

    public void onMenuChanged(TabMenu menu) {
        try {

            // A null menu or null id is ignored, and picking the same menu id again does not query
            // again.
            if (menu != null && menu.getId() != null) {
                if (mTabMenu == null || !menu.getId().equals(mTabMenu.getId())) {
                    mTabMenu = menu;
                    query();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s load streams exception: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * index is a child index among attached views, not an adapter position, so it is converted
     * first. A click on the stream that is already playing does nothing.
     */
    public void onClicked(int index) {

        Trys.run(TAG, "onClicked", () -> {

            View view = mSrcView.getChildAt(index);
            int pos = mSrcView.getChildAdapterPosition(view);
            Option<Stream> option = mSrcAdapter.getItem(pos);
            Stream cel = option == null ? null : option.data;
            if (cel != null && !mActivity.isCurrentPlaySource(cel.getId())) {

                if (mPlayPending) {
                    mActivity.toast(I18nProperty.PENDING.getValue());
                } else {
                    mPlayPending = true;
                    // The clicked row is highlighted at once, before the play source is created.
                    mSrcAdapter.setSelected(cel);

                    // playStream runs through checkNext; the second callback only clears the
                    // pending flag.
                    mActivity.checkNext(cel, this::playStream, data -> {
                        mPlayPending = false;
                    });
                }
            }
        });
    }

    private void playStream(Stream stream) {

        // If the play source comes back null, nothing is switched.
        mActivity.createPlaySource(stream, ps -> {
            if (ps != null) {
                mActivity.switchSource(ps);
            }
        });
    }

    private class StreamAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Option<Stream>> mOptions;

        public StreamAdapter(List<Option<Stream>> list) {
            mOptions = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(SRC_ITEM_LAYOUT, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            Option<Stream> optVal = mOptions.get(position);
            Stream stream = optVal.data;

            holder.name_text.setText(Strs.def(stream.getName()));
            holder.itemView.setSelected(optVal.selected);
        }

        @Override
        public int getItemCount() {
            return mOptions == null ? 0 : mOptions.size();
        }

        public Option<Stream> getItem(int position) {
            return Lists.getWithSafe(position, mOptions);
        }

        /**
         * Matches by id equality, so every row sharing the id is marked. Only rows whose state
         * changes are notified.
         */
        public void setSelected(Stream stream) {

            for (int i = 0, size = getItemCount(); i < size; i++) {

                Option<Stream> optVal = mOptions.get(i);
                if (optVal.data.getId().equals(stream.getId())) {
                    optVal.selected = true;
                    notifyItemChanged(i);
                } else if (optVal.selected) {
                    optVal.selected = false;
                    notifyItemChanged(i);
                }
            }
        }

        /**
         * Returns the first selected index, or -1 when none is selected.
         */
        public int getSelectedAt() {
            for (int i = 0, size = getItemCount(); i < size; i++) {
                Option<Stream> optVal = mOptions.get(i);
                if (optVal.selected) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Here a startPos of 0 (0 or 1 old items) forces a full refresh even when nothing was
         * added. Otherwise the insert starts at the old size: 3 old items give startPos 2 and an
         * insert from 3.
         */
        public void addAll(List<Option<Stream>> items, boolean reset) {

            if (reset) {
                mOptions.clear();
            }

            int startPos = Lists.isEmpty(mOptions) ? 0 : mOptions.size() - 1;
            boolean addEmpty = Lists.isEmpty(items);
            if (!addEmpty) {
                mOptions.addAll(items);
            }

            if (reset) {
                notifyDataSetChanged();
            } else if (startPos == 0) {
                notifyDataSetChanged();
            } else if (!addEmpty) {
                notifyItemRangeInserted(startPos + 1, items.size());
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name_text;

        public ViewHolder(View view) {
            super(view);

            name_text = view.findViewById(R.id.name);
        }
    }

    /**
     * Scrolls only while the left layout is showing, using the first selected index; -1 is passed
     * to scrollToIfNeed as-is.
     */
    private void checkIfNeedScroll() {
        if (mBinding.isShowLeftLayout()) {
            Views.scrollToIfNeed(mSrcAdapter.getSelectedAt(), mSrcView);
        }
    }
}
