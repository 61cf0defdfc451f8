/*
 * Builds, caches and reads the filter option tables shown for non-live home menu tabs, and turns
 * the selections in a table into StreamQuery fields. getShowTable returns a cached table for a
 * menu id or assembles one: a fixed sort row, a country row from the countries service, a
 * generated year row and a genre row from cached or fetched tags. The network steps are chained
 * through callbacks so rows are appended in a fixed order. setFilterOptions walks the same cached
 * table and converts selected cells per row type: sort flags, bit masks for continents and genres,
 * and id or year arrays. getSelectedText and setFilterBoxTips read it to summarize the choices.
 */
package org.quatetix.tv.player.activity.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Country;
import org.quatetix.tv.player.model.data.Tag;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.model.Table;

public class HomeFilterUtils {
    private HomeActivity                mActivity;
    private HomeViewBinding             mBinding;
    /**
     * Tables are only added, by getShowTable, and never removed, so the selected flags on a cached
     * table persist for that menu id.
     */
    private Map<Integer, Table>         mFilterTables = new HashMap<>(); // K:menu.id -> V:filter options table

    public HomeFilterUtils(HomeActivity activity, HomeViewBinding binding) {
        mActivity = activity;
        mBinding = binding;
    }

    private Table getTable(TabMenu menu) {
        // Live menus and menus missing a type or id have no table, which callers treat as having
        // no filters.
        if (menu == null || menu.getType() == null || menu.getId() == null || StreamType.LIVE.isCode(menu.getType())) {
            return null;
        }
        return mFilterTables.get(menu.getId());
    }

    public void setFilterBoxTips(TabMenu menu) {
        List<String> selectedNames = getSelectedText(menu);
        // getSelectedText returns null rather than an empty list when nothing is selected, so both
        // cases fall back to the default tip.
        if (selectedNames == null || selectedNames.isEmpty()) {
            mBinding.video_tags_option_tips.setText(I18nProperty.TAGS_OPTION_BOX_TIP.getValue());
            return;
        }
        String tips = Strs.join(selectedNames, " | ", 8, "...");
        mBinding.video_tags_option_tips.setText(tips);
    }

    /**
     * Collects names of selected cells row by row, left to right, skipping CLEAR and LABEL cells;
     * returns null if none qualify or no table exists.
     */
    public List<String> getSelectedText(TabMenu menu) {
        List<String> result = null;
        Table table = getTable(menu);
        if (table != null) {
            int rows = table.rows == null ? 0 : table.rows.size();
            for (int r = 0; r < rows; r++) {
                Table.Row row = table.rows.get(r);
                int cols = row.columns == null ? 0 : row.columns.size();
                for (int c = 0; c < cols; c++) {
                    Table.Column column = row.columns.get(c);
                    if (column != null
                            && column.selected
                            && column.type != Table.ColType.LABEL
                            && column.type != Table.ColType.CLEAR) {
                        if (result == null) {
                            result = new ArrayList<>(20);
                        }
                        result.add(column.name);
                    }
                }
            }
        }
        return result;
    }

    public void setFilterOptions(TabMenu menu, StreamQuery query) {
        Table table = getTable(menu);
        if (table == null) {
            // Without a table every filter field is cleared, so filters from another menu do not
            // carry into this query.
            query.years(null).year_ago(null).continents(null).countries(null).genres(null).newest(null).hotest(null);
            return;
        }
        int rows = table.rows == null ? 0 : table.rows.size();
        // Each row type writes only its own query fields; a row type absent from the table leaves
        // those fields as they were.
        for (int r = 0; r < rows; r++) {
            Table.Row row = table.rows.get(r);
            if (Table.RowType.SORT == row.type) {
                setSortOptions(query, row.columns);
            } else if (Table.RowType.CONTINENT == row.type) {
                setContinentOptions(query, row.columns);
            } else if (Table.RowType.COUNTRY == row.type) {
                setCountryOptions(query, row.columns);
            } else if (Table.RowType.YEAR == row.type) {
                setYearOptions(query, row.columns);
            } else if (Table.RowType.GENRE == row.type) {
                setGenreOptions(query, row.columns);
            }
        }
    }

    public void getShowTable(TabMenu menu, Callback<Table> callback) {
        if (StreamType.LIVE.isCode(menu.getType())) {
            // Live menus never get a table; the callback receives null.
            Trys.run(callback, null);
            return;
        }
        Table table = getTable(menu);
        if (table != null) {
            Trys.run(callback, table);
            return;
        }
        // The new table is cached under the menu id before the callback runs, so later calls reuse
        // it and its selections.
        createTable((t) -> {
            mFilterTables.put(menu.getId(), t);
            Trys.run(callback, t);
        });
    }

