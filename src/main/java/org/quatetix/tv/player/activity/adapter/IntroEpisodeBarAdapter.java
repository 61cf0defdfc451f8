/*
 * Drives the horizontal episode strip of the detail screen, a RecyclerView holding one Option per
 * episode of the chosen season, where each option's selected flag becomes the item view's selected
 * state. showEpisodes replaces the list from a Season, resets the strip's key handler, and after
 * layout reports the visible range and item count back to the activity. requiredFocusAtEpisodeId
 * scrolls to an episode and moves key focus onto it. onClickedAt turns a focused child index into
 * an episode, marks it selected and asks the activity to play it. Focus is moved through the
 * GroupViewKeyHandler that the activity's key navigator holds for the strip.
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

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.IntroActivity;
import org.quatetix.tv.player.model.binding.IntroBinding;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.support.GroupViewKeyHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Lists;

/**
 * 详情页-集数帮助类
 */
public class IntroEpisodeBarAdapter {
    private static final String TAG = "【Intro.eps】";
    private static final int INTRO_EPISODE_ITEM = R.layout.intro_episode_item;
    private IntroActivity mActivity;
    private IntroBinding mBinding;
    private RecyclerView mEpisodeView;
    private EpisodeAdapter mEpisodeAdapter;

    public IntroEpisodeBarAdapter(IntroActivity activity, IntroBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mEpisodeView = binding.episode_bar;
        init();
    }

    private void init() {
        // The backing list is created once and kept for the life of the strip; addAll clears and
        // refills this same instance rather than replacing it.
        mEpisodeAdapter = new EpisodeAdapter(new ArrayList<>(100));
        mEpisodeView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mEpisodeView.setAdapter(mEpisodeAdapter);
    }

    public void showEpisodes(Season season, Long selected) {
        // A missing season, or one without episodes, clears the strip and scrolls it back to the
        // start instead of leaving the previous season's episodes on screen.
        if (season == null || Lists.isEmpty(season.getEpisodes())) {
            mEpisodeAdapter.addAll(null, true);
        } else {
            GroupViewKeyHandler handler = (GroupViewKeyHandler) mActivity.getKeyNavigator().getViewKeyHandler(mEpisodeView);
            if (handler != null) {
                handler.requestReset(null, false);
            }
            // An option is marked selected when its episode id equals the selected id; a null
            // selected id selects nothing, because equals(null) is false.
            List<Option<Episode>> options = Lists.buildOptions(season.getEpisodes(), option -> option.selected = option.data.getId().equals(selected)); // 已选择的剧集
            mEpisodeAdapter.addAll(options, true);
            // Posted so it runs after the new items have been laid out, since the first and last
            // visible positions only describe the new list once layout has happened.
            mEpisodeView.post(() -> {
                int startPosition = Views.findFirstCompletelyVisibleItemPosition(mEpisodeView);
                int endPosition = Views.findLastVisibleItemPosition(mEpisodeView);
                mActivity.onEpisodesShowed(startPosition, endPosition, mEpisodeAdapter.getItemCount());
            });
        }
    }

    /**
     * Looks up the adapter position of the episode. If it is absent and forceFirstItem is set,
     * position 0 is used instead; for example eid not found with forceFirstItem true gives 0. If
     * it is absent without forceFirstItem, nothing happens.
     */
    public void requiredFocusAtEpisodeId(Long eid, boolean forceFirstItem) {
        int position = getPositionByEpisodeId(eid);
        if (forceFirstItem && position < 0) {
            position = 0;
        }
        if (position >= 0) {
            GroupViewKeyHandler handler = (GroupViewKeyHandler) mActivity.getKeyNavigator().getViewKeyHandler(mEpisodeView);
            if (handler != null) {
                // Scrolling first brings the target child among the attached views, and the 20 ms
                // delay gives it time to be laid out before it is searched for.
                Views.scrollToIfNeed(position, mEpisodeView);
                int targetPosition = position;
                mEpisodeView.postDelayed(() -> {
                    // The handler works with child indexes of attached views, not adapter
                    // positions, so this finds the child whose adapter position equals the target
                    // and passes on its index. If that child is still not attached, focus is left
                    // where it was.
                    int index = Views.findAt(mEpisodeView, view -> {
                        int pos = mEpisodeView.getChildAdapterPosition(view);
                        return pos == targetPosition;
                    });
                    if (index >= 0) {
                        handler.setCurrentIndex(index);
                        handler.requestFocus(null);
                    }
                }, 20);
            }
        }
    }

