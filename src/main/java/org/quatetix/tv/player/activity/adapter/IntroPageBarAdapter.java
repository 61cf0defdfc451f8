/*
 * Builds the page strip that sits with the episode strip. It takes the range of episode positions
 * visible at once, splits the total episode count into pages of that size, labels each page
 * "start-end", and on click scrolls the episode strip to that page's first episode. The strip is
 * hidden when the range is invalid or already covers every episode. The label is the data each
 * option carries, and onClickedAt parses the first number back out of it.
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
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Lists;

/**
 * 详情页-集数分页
 */
public class IntroPageBarAdapter {
    private static final int INTRO_PAGE_ITEM = R.layout.intro_page_item;
    private IntroActivity mActivity;
    private IntroBinding mBinding;
    private RecyclerView mPageView;
    private EpisodeAdapter mPageAdapter;

    public IntroPageBarAdapter(IntroActivity activity, IntroBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mPageView = binding.page_bar;
        init();
    }

    private void init() {
        mPageAdapter = new EpisodeAdapter(new ArrayList<>(200));
        mPageView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mPageView.setAdapter(mPageAdapter);
    }

    /**
     * Episode numbers in the labels are 1-based while option.index is 0-based. For example
     * pageSize 10, total 25 and a page count of 3 give "1-10", "11-20" and "21-25", with Math.min
     * trimming the last page to total.
     */
    private List<Option> toOptions(int pageSize, int total) {
        int page = Lists.calcPageCount(pageSize, total);
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < page; i++) {
            Option option = new Option();
            option.index = i;
            int start = i * pageSize + 1;
            int end = Math.min((i + 1) * pageSize, total);
            option.name = start + "-" + end;
            options.add(option);
        }
        return options;
    }

    private void setShow(boolean flag) {
        mPageView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * start and end are inclusive positions, so size counts the visible items. For example start
     * 0, end 5 and total 20 give size 6, and paging is shown with pages of 6. With a total of 6 or
     * less the whole list fits and the bar is hidden.
     */
    public void show(int start, int end, int total) {
        int size = end - start + 1;
        if (start >= 0 && end >= 0 && size > 0 && size < total) {
            // 展示分页
            setShow(true);
            // 调整分页
            List<Option> options = toOptions(size, total);
            mPageAdapter.addAll(options, true);
        } else {
            setShow(false);
        }
    }

    /**
     * index is a child index in the page strip. The part of the label before '-' is the page's
     * first 1-based episode number, so subtracting 1 gives the episode-strip position scrolled to;
     * for "11-20" that is position 10.
     */
    public void onClickedAt(int index) {
        View currentFocusView = Views.getChildAt(index, mPageView);
        int position = mPageView.getChildAdapterPosition(currentFocusView);
        Option option = mPageAdapter.getItem(position);
        if (option != null) {
            int i = option.name.indexOf('-');
            int firstNum = Integer.parseInt(option.name.substring(0, i));
            Views.scrollToFirst(firstNum - 1, mBinding.episode_bar);
        }
    }

    private ViewHolder getHolder(View view) {
        return view == null ? null : (ViewHolder) mPageView.getChildViewHolder(view);
    }

    private class EpisodeAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option> mNumbers;

        public EpisodeAdapter(List<Option> numbers) {
            this.mNumbers = numbers;
        }

        public Option getItem(int index) {
            return Lists.getWithSafe(index, mNumbers);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(INTRO_PAGE_ITEM, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Only the label is bound; the selected flag is not applied to the item view here.
            Option option = mNumbers.get(position);
            Views.setText(holder.name_view, option.name);
        }

        @Override
        public int getItemCount() {
            return Lists.size(mNumbers);
        }

        /**
         * Selects only the given index and notifies just the items whose flag changes.
         */
        public void setSelected(int index) {
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                Option ele = mNumbers.get(i);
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
         * Clearing always triggers a refresh, even when lst is empty, so an emptied list is
         * redrawn; unlike the episode strip, this does not scroll back to the start.
         */
        public void addAll(List<Option> lst, boolean clear) {
            if (clear) {
                mNumbers.clear();
            }
            boolean empty = lst == null || lst.isEmpty();
            if (!empty) {
                mNumbers.addAll(lst);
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
