/*
 * Shows a horizontal strip of programme-guide (EPG) entries for one channel. init must run first
 * to attach the inner OptionAdapter; loadEPGList then requests the EPG_LIST service and, in its
 * callback, either shows the error tip or turns the entries into options with toOptions and
 * replaces the adapter's whole list. Each Option carries its EPG as data. An entry is marked
 * selected when the current time falls inside it, and onBindViewHolder turns that flag into the
 * row's selected state.
 */
package org.quatetix.tv.player.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.model.data.EPG;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.type.Result;

/**
 * 信息列表: 电子节目单
 */
public class PlayerInfoListAdapter {
    private static final int INFO_ITEM_LAYOUT = R.layout.player_info_epg_item;

    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private RecyclerView mInfoListView;
    private OptionAdapter mOptionAdapter;
    /**
     * Shared by every bind, which overwrites its time on each use, so it carries nothing from one
     * row to the next. Calendar.getInstance uses the device's default time zone, so the dates and
     * times shown are local.
     */
    private Calendar mCalendar = Calendar.getInstance();

    public PlayerInfoListAdapter(PlayerActivity activity, PlayerBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mInfoListView = binding.info_list;
    }

    public void init() {
        this.mOptionAdapter = new OptionAdapter(new ArrayList<>());

        this.mInfoListView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        this.mInfoListView.setAdapter(mOptionAdapter);
    }

    /**
     * The list is made visible before the request returns, so old entries stay on screen until the
     * callback replaces them. init must have been called first, or mOptionAdapter is null when the
     * callback runs.
     */
    public void loadEPGList(Long channelId) {
        this.mInfoListView.setVisibility(View.VISIBLE);

        Map<String, String> params = ApiParams.create_epg_list_params(channelId);

        mActivity.requestServiceOnUiThread(Service.EPG_LIST, params, (Result<List<EPG>> r) -> {
            if (r.nok()) {
                mBinding.showErrTips(r.getMsg());
            } else {
                List<EPG> list = r.getData();

                List<Option> options = toOptions(list);

                // Passing true clears the old entries first, so each load replaces rather than
                // appends; an empty result leaves an empty strip.
                mOptionAdapter.addAll(options, true);
            }
        });
    }

    private List<Option> toOptions(List<EPG> list) {
        List<Option> options = new ArrayList<>();
        // EPG start and stop are compared in seconds, so the clock is divided down from
        // milliseconds.
        long now = System.currentTimeMillis() / 1000;
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            EPG epg = list.get(i);
            // Entries lacking either bound are dropped, so the option list can be shorter than the
            // input; a null input yields an empty list.
            if (epg.getStart() != null && epg.getStop() != null) {
                Option option = new Option();
                option.name = epg.getTitle();
                option.data = epg;
                // Both bounds are inclusive: with start 1000, stop 1600 and now 1600 the entry is
                // selected. Overlapping entries can both end up selected.
                option.selected = epg.getStart() <= now && now <= epg.getStop();

                options.add(option);
            }
        }

        return options;
    }

    private ViewHolder getHolder(View view) {
        // Maps a child view of the list back to its holder; a null view gives null.
        return view != null ? (ViewHolder) mInfoListView.getChildViewHolder(view) : null;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name_text;
        private TextView time_text;
        /**
         * findViewById returns null when the item layout lacks an id, which is why
         * onBindViewHolder checks time_text and date_text before use.
         */
        private TextView date_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name_text = itemView.findViewById(R.id.epg_name);
            time_text = itemView.findViewById(R.id.epg_time);
            date_text = itemView.findViewById(R.id.epg_date);
        }
    }

    private class OptionAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option> mOptions;

        public OptionAdapter(List<Option> options) {
            this.mOptions = options;
        }

        public Option getItem(int position) {
            // Out-of-range positions and an empty list give null instead of throwing.
            return mOptions != null && !mOptions.isEmpty() && position >= 0 && position < mOptions.size() ?
                    mOptions.get(position) : null;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(INFO_ITEM_LAYOUT, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Option option = mOptions.get(position);
            holder.name_text.setText(option.name);
            holder.itemView.setSelected(option.selected);

            EPG epg = (EPG) option.data;
            if (epg == null || epg.getStart() == null || epg.getStop() == null) {
                return;
            }

            // EPG times are in seconds while Calendar takes milliseconds, hence the factor of
            // 1000.
            mCalendar.setTimeInMillis(epg.getStart() * 1000);
            if (holder.date_text != null) {
                // Calendar.MONTH counts from zero, so one is added; March 5 shows as "03.05".
                int month = mCalendar.get(Calendar.MONTH) + 1;
                int date = mCalendar.get(Calendar.DATE);
                String strMonth = month < 10 ? "0" + month : Integer.toString(month);
                String strDate = date < 10 ? "0" + date : Integer.toString(date);
                holder.date_text.setText(String.format("%s.%s", strMonth, strDate));
            }

            if (holder.time_text != null) {
                int h1 = mCalendar.get(Calendar.HOUR_OF_DAY);
                int m1 = mCalendar.get(Calendar.MINUTE);
                String strH1 = h1 < 10 ? "0" + h1 : Integer.toString(h1);
                String strM1 = m1 < 10 ? "0" + m1 : Integer.toString(m1);
                String time1 = String.format("%s:%s", strH1, strM1);

                // The shared calendar is moved to the stop time only after the start fields were
                // read; reading them after this line would show the stop time twice. A 9:05 to
                // 10:30 slot shows "09:05 - 10:30".
                mCalendar.setTimeInMillis(epg.getStop() * 1000);
                int h2 = mCalendar.get(Calendar.HOUR_OF_DAY);
                int m2 = mCalendar.get(Calendar.MINUTE);
                String strH2 = h2 < 10 ? "0" + h2 : Integer.toString(h2);
                String strM2 = m2 < 10 ? "0" + m2 : Integer.toString(m2);
                String time2 = String.format("%s:%s", strH2, strM2);

                holder.time_text.setText(String.format("%s - %s", time1, time2));
            }
        }

        @Override
        public int getItemCount() {
            return mOptions == null ? 0 : mOptions.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the one item layout.
            return 0;
        }

        /**
         * 更新选中项, 返回TRUE表示选中项发生改变
         */
        public boolean setSelected(int position) {
            // Returns true only when the position is valid and not already selected; then every
            // selected option is cleared and redrawn before the target is marked, so exactly one
            // stays selected afterwards.
            boolean changed = false;
            Option option = getItem(position);
            if (option != null && !option.selected) {
                int size = mOptions.size();
                for (int i = 0; i < size; i++) {
                    Option opt = mOptions.get(i);
                    if (opt.selected) {
                        opt.selected = false;
                        notifyItemChanged(i);
                    }
                }

                changed = true;
                option.selected = true;
                notifyItemChanged(position);
            }

            return changed;
        }

        public void addAll(List<Option> options, boolean first) {
            if (first) {
                mOptions.clear();
            }

            // Taken after any clearing: the index of the current last item, or 0 for an empty
            // list.
            int last_pos = mOptions == null || mOptions.isEmpty() ?
                    0 : mOptions.size() - 1;

            boolean cancel = options == null || options.isEmpty();

            if (!cancel) {
                mOptions.addAll(options);
            }

            if (first) {
                notifyDataSetChanged();
            } else if (!cancel) {
                // A last_pos of 0 covers both an empty and a one-item list, so the whole set is
                // redrawn. Otherwise new rows start at last_pos + 1, the old size: with 5 items
                // last_pos is 4 and 3 new ones are announced from position 5.
                if (last_pos == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(last_pos + 1, options.size());
                }
            }
        }
    }
}