    /**
     * Linear scan over the current options; returns -1 for a null id or when no episode has that
     * id.
     */
    public int getPositionByEpisodeId(Long id) {
        if (id != null) {
            int size = mEpisodeAdapter.getItemCount();
            for (int i = 0; i < size; i++) {
                Option<Episode> ele = mEpisodeAdapter.getItem(i);
                if (ele != null && ele.data != null && id.equals(ele.data.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * index is a child index inside the strip and is converted to an adapter position before the
     * lookup. Playback only starts when the episode's season number equals the number of the
     * season the activity reports as current; each failing check shows its own toast instead.
     */
    public void onClickedAt(int index) {
        // 获取当前季
        Season season = mActivity.getCurrentSeasonSelected();
        if (season != null) {
            View currentFocusView = Views.getChildAt(index, mEpisodeView);
            int position = mEpisodeView.getChildAdapterPosition(currentFocusView);
            Option<Episode> episodeOption = mEpisodeAdapter.getItem(position);
            if (episodeOption != null && episodeOption.data != null) {
                if (episodeOption.data.getSeason_num() != null && episodeOption.data.getSeason_num().equals(season.getNum())) {
                    // Moves the selected flag to the clicked item so the strip highlights the
                    // episode about to play.
                    mEpisodeAdapter.setSelected(position);
                    // 播放剧集
                    mActivity.onPlayEpisode(season, episodeOption.data);
                } else {
                    mActivity.toast("Failed to match episode");
                }
            } else {
                mActivity.toast("Failed to find episode");
            }
        } else {
            mActivity.toast("Failed to find season");
        }
    }

    private ViewHolder getHolder(View view) {
        return view == null ? null : (ViewHolder) mEpisodeView.getChildViewHolder(view);
    }

    private class EpisodeAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option<Episode>> mEpisodes;

        public EpisodeAdapter(List<Option<Episode>> episodes) {
            this.mEpisodes = episodes;
        }

        public Option<Episode> getItem(int index) {
            return Lists.getWithSafe(index, mEpisodes);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(INTRO_EPISODE_ITEM, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Binding reads option.data without a null check, so every option handed to addAll
            // must carry an episode.
            Option<Episode> option = mEpisodes.get(position);
            Episode data = option.data;
            holder.itemView.setSelected(option.selected);
            Views.setText(holder.name_view, data.getShowName());
        }

        @Override
        public int getItemCount() {
            return Lists.size(mEpisodes);
        }

        /**
         * Keeps at most one option selected: the given index is set and every other selected
         * option is cleared. notifyItemChanged fires only for items whose flag actually flips, and
         * an index outside the list clears all of them.
         */
        public void setSelected(int index) {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                Option<Episode> ele = mEpisodes.get(i);
                if (i == index) {
                    if (!ele.selected) {
                        ele.selected = true;
                        notifyItemChanged(i);
                    }
                } else {
                    if (ele.selected) {
                        ele.selected = false;
                        notifyItemChanged(i);
                    }
                }
            }
        }

        /**
         * With clear, the list is emptied, refilled and scrolled back to the first item even when
         * lst is empty; without clear, an empty lst changes nothing and sends no notification.
         */
        public void addAll(List<Option<Episode>> lst, boolean clear) {
            if (clear) {
                mEpisodes.clear();
            }
            boolean empty = Lists.isEmpty(lst);
            if (!empty) {
                mEpisodes.addAll(lst);
            }
            if (clear) {
                notifyDataSetChanged();
                Views.scrollToFirst(0, mEpisodeView);
            } else if (!empty) {
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name_view;
        private TextView icon_view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout may be a bare TextView, used directly as the name view with no icon,
            // or a container holding R.id.name and R.id.icon.
            boolean isTextView = itemView instanceof TextView;
            name_view = isTextView ? (TextView) itemView : itemView.findViewById(R.id.name);
            icon_view = isTextView ? null : itemView.findViewById(R.id.icon);
        }
    }
}