    private void setSortOptions(StreamQuery query, List<Table.Column> columns) {
        // Both sort fields are reset first so that deselecting every sort option leaves neither
        // one set.
        query.newest(null).hotest(null);
        int cols = columns == null ? 0 : columns.size();
        for (int c = 0; c < cols; c++) {
            Table.Column column = columns.get(c);
            if (column == null || column.type == Table.ColType.CLEAR || column.type == Table.ColType.LABEL || !column.selected) {
                continue;
            }
            // A selected column with value 1 sets newest(2) and one with value 2 sets hotest(4);
            // if both are selected, both are set.
            if (column.value == 1) {
                query.newest(2);
            } else if (column.value == 2) {
                query.hotest(4);
            }
        }
    }

    private void setContinentOptions(StreamQuery query, List<Table.Column> columns) {
        int value = 0;
        int cols = columns == null ? 0 : columns.size();
        for (int c = 0; c < cols; c++) {
            Table.Column column = columns.get(c);
            if (column == null || column.type == Table.ColType.CLEAR || column.type == Table.ColType.LABEL || !column.selected) {
                continue;
            }
            // each selected continent sets bit (value - 1)
            value |= 1 << column.value - 1;
        }
        // A mask of 0 means nothing was selected and is sent as null.
        query.continents(value == 0 ? null : value);
    }

