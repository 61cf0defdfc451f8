/*
 * Manages the horizontal row of option types shown above the option list, which this class fills
 * only with season options. showSeasonOptions makes the row visible, builds the season list from
 * the play source on its first call and caches it, then returns the option currently marked
 * selected. onTypeSelected resolves a view to an item and marks it selected, rebinding only the
 * changed rows. It returns that item, or null when nothing changed. init must run before the other
 * methods, since it creates the adapter.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.PlayerActivity;
import org.quatetix.tv.player.activity.utils.PlayerUtils;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.PlayerOptionType;
import org.quatetix.tv.support.type.Option;

public class PlayerOptionTypeAdapter {

    private static final int OPTION_ITEM_LAYOUT = R.layout.player_option_type;

    private RecyclerView mOptionTypeView;

    /**
     * Records the type last shown. It starts as UNDEFINED and is set to SEASON by
     * showSeasonOptions, which also uses it as the cache key.
     */
    private PlayerOptionType mOptionType = PlayerOptionType.UNDEFINED;
    private PlayerActivity mActivity;
    private PlayerBinding mBinding;
    private OptionAdapter mOptionAdapter;
    /**
     * The season list is built once from the play source at first show. Later calls reuse those
     * objects, and with them any selection made through onTypeSelected.
     */
    private Map<PlayerOptionType, List<Option>> mOptionListMap = new HashMap<>();

    public PlayerOptionTypeAdapter(PlayerActivity activity, PlayerBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mOptionTypeView = mBinding.option_type_list;
    }

    public void init() {

        mOptionAdapter = new OptionAdapter(new ArrayList<>());

        mOptionTypeView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mOptionTypeView.setAdapter(mOptionAdapter);
    }

    public void hide(boolean hide) {
        // GONE removes the row from layout entirely rather than only hiding it.
        mOptionTypeView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public Option showSeasonOptions() {

        hide(false);

        mOptionType = PlayerOptionType.SEASON;

        List<Option> options = mOptionListMap.get(mOptionType);
        if (options == null) {
            // Each season option is tagged with the SEASON ordinal as its type.
            options = PlayerUtils.createSeasonOptions(mActivity.getPlaySource(), PlayerOptionType.SEASON.ordinal());
            mOptionListMap.put(mOptionType, options);
        }

        mOptionAdapter.addAll(options, true);

        // Because the cached objects are reused, this reflects the last selection made in this
        // row.
        return Option.getSelected(options);
    }

    /**
     * Returns null when the view is outside the row, the position is invalid, or the item was
     * already selected.
     */
    public Option onTypeSelected(View view) {

        int pos = Views.getChildViewAt(view, mOptionTypeView);
        if (pos >= 0) {

            view = mOptionTypeView.getChildAt(pos);
            int position = mOptionTypeView.getChildAdapterPosition(view);
            if (mOptionAdapter.setSelected(position)) {
                return mOptionAdapter.getItem(position);
            }
        }

        return null;
    }

    private class OptionAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Option> mOptions;

        public OptionAdapter(List<Option> options) {
            this.mOptions = options;
        }

        public Option getItem(int position) {
            return (mOptions == null || mOptions.isEmpty() || position < 0 ||
                    position >= mOptions.size()) ? null : mOptions.get(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(OPTION_ITEM_LAYOUT, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            Option option = mOptions.get(position);
            holder.name_text.setText(option.name);
            holder.name_text.setSelected(option.selected);
        }

        @Override
        public int getItemCount() {
            return mOptions == null ? 0 : mOptions.size();
        }

        /**
         * Flags are changed on all items, and RecyclerView rebinds each changed row, so rows that
         * are off screen also show the right state later. For example, picking 3 while 1 is
         * selected notifies 1 and then 3.
         */
        public boolean setSelected(int position) {

            Option data = getItem(position);
            if (data != null && !data.selected) {
                for (int i = 0, size = mOptions.size(); i < size; i++) {
                    Option item = mOptions.get(i);
                    if (item.selected) {
                        item.selected = false;
                        notifyItemChanged(i);
                    }
                }

                data.selected = true;
                notifyItemChanged(position);

                return true;
            }

            return false;
        }

        /**
         * Without reset, the insert starts at the old size: 4 old items give startPos 3 and an
         * insert from 4. With 0 or 1 old items the whole list is refreshed.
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

            // The root view is used when it is a TextView; otherwise the child with id name is
            // used.
            name_text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.name);
        }
    }

    private ViewHolder getHolder(View view) {
        return view != null ? (ViewHolder) mOptionTypeView.getChildViewHolder(view) : null;
    }
}
