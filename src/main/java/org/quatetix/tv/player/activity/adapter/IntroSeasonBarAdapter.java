/*
 * Manages the season strip of the detail screen and decides which season starts selected.
 * showIntro resets the strip's key handler, then either clears the strip or lists the intro's
 * seasons. It preselects the season containing the play log's episode, or the first season when
 * none does. Selection changes are reported to the activity through onSeasonSelected. The
 * Option.selected flags hold the strip's selection: focus changes move them and
 * getCurrentSeasonSelected reads them back.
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
import java.util.List;

import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.IntroActivity;
import org.quatetix.tv.player.model.binding.IntroBinding;
import org.quatetix.tv.player.model.data.Intro;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.support.GroupViewKeyHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Lists;

/**
 * 详情页-季度帮助类
 */
public class IntroSeasonBarAdapter {
    private static final int INTRO_SEASON_ITEM = R.layout.intro_season_item;
    private RecyclerView mSeasonView;
    private IntroActivity mActivity;
    private IntroBinding mBinding;
    private SeasonAdapter mSeasonAdapter;

    public IntroSeasonBarAdapter(IntroActivity activity, IntroBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mSeasonView = binding.season_bar;
        init();
    }

    private void init() {
        mSeasonAdapter = new SeasonAdapter(new ArrayList<>(100));
        mSeasonView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mSeasonView.setAdapter(mSeasonAdapter);
    }

    /**
     * True only when the log has both a season and an episode number, the season number equals
     * season.getNum(), and the season holds an episode with that episode number. For example, a
     * log at season 2 episode 5 matches season 2 only if season 2 has an episode numbered 5.
     */
    private boolean isSeasonAndEpisode(Playlog log, Season season) {
        return log != null && season != null && log.getSeason_num() != null && log.getEpisode_num() != null && log.getSeason_num().equals(season.getNum()) && Lists.has(season.getEpisodes(), e -> e != null && log.getEpisode_num().equals(e.getNum()));
    }

    // 显示季度和剧集
    public void showIntro(Intro intro, Playlog log) {
        GroupViewKeyHandler handler = (GroupViewKeyHandler) mActivity.getKeyNavigator().getViewKeyHandler(mSeasonView);
        if (handler != null) {
            handler.requestReset(null, false);
        }
        // With no seasons the strip is emptied and the activity is told that no season and no
        // episode are selected.
        if (intro == null || Lists.isEmpty(intro.getSeasons())) { // 无季集数信息
            mSeasonAdapter.addAll(null, true);
            mActivity.onSeasonSelected(null, null);
        } else {
            showSeasons(intro.getSeasons(), log, handler);
        }
    }

    // 显示季
    private void showSeasons(List<Season> seasons, Playlog log, GroupViewKeyHandler handler) {
        List<Option<Season>> options = Lists.buildOptions(seasons);
        // index is -1 when no season matches the play log, which includes a null log.
        int index = Lists.findAt(options, ele -> isSeasonAndEpisode(log, ele.data));
        Option<Season> target;
        if (index < 0) {
            target = Lists.getFirst(options); // 默认第一季
        } else {
            target = options.get(index); // 已选择的季
        }
        // target takes the return value of Option.setSelected, and that is what the callback
        // reads. The play log's episode id is passed whenever a log exists, even when the first
        // season was picked by default.
        target = Option.setSelected(target, true);
        mSeasonAdapter.addAll(options, true);
        // Only a season found from the play log is scrolled to, and the 20 ms delay lets the
        // refreshed list lay out first.
        if (index >= 0) { // 滚动到已选择的季
            int post = index;
            mSeasonView.postDelayed(() -> Views.scrollToIfNeed(post, mSeasonView), 20);
        }
        // 选择/默认季回调
        mActivity.onSeasonSelected(target == null ? null : target.data, log != null ? log.getEpisode_id() : null);
    }

    // 用户切换了季
    public void onFocusedAt(int index) {
        // index is a child index in the strip. A focus move selects that season and notifies the
        // activity with a null episode id.
        View currentFocusView = Views.getChildAt(index, mSeasonView);
        if (currentFocusView != null) {
            int position = mSeasonView.getChildAdapterPosition(currentFocusView);
            mSeasonAdapter.setSelected(position);
            Option<Season> season = mSeasonAdapter.getItem(position);
            // 通知
            mActivity.onSeasonSelected(season.data, null);
        }
    }

    public Season getCurrentSeasonSelected() {
        // getSelected yields the position of the first selected option.
        int index = mSeasonAdapter.getSelected();
        Option<Season> season = mSeasonAdapter.getItem(index);
        return season == null ? null : season.data;
    }

    private ViewHolder getHolder(View view) {
        return view == null ? null : (ViewHolder) mSeasonView.getChildViewHolder(view);
    }

    private class SeasonAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option<Season>> mSeasons;

        public SeasonAdapter(List<Option<Season>> seasons) {
            this.mSeasons = seasons;
        }

        /**
         * Returns null only for an empty list; otherwise index must be a valid position.
         */
        public Option<Season> getItem(int index) {
            return mSeasons != null && !mSeasons.isEmpty() ? mSeasons.get(index) : null;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(INTRO_SEASON_ITEM, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Option<Season> option = mSeasons.get(position);
            Season season = option == null ? null : option.data;
            // Items without a season are not bound, so nothing is written to their view.
            if (season != null) {
                // 设置季数描述
                Views.setText(holder.name_view, season.getShowName());
                holder.itemView.setSelected(option.selected);
            }
        }

        @Override
        public int getItemCount() {
            return mSeasons == null ? 0 : mSeasons.size();
        }

        /**
         * Unlike the other strips, the target item is notified even when it was already selected,
         * while the other items are notified only when their flag is cleared.
         */
        public void setSelected(int index) {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                Option<Season> ele = getItem(i);
                if (i == index) {
                    ele.selected = true;
                    notifyItemChanged(i);
                } else {
                    if (ele.selected) {
                        ele.selected = false;
                        notifyItemChanged(i);
                    }
                }
            }
        }

        /**
         * Returns the first selected position, or -1 when no option is selected or the list is
         * empty.
         */
        public int getSelected() {
            int index = -1;
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                Option<Season> ele = getItem(i);
                if (ele.selected) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Clearing notifies even when lst is empty, so the strip is emptied on screen; no
         * scrolling happens here.
         */
        public void addAll(List<Option<Season>> lst, boolean clear) {
            if (clear) {
                mSeasons.clear();
            }
            boolean empty = Lists.isEmpty(lst);
            if (!empty) {
                mSeasons.addAll(lst);
            }
            if (clear || !empty) {
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name_view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout may be the TextView itself or contain one with id R.id.name.
            name_view = itemView instanceof TextView ? (TextView) itemView : itemView.findViewById(R.id.name);
        }
    }
}