    private void setCountryOptions(StreamQuery query, List<Table.Column> columns) {
        List<Integer> values = null;
        int cols = columns == null ? 0 : columns.size();
        for (int c = 0; c < cols; c++) {
            Table.Column column = columns.get(c);
            if (column == null || column.type == Table.ColType.CLEAR || column.type == Table.ColType.LABEL || !column.selected) {
                continue;
            }
            if (values == null) {
                values = new ArrayList<>(100);
            }
            values.add(column.value);
        }
        // Selected country ids are copied to an int array in column order; no selection gives
        // null.
        int[] nums = null;
        if (values != null && !values.isEmpty()) {
            nums = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                nums[i] = values.get(i);
            }
        }
        query.countries(nums);
    }

    private void setYearOptions(StreamQuery query, List<Table.Column> columns) {
        Integer yearAgo = null;
        List<Integer> values = null;
        int cols = columns == null ? 0 : columns.size();
        for (int c = 0; c < cols; c++) {
            Table.Column column = columns.get(c);
            if (column == null || column.type == Table.ColType.CLEAR || column.type == Table.ColType.LABEL || !column.selected) {
                continue;
            }
            if (values == null) {
                values = new ArrayList<>(100);
            }
            // OPTION adds one year, OPTION_RANGE adds every year between its bounds, and
            // OPTION_AGO sets year_ago instead of adding years.
            if (column.type == Table.ColType.OPTION) {
                values.add(column.value);
            } else if (column.type == Table.ColType.OPTION_RANGE) {
                // The bounds may come in either order: value 2012 with end 2010 adds 2010, 2011
                // and 2012.
                int min = Math.min(column.value, column.end);
                int max = Math.max(column.value, column.end);
                for (int y = min; y <= max; y++) {
                    values.add(y);
                }
            } else if (column.type == Table.ColType.OPTION_AGO) {
                // With several OPTION_AGO cells selected, the last in column order wins; the list
                // created for it stays empty and ends up as null.
                yearAgo = column.value;
            }
        }
        int[] nums = null;
        if (values != null && !values.isEmpty()) {
            nums = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                nums[i] = values.get(i);
            }
        }
        query.years(nums).year_ago(yearAgo);
    }

    private void setGenreOptions(StreamQuery query, List<Table.Column> columns) {
        long value = 0;
        int cols = columns == null ? 0 : columns.size();
        for (int c = 0; c < cols; c++) {
            Table.Column column = columns.get(c);
            if (column == null || column.type == Table.ColType.CLEAR || column.type == Table.ColType.LABEL || !column.selected) {
                continue;
            }
            // Works like the continent mask but with a long, fitting values 1 to 64: tag values 2
            // and 5 give 2 | 16 = 18.
            value |= 1L << column.value - 1;
        }
        query.genres(value == 0 ? null : value);
    }


    private void createTable(Callback<Table> callback) {
        Table table = new Table();
        // Every table begins with this sort row, whose CLEAR cell has value 0 and whose options
        // have values 1 and 2, as read by setSortOptions.
        table.addRow(Table.RowType.SORT, I18nProperty.FILTER_OPTION_SORT_LABEL)
             .addCol(Table.Column.clear(I18nProperty.CLEAR.getValue(), 0))
             .addCol(Table.Column.option(I18nProperty.FILTER_OPTION_SORT_NEWEST.getValue(), 1))
             .addCol(Table.Column.option(I18nProperty.FILTER_OPTION_SORT_HOTTEST.getValue(), 2));

        // The country request is asynchronous, so the year and genre rows are added in its
        // continuation, giving the order SORT, COUNTRY, YEAR, GENRE.
        addCountries(table, () -> {
            table.addRow(Table.RowType.YEAR, I18nProperty.FILTER_OPTION_YEAR_LABEL)
                 .addCol(Table.Column.clear(I18nProperty.CLEAR.getValue(), 0))
                 .addCol(Table.createYearColumns());
            // The caller's callback runs only after the genre step finishes.
            addGenreTags(table, () -> callback.doWith(table));
        });
    }

    private void addCountries(Table table, Runnable runnable) {
        ApiGateway.getInstance().request(Service.COUNTRIES, new HashMap<>(), (Result<List<Country>> result) -> {
            // A failed request shows the message but still runs the continuation, so the table is
            // completed without a country row.
            if (result.nok()) {
                mBinding.showErrTips(result.getMsg());
            } else {
                List<Table.Column> countries = getFilterCountries(result.getData());
                if (countries != null && !countries.isEmpty()) {
                    table.addRow(Table.RowType.COUNTRY, I18nProperty.FILTER_OPTION_REGION_LABEL)
                         .addCol(Table.Column.clear(I18nProperty.CLEAR.getValue(), 0))
                         .addCol(countries);
                }
            }
            runnable.run();
        });
    }

    private void addGenreTags(Table table, Runnable runnable) {
        // Tags already held in ApiContext are reused; the service is called only when none are
        // held, and a fetched list is stored there for later tables.
        List<Tag> tags = ApiContext.getInstance().getTags();
        if (tags != null && !tags.isEmpty()) {
            addGenreTags(tags, table, runnable);
        } else {
            ApiGateway.getInstance().request(Service.TAGS, new HashMap<>(), (Result<List<Tag>> result) -> {
                if (result.nok()) {
                    mBinding.showErrTips(result.getMsg());
                    // On failure the table is still completed, just without a genre row.
                    runnable.run();
                } else {
                    List<Tag> data = result.getData();
                    ApiContext.getInstance().setTags(data);
                    addGenreTags(data, table, runnable);
                }
            });
        }
    }

    private void addGenreTags(List<Tag> tags, Table table, Runnable runnable) {
        List<Table.Column> genres = getFilterGenreTags(tags);
        if (genres != null && !genres.isEmpty()) {
            table.addRow(Table.RowType.GENRE, I18nProperty.FILTER_OPTION_GENRE_LABEL)
                 .addCol(Table.Column.clear(I18nProperty.CLEAR.getValue(), 0))
                 .addCol(genres);
        }
        runnable.run();
    }

    private List<Table.Column> getFilterCountries(List<Country> countries) {
        List<Table.Column> result = new ArrayList<>();
        try {
            // Maps each country code to a locale that has both a country and a language; a later
            // locale with the same code replaces an earlier one.
            Locale[] locals = Locale.getAvailableLocales();
            Map<String, Locale> localeMap = new HashMap<>(300);
            int counts = locals == null ? 0 : locals.length;
            for (int i = 0; i < counts; i++) {
                Locale local = locals[i];
                if (Strs.isNotBlank(local.getCountry()) && Strs.isNotBlank(local.getLanguage())) {
                    localeMap.put(local.getCountry(), local);
                }
            }
            Locale defaultLocale = ApiContext.getDefaultLocale();
            int cntryCnt = countries == null ? 0 : countries.size();
            for (int i = 0; i < cntryCnt; i++) {
                Country country = countries.get(i);
                // Only countries whose filter is exactly 1 and whose code matches a mapped locale
                // are listed, named in ApiContext's default locale, with the country id as the
                // column value.
                if (country.getFilter() == null || country.getFilter() != 1) {
                    continue;
                }
                Locale local = localeMap.get(country.getCode());
                if (local == null) {
                    continue;
                }
                String name = local.getDisplayCountry(defaultLocale);
                result.add(Table.Column.option(name, country.getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private List<Table.Column> getFilterGenreTags(List<Tag> tags) {
        List<Table.Column> result = new ArrayList<>();
        String lang = ApiContext.getLanguage();
        int tagsCtn = tags == null ? 0 : tags.size();
        for (int i = 0; i < tagsCtn; i++) {
            Tag tag = tags.get(i);
            // Only tags of type 20 with a positive value qualify; the value becomes a bit in the
            // genre mask, so value 3 sets bit 2.
            if (tag.getType() == null || tag.getValue() == null || tag.getValue() <= 0 || tag.getType() != 20) {
                continue;
            }
            // Names come from bestForce for the current language; tags whose chosen name is blank
            // are left out.
            String name = I18nSelector.bestForce(tag.getMulti_names(), lang);
            if (Strs.isNotBlank(name)) {
                result.add(Table.Column.option(name, tag.getValue()));
            }
        }
        return result;
    }
}
