/*
 * Drives the horizontal strip of option items under the player (episodes, playback speeds,
 * subtitle choices, player choices) and applies whichever item the user picks. Each show method
 * replaces the whole list in the inner adapter through addAll with reset. Speed and player lists
 * are built once and cached per type, while episode and subtitle lists are rebuilt on every call.
 * A pick arrives as a view and is resolved to an adapter position. The item is then marked
 * selected in place, and its action is dispatched by option type on a 10 ms delayed post. init
 * must run first, because it creates the adapter that every other method uses.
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
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.activity.support.PlayerController;
import org.quatetix.tv.player.activity.utils.PlayerUtils;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.model.data.Episode;
import org.quatetix.tv.player.model.data.Season;
import org.quatetix.tv.player.model.data.Subtitle;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.PlayerOptionType;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.widget.model.PlaySource;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class PlayerOptionListAdapter {

    private static final String TAG = "【Player.Option】";

    /**
     * The layout resource id doubles as the RecyclerView view type: getViewLayoutId returns the
     * first layout for season and episode items and the second for every other type.
     */
    private static final int OPTION_ITEM_LAYOUT1 = R.layout.player_option_item_1x;
    private static final int OPTION_ITEM_LAYOUT2 = R.layout.player_option_item_2x;

    private RecyclerView mOptionItemView;

    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private OptionAdapter mOptionAdapter;
    /**
     * Holds only the SPEED and PLAYER lists. They are reused on later calls, including the
     * selected flags that setSelected last wrote into the same Option objects.
     */
    private Map<PlayerOptionType, List<Option>> mOptionListMap = new HashMap<>();

    public PlayerOptionListAdapter(PlayerActivity activity, PlayerBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mOptionItemView = mBinding.option_item_list;
    }

    public void init() {

        // The list starts empty and must be mutable, because addAll clears and refills this same
        // instance.
        mOptionAdapter = new OptionAdapter(new ArrayList<>());

        mOptionItemView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mOptionItemView.setAdapter(mOptionAdapter);
    }

    /**
     * option.index indexes playSource.getSeasons(). The current episode number is passed only when
     * the playing season number equals this season's number, so browsing season 2 while season 1
     * plays passes null. A null option leaves the strip unchanged.
     */
    public void showEpisodeOptions(Option option) {

        if (option != null) {

            PlaySource playSource = mActivity.getPlaySource();
            Season season = playSource.getSeasons().get(option.index);

            List<Option> options = PlayerUtils.createEpisodeOptions(season,
                    playSource.getSeason_num() != null && playSource.getSeason_num().equals(season.getNum())
                    ? playSource.getEpisode_num() : null);
            mOptionAdapter.addAll(options, true);
        }
    }

    public void showSpeedOptions() {

        // The list is built on the first call only, and later calls show the cached objects again.
        List<Option> options = mOptionListMap.get(PlayerOptionType.SPEED);
        if (options == null) {
            options = PlayerUtils.createSpeedOptions();
            mOptionListMap.put(PlayerOptionType.SPEED, options);
        }

        mOptionAdapter.addAll(options, true);
    }

    public void showLangOptions() {

        // The list is filled when the controller's callback runs, not when this method returns.
        mActivity.getPlayerController().getSubtitleOptions(options -> {
            mOptionAdapter.addAll(options, true);
        });
    }

    public void showPlayerOptions() {

        List<Option> options = mOptionListMap.get(PlayerOptionType.PLAYER);
        if (options == null) {
            // The player list is built from the video view's player setting at first call, and
            // later calls reuse that cached list.
            options = PlayerUtils.createPlayerOptions(mBinding.play_video_view.getSettings().getPlayer());
            mOptionListMap.put(PlayerOptionType.PLAYER, options);
        }

        mOptionAdapter.addAll(options, true);
    }

    /**
     * Views.getChildViewAt maps the incoming view to a child index of the strip, and a negative
     * result means it lies outside. setSelected returns false for an item that is already selected
     * or an invalid position, so picking the current item again does nothing.
     */
    public void onOptionSelected(View view) {

        int pos = Views.getChildViewAt(view, mOptionItemView);
        if (pos >= 0) {
            // The layout child index and the adapter position differ once the strip has scrolled;
            // getChildAdapterPosition converts one into the other.
            view = mOptionItemView.getChildAt(pos);
            int position = mOptionItemView.getChildAdapterPosition(view);
            XLog.i("%s onOptionSelected: %d", TAG, position);
            if (mOptionAdapter.setSelected(position)) {
                Option option = mOptionAdapter.getItem(position);
                XLog.i("%s onOptionSelected: %d, type: %d, name: %s", TAG, position, option.type, option.name);
                // The option is captured before posting, so the delayed action uses this item even
                // if the list is replaced within the 10 ms.
                mOptionItemView.postDelayed(() -> onOptionSelected(option), 10);
            }
        }
    }

    /**
     * Types are compared by enum ordinal against option.type. A type that matches no branch is
     * ignored.
     */
    private void onOptionSelected(Option option) {

        if (PlayerOptionType.EPISODE.ordinal() == option.type) {

            // For episode items, data carries the Season and index is the episode's position
            // inside that season.
            Season season = option.data instanceof Season ? (Season) option.data : null;
            if (season != null) {

                Episode episode = season.getEpisodes().get(option.index);
                // The switch happens only when the episode's own season number matches the season
                // it was listed under; otherwise a toast is shown.
                if (episode.getSeason_num() != null && episode.getSeason_num().equals(season.getNum())) {
                    mActivity.switchEpisode(episode);
                } else {
                    mActivity.toast("Invalid data");
                }
            }

        } else if (PlayerOptionType.SPEED.ordinal() == option.type) {
            // option.value must parse as a float; a non-numeric value throws
            // NumberFormatException.
            mBinding.play_video_view.setSpeed(Float.parseFloat(option.value));
            XLog.i("%s onOptionSelected.setSpeed: index: %d, type: %d, name: %s", TAG, option.index, option.type, option.name);

        } else if (PlayerOptionType.isSubtitleType(option.type)) {
            switchSubtitle(option);
            XLog.i("%s onOptionSelected.subtitle_text: index: %d, type: %d, name: %s", TAG, option.index, option.type, option.name);

        } else if (PlayerOptionType.PLAYER.ordinal() == option.type) {
            // The chosen index is stored as the player setting, then the current play source is
            // reloaded so the new player takes effect.
            mBinding.play_video_view.getSettings().setPlayer(option.index);
            mActivity.switchSource(mActivity.getPlaySource());
        }
    }

    private void switchSubtitle(Option option) {

        if (option != null) {

            PlayerController controller = mActivity.getPlayerController();
            Option current = controller.getCurrentSubtitleOption();
            // This is an identity comparison, so an equal but distinct Option object counts as a
            // different choice.
            boolean isSame = (current != null && current == option);

            if (!isSame) {
                // Embedded tracks carry ITrackInfo and are selected on the video view by
                // option.index.
                if (option.data instanceof ITrackInfo) {
                    controller.setCurrentSubtitleOption(option);
                    mBinding.play_video_view.selectTrack(option.index);
                } else if (option.data instanceof Subtitle) {
                    // an embedded track is still active, turn it off before using the external subtitle
                    if (current != null && current.data instanceof ITrackInfo) {
                        // Used only to log how long the asynchronous deselect took.
                        long startMs = System.currentTimeMillis();
                        mBinding.play_video_view.deselectTrack(current.index, success -> {
                            XLog.i("%s switchSubtitle, deselectTrack: cost: %dms,index: %d, name: %s, value: %s",
                                    TAG, (System.currentTimeMillis() - startMs), current.index, current.name, current.value);
                        });
                    }
                    // The current option is updated right away, without waiting for the deselect
                    // callback.
                    controller.setCurrentSubtitleOption(option);
                }
            }
        }
    }

    private class OptionAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Option> mOptions;

        public OptionAdapter(List<Option> options) {
            this.mOptions = options;
        }

        /**
         * Returns null for any position outside the list, including -1.
         */
        public Option getItem(int position) {
            return (mOptions == null || mOptions.isEmpty() || position < 0 ||
                    position >= mOptions.size()) ? null : mOptions.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            Option option = getItem(position);
            return getViewLayoutId(option);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            Option option = mOptions.get(position);
            holder.name_text.setText(option.name);
            // The selected state lets state-based resources on the text view highlight the chosen
            // item.
            holder.name_text.setSelected(option.selected);
        }

        @Override
        public int getItemCount() {
            return mOptions == null ? 0 : mOptions.size();
        }

        /**
         * All selected flags are cleared first, then only the attached child views are walked,
         * setting both the text view state and the flag directly without notify calls. The target
         * is flagged only through its on-screen view; onOptionSelected passes a position taken
         * from an attached child. Returns true only when the item exists and was not already
         * selected.
         */
        public boolean setSelected(int position) {

            Option data = getItem(position);
            if (data != null && !data.selected) {

                int size = mOptions.size();
                for (int i = 0; i < size; i++) {
                    Option item = mOptions.get(i);
                    if (item.selected) {
                        item.selected = false;
                    }
                }

                int childCount = mOptionItemView.getChildCount();
                for (int i = 0; i < childCount; i++) {

                    View itemView = mOptionItemView.getChildAt(i);
                    int pos = mOptionItemView.getChildAdapterPosition(itemView);
                    Option option = mOptions.get(pos);
                    if (option != null) {
                        ViewHolder holder = (ViewHolder) mOptionItemView.getChildViewHolder(itemView);
                        if (pos == position) {
                            holder.name_text.setSelected(true);
                            option.selected = true;
                        } else {
                            holder.name_text.setSelected(false);
                            option.selected = false;
                        }
                    }
                }

                return true;
            }

            return false;
        }

        /**
         * Without reset, startPos is the last old index, so the inserted range begins at the old
         * size. For example, 5 old items give startPos 4, and the insert is reported from 5. With
         * 0 or 1 old items startPos is 0, so the whole list is refreshed. A reset with a null or
         * empty list leaves the strip empty.
         */
        public void addAll(List<Option> options, boolean reset) {

            if (reset) {
                mOptions.clear();
            }

            int startPos = (mOptions != null && !mOptions.isEmpty()) ? mOptions.size() - 1 : 0;
            boolean addEmpty = options == null || options.isEmpty();
            if (!addEmpty) {
                mOptions.addAll(options);
            }

            if (reset) {
                notifyDataSetChanged();
            } else if (!addEmpty) {
                if (startPos == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(startPos + 1, options.size());
                }
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name_text;

        public ViewHolder(View view) {
            super(view);

            // The root view is used as-is when it is a TextView; otherwise the child with id name
            // is used.
            name_text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.name);
        }
    }

    private int getViewLayoutId(Option option) {
        return (option.type == PlayerOptionType.SEASON.ordinal() ||
                option.type == PlayerOptionType.EPISODE.ordinal()) ? OPTION_ITEM_LAYOUT1 : OPTION_ITEM_LAYOUT2;
    }

    /**
     * Returns null for a null view; otherwise the view must be a child of the strip.
     */
    private ViewHolder getHolder(View view) {
        return view != null ? (ViewHolder) mOptionItemView.getChildViewHolder(view) : null;
    }
}
