/*
 * Shows the system languages as a four-column grid in the language dialog and pages through them a
 * screenful at a time. init builds the grid from HomeUtils locale options, merged to one entry per
 * ISO 639-2 language code, then posts a task that runs after layout to measure how many items fit
 * (pageSize) and how many pages there are (pageTotal). nextPage and prevPage scroll by that
 * measure and refresh the page label, and onItemClicked closes the dialog with the clicked entry's
 * Locale. Paging does nothing while pageSize is 0, which holds until the posted measurement finds
 * visible items.
 */
package org.quatetix.tv.player.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.utils.HomeUtils;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.LangDialog;
import org.quatetix.tv.player.dialog.binding.LangBinding;
import org.quatetix.tv.support.type.LocaleC2LOption;
import org.quatetix.tv.support.type.Option;
import org.quatetix.tv.support.utils.Lists;

public class LangListAdapter {
    private static final int ITEM_LAYOUT = R.layout.dialog_lang_lang_item;
    private static final int COLUMNS = 4;

    private LangDialog mDialog;
    private LangBinding mBinding;
    private RecyclerView mListView;
    private ViewAdapter mViewAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Items per screen, measured after the first layout; it is 0 until then and guards setPageNum,
     * nextPage and prevPage.
     */
    private int pageSize = 0;
    private int pageTotal = 0;

    public LangListAdapter(LangDialog dialog, LangBinding binding) {
        mDialog = dialog;
        mBinding = binding;
        mListView = binding.lang_list;
    }

    public void init() {
        List<LocaleC2LOption> list = useAllSysLanguages();
        mGridLayoutManager = new GridLayoutManager(mDialog.getContext(), COLUMNS);
        mViewAdapter = new ViewAdapter(list);

        mListView.setLayoutManager(mGridLayoutManager);
        mListView.setAdapter(mViewAdapter);
        // Visible positions are only known once the RecyclerView has laid out, so the measurement
        // is posted to run after that pass.
        mListView.post(() -> {
            pageSize = getShowCount();

            if (pageSize > 0) {
                pageTotal = Lists.calcPageCount(pageSize, list.size());
                setPageNum();
            }
        });
    }

    private List<LocaleC2LOption> useAllSysLanguages() {
        ApiContext api = ApiContext.getInstance();
        List<Option> options = HomeUtils.buildLocales(api.isOnlyOpenCountries(), true);
        return toLocaleC2LOptions(HomeUtils.sortedLangOptions(options));
    }

    /**
     * Collapses options that share a language: for example, en_US and en_GB both give eng and
     * become one entry built from whichever comes first, and the LinkedHashMap keeps that
     * first-seen order. Each option's data must be a Locale, or the cast fails.
     */
    private List<LocaleC2LOption> toLocaleC2LOptions(List<Option> options) {
        int size = options == null ? 0 : options.size();
        Map<String, LocaleC2LOption> map = new LinkedHashMap<>(size);
        Locale defaultLocale = ApiContext.getDefaultLocale();

        for (int i = 0; i < size; i++) {
            Option opt = options.get(i);
            Locale key = (Locale) opt.data;
            String skey = key.getISO3Language();

            LocaleC2LOption lc2l = map.get(skey);

            if (lc2l == null) {
                lc2l = new LocaleC2LOption();
                lc2l.setLocale(key);
                // name is the language in its own tongue; value is the same language named in the
                // app's default locale, or in the JVM default when ApiContext has none.
                lc2l.setName(key.getDisplayLanguage(key));

                if (defaultLocale != null) {
                    lc2l.setValue(key.getDisplayLanguage(defaultLocale));
                } else {
                    lc2l.setValue(key.getDisplayLanguage());
                }

                map.put(skey, lc2l);
            }

            // A merged entry is selected if any of its source options was.
            lc2l.setSelected(lc2l.isSelected() || opt.selected);
        }

        List<LocaleC2LOption> res = new ArrayList<>(map.size());

        for (String key : map.keySet()) {
            res.add(map.get(key));
        }

        return res;
    }

    public void setPageNum() {
        if (pageSize > 0) {
            // Posted so the label reads the layout after a pending scroll has been applied.
            mListView.post(() -> {
                int lastVisibleItem = mGridLayoutManager.findLastCompletelyVisibleItemPosition();
                int currentPageNum = Lists.calcInPageNum(lastVisibleItem, pageSize);

                mBinding.page_num.setText(String.format("%d/%d", currentPageNum, pageTotal));
            });
        }
    }

    /**
     * Counts from the first partly visible item to the last fully visible one; for example, first
     * 0 and last 11 give 12, which on the four-column grid is three full rows.
     */
    public int getShowCount() {
        if (mGridLayoutManager == null) {
            return 0;
        }

        int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition(); //获取第一个可见的item位置
        int lastVisibileItem = mGridLayoutManager.findLastCompletelyVisibleItemPosition(); //获取最后一个完整显示的item位置

        return lastVisibileItem - firstVisibleItem + 1;
    }

    private void show(String msg) {
        Toast.makeText(mDialog.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void nextPage() {
        if (pageSize <= 0) {
            return;
        }

        // The first item not fully shown becomes the new top row; when it lies past the end,
        // nothing scrolls and the label is unchanged.
        int startPosition = mGridLayoutManager.findLastCompletelyVisibleItemPosition() + 1;
        int adapterItemSize = mViewAdapter.getItemCount();

        if (startPosition < adapterItemSize) {
            mGridLayoutManager.scrollToPositionWithOffset(startPosition, 0);
            setPageNum();
        }
    }

    public void prevPage() {
        if (pageSize <= 0) {
            return;
        }

        // Steps back one page from the first fully visible item, clamped at 0: with pageSize 12, a
        // top item of 12 goes to 0, and a top item of 5 also goes to 0. When the top item is
        // already 0, nothing happens.
        int startPosition = mGridLayoutManager.findFirstCompletelyVisibleItemPosition();

        if (startPosition > 0) {
            int cmpPosition = Math.max(0, startPosition - pageSize);

            mGridLayoutManager.scrollToPositionWithOffset(cmpPosition, 0);
            setPageNum();
        }
    }

    public void onItemClicked(View view) {
        // A null view gives -1, and any negative position is ignored.
        int pos = view == null ? -1 : mListView.getChildAdapterPosition(view);

        if (pos >= 0) {
            LocaleC2LOption opt = mViewAdapter.getDataAt(pos);

            if (opt != null) {
                mDialog.close(true, opt.getLocale());
            }
        }
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<LocaleC2LOption> mRegions;

        public ViewAdapter(List<LocaleC2LOption> regions) {
            mRegions = regions;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ITEM_LAYOUT, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            LocaleC2LOption region = mRegions.get(position);

            if (null != region) {
                bindingUIData(holder, region);
            }
        }

        @Override
        public int getItemCount() {
            return mRegions == null ? 0 : mRegions.size();
        }

        private void bindingUIData(@NonNull ViewHolder holder, LocaleC2LOption region) {
            // Marks the row with the entry's merged selected flag.
            holder.itemView.setSelected(region.isSelected());

            holder.title.setText(region.getName());
            holder.subtitle.setText(region.getValue());
        }

        public LocaleC2LOption getDataAt(int position) {
            if (position < 0 || position >= getItemCount()) {
                return null;
            }

            return mRegions.get(position);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;

        public ViewHolder(@NonNull View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
        }
    }

}
