/*
 * Reads a binary file of stream records in sequence with ExportStreamV10.read, either handing each
 * record to a callback or filtering records into one page of results. readFile tests each record
 * against the query through isMatch and can first replace name and keywords with values for a
 * language. In file order it fills the page as matches arrive; for hot order it gathers all
 * matches, sorts them by hot descending, and slices them through addResultList. buildIndexes
 * records the byte start and length of each run of equal tab_id, so a caller can pass a
 * startOffset that skips ahead. One ExportStreamV10 instance is reused for every record, so
 * anything kept past one loop turn is converted or copied first.
 */
package org.quatetix.tv.player.api.cache;

import android.os.Build;

import com.elvishew.xlog.XLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.ExportStreamV10;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.Condition;
import org.quatetix.tv.player.utils.IOUtils;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.ABCUtils;
import org.quatetix.tv.support.utils.I18nSelector;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Names;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class StreamFileReader {

    /**
     * @param file         文件
     * @param startOffset  开始位置
     * @param iterateCallback 回调
     */
    public static void forEach1(File file, long startOffset, Callback<ExportStreamV10> iterateCallback) {
        // A null file does nothing: prepare, doWith and onError are all left uncalled.
        DataInputStream dis = null;
        if (file != null) {
            try {
                dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 200 * 1024));
                if (startOffset > 0) {
                    // startOffset is a byte position in the file, such as a MenuIndex.start_bytes
                    // value, so reading begins on a record boundary.
                    dis.skip(startOffset);
                }
                // The same object is refilled by each read, so the callback sees one instance
                // throughout and must copy anything it keeps beyond doWith.
                ExportStreamV10 stream = new ExportStreamV10();
                int total = 0;

                // 汇报初始值
                iterateCallback.prepare(total, stream);

                // Records are read until the buffered stream reports no bytes left.
                while (dis.available() > 0) {
                    stream.read(dis);
                    iterateCallback.doWith(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a record cut short at the end, arrives as onError(500,
                // ...) after the earlier records were already delivered. The stream is still
                // closed in finally.
                iterateCallback.onError(500, "Exception occurred while parsing the file");
            } finally {
                IOUtils.close(dis);
            }
        }
    }

    public static void forEach2(File file, long startOffset, Callback<Stream> iterateCallback) {
        // The wrapper converts each record with asStream before passing it on, passes errors
        // through unchanged, and converts the prepare value unless it is null.
        forEach1(file, startOffset, new Callback<ExportStreamV10>() {
            @Override
            public void doWith(ExportStreamV10 stream10) {
                iterateCallback.doWith(stream10.asStream());
            }
            @Override
            public void onError(int code, String message) {
                iterateCallback.onError(code, message);
            }
            @Override
            public void prepare(int prevCount, ExportStreamV10 stream10) {
                iterateCallback.prepare(prevCount, stream10 == null ? null : stream10.asStream());
            }
        });
    }

    public static void readFile(File file, String lang, Page<Stream> page, StreamQuery query, long startOffset, ApiCallback<Page<Stream>> callback) {
        DataInputStream dis = null;
        try {
            int match = 0;
            Integer target_tab_id = null;
            int pageSize = page.getPageSize();
            int pageNum = page.getPageNum();
            // pageNum is 1-based. For example, pageNum 3 with pageSize 20 gives offset 40, so
            // matches 41 to 60 make up the page.
            int offset = (pageNum - 1) * pageSize;
            List<Stream> aim = new ArrayList<>(page.getPageSize());
            // The list is attached before reading, so the page holds whatever was collected even
            // when an exception ends the scan.
            page.setList(aim);

            boolean defaultSort = isDefaultSort(query);

            // The keywords are upper-cased on the caller's query object itself, and isMatch
            // receives them in that form.
            query.keywords(Strs.toUpperCase(query.getKeywords()));

            XLog.i("【StreamCode】 pageNum: %d, pageSize: %d, offset: %d, defaultSort: %b", pageNum, pageSize, offset, defaultSort);
            XLog.i("【StreamCode】 lang: %s, menu_id: %d, type: %d, typeNE: %d, keywords: %s, genres: %d, newest: %d, hotest: %d"
                    , lang, query.getMenu_id(), query.getType(), query.getTypeNE(), query.getKeywords(), query.getGenres(), query.getNewest(), query.getHotest());

            ExportStreamV10 v10 = null;
            // The two maps and sharedAbc are reused for every record instead of being allocated
            // per record.
            HashMap<String, String> nameMap = new HashMap<>(200);
            HashMap<String, String> keywordsMap = new HashMap<>(200);
            StringBuilder sharedAbc = new StringBuilder(1024);
            // Matches are only buffered for hot order. In file order, a running count and the page
            // list are enough.
            List<ExportStreamV10> sortList = defaultSort ? null : new ArrayList<>(2000);
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 200 * 1024));
            if (startOffset > 0) {
                dis.skip(startOffset);
            }
            v10 = new ExportStreamV10();
            boolean trimStreamName = ApiContext.getInstance().isTrimStreamName();
            // 是否仍在同一块；只要出现过菜单，但当前的又和出现的不匹配，就退出
            while (dis.available() > 0) {
                v10.read(dis);
                // The first match under a menu filter fixes target_tab_id. Reading stops at the
                // next record with another tab_id, because each tab's records are expected to sit
                // together, as buildIndexes also assumes. The total then covers only that run.
                if (query.getMenu_id() != null && target_tab_id != null && target_tab_id != v10.tab_id) {
                    break;
                }
                if (Strs.isNotBlank(lang)) {
                    // The untranslated name and keywords are kept before both fields are
                    // overwritten with the entries chosen for lang.
                    v10.___original_name = v10.name;
                    v10.___original_keywords = v10.keywords;
                    I18nSelector.parseMultiLine(nameMap, v10.name_i18n, v10.name, true);
                    v10.___no_trim_name = I18nSelector.best(nameMap, lang);
                    if (trimStreamName) {
                        v10.name = Names.trimSteamName(v10.___no_trim_name, v10.flags);
                    } else {
                        v10.name = v10.___no_trim_name;
                    }
                    I18nSelector.parseMultiLine(keywordsMap, v10.keywords, ABCUtils.toAbc(v10.name, sharedAbc), true);
                    v10.keywords = I18nSelector.best(keywordsMap, lang);

                }
                // In file order every match is counted toward the total, but only matches past
                // offset are converted into the page, and only until it holds pageSize items.
                if (defaultSort) {
                    if (isMatch(query, v10)) {
                        match++;
                        if (query.getMenu_id() != null && target_tab_id == null) {
                            target_tab_id = v10.tab_id;
                        }
                        if (match > offset && aim.size() < pageSize) {
                            aim.add(v10.asStream());
                        }
                    }
                } else if (isMatch(query, v10)) {
                    if (query.getMenu_id() != null && target_tab_id == null) {
                        target_tab_id = v10.tab_id;
                    }
                    // copy() is required because v10 is overwritten by the next read; storing v10
                    // itself would leave the list full of references to the last record.
                    sortList.add(v10.copy());
                }
            }
            if (!defaultSort && sortList != null && !sortList.isEmpty()) {
                // In hot order the total is the number of buffered matches. The page itself is cut
                // from the sorted list.
                match = sortList.size();
                // List.sort 需要 API 24 及以上
                if (Build.VERSION.SDK_INT >= 24) {
                    // The comparator puts higher hot values first, so a record with hot 5 comes
                    // before one with hot 3. Records with equal hot keep their file order, because
                    // both sorts are stable.
                    sortList.sort((o1, o2) -> {
                        return Integer.compare(o2.hot, o1.hot);
                    });
                    addResultList(aim, offset, pageSize, sortList);
                } else {
                    ExportStreamV10[] array = new ExportStreamV10[sortList.size()];
                    sortList.toArray(array);
                    Arrays.sort(array, (o1, o2) -> {
                        return Integer.compare(o2.hot, o1.hot);
                    });
                    addResultList(aim, offset, pageSize, array);
                }
            }
            // With no match the total is 0 and the list stays empty, yet the result is still
            // reported as OK.
            page.setTotal(match);
            Trys.run(callback, Result.asOk(page));
        } catch (Exception e) {
            e.printStackTrace();
            Trys.run(callback, Result.asNotOk(I18nProperty.OPEN_FILE_ERROR));
        } finally {
            IOUtils.close(dis);
        }
    }

    /**
     * This skips the first offset entries and then adds at most pageSize. filler is tested before
     * it is incremented. For example, offset 40, pageSize 20 and 45 entries add indexes 40 to 44.
     */
    private static void addResultList(List<Stream> aim, int offset, int pageSize, List<ExportStreamV10> sortList) {
        int size = sortList == null? 0 : sortList.size();
        int filler = 0;
        for (int i = 0; i < size; i++) {
            if (i < offset) {
                continue;
            }
            // 已达到目标数量，退出
            if (filler++ >= pageSize) {
                break;
            }
            aim.add(sortList.get(i).asStream());
        }
    }

    /**
     * This is the array form of the paging above, used for the sort path below API 24.
     */
    private static void addResultList(List<Stream> aim, int offset, int pageSize, ExportStreamV10[] sortList) {
        int size = sortList == null? 0 : sortList.length;
        int filler = 0;
        for (int i = 0; i < size; i++) {
            if (i < offset) {
                continue;
            }
            // 已达到目标数量，退出
            if (filler++ >= pageSize) {
                break;
            }
            aim.add(sortList[i].asStream());
        }
    }

    /**
     * Only a positive hotest value without a positive newest value selects hot order. A positive
     * newest value wins over hotest and keeps file order, as do null or non-positive values for
     * both.
     */
    public static boolean isDefaultSort(StreamQuery param) {
        if (isSortByNewest(param.getNewest())) {
            return true;
        }
        if (isSortByHotest(param.getHotest())) {
            return false;
        }
        return true;
    }

    private static boolean isSortByNewest(Integer newest) {
        return newest != null && newest > 0;
    }

    private static boolean isSortByHotest(Integer hotest) {
        return hotest != null && hotest > 0;
    }

    /**
     * Each criterion applies only when set on the query, and the first failing one rejects the
     * record. A null argument or an exception counts as no match.
     */
    private static boolean isMatch(StreamQuery param, ExportStreamV10 v10) {
        if (v10 == null || param == null) {
            return false;
        }
        try {
            // 菜单
            if (param.getMenu_id() != null && param.getMenu_id() != v10.tab_id) {
                return false;
            }
            // 类型
            if (param.getType() != null && param.getType() != v10.type) {
                return false;
            }
            if (param.getTypeNE() != null && param.getTypeNE() == v10.type) {
                return false;
            }
            // 搜索关键字
            if (Strs.isNotBlank(param.getKeywords())) {
                if (!Condition.containsKeywords(param.getKeywords(), v10)) {
                    return false;
                }
            }
            // 排除的ID
            if (param.getExclude_ids() != null && param.getExclude_ids().length != 0 && Condition.isIn(v10.id, param.getExclude_ids())) {
                return false;
            }
            // 上映年代
            if (param.getYears() != null && param.getYears().length != 0 && !Condition.isIn(v10.rls_date / 10000, param.getYears())) {
                return false;
            }
            // year_ago keeps only records whose release year is less than or equal to the given
            // value.
            if (param.getYear_ago() != null && !(v10.rls_date / 10000 <= param.getYear_ago())){
                return false;
            }
            // 洲
            if (param.getContinents() != null && param.getContinents() != 0 && !Condition.isBitSet(v10.cont, param.getContinents())) {
                return false;
            }
            // 国家
            if (param.getCountries() != null && param.getCountries().length != 0 && !Condition.isIn(v10.ctry, param.getCountries())) {
                return false;
            }
            // 类型
            if (param.getGenres() != null && param.getGenres() != 0 && !Condition.anySetBits(v10.genres, param.getGenres())) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i(String.format("【StreamCode】 isMatch exception: %s", e.getMessage()), e);
        }
        return false;
    }

    /**
     * One MenuIndex is created for each run of consecutive records sharing a tab_id. A tab that
     * appears in two separate runs gets two entries. The method returns null if reading fails.
     */
    public static List<MenuIndex> buildIndexes(File file) {
        DataInputStream dis = null;
        try {
            List<MenuIndex> indexList = new ArrayList<>();
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 200 * 1024));
            ExportStreamV10 v10 = new ExportStreamV10();
            MenuIndex cursor = null;
            while (dis.available() > 0) {
                v10.read(dis);
                if (cursor == null || cursor.tab_id != v10.tab_id) {
                    cursor = new MenuIndex();
                    indexList.add(cursor);
                    cursor.tab_id = v10.tab_id;
                    cursor.items = 0;
                    cursor.start_bytes = 0;
                    cursor.total_bytes = 0;
                    if (indexList.size() > 1) {
                        // A run starts where the previous one ends, and the first run starts at 0.
                        // For example, if the first run holds 3 records with sizes 100, 200 and
                        // 50, the second run starts at 362.
                        cursor.start_bytes = indexList.get(indexList.size() - 2).start_bytes + indexList.get(indexList.size() - 2).total_bytes;
                    }
                }
                cursor.items++;
                // In this count each record takes v10.size plus 4 bytes, and this sum is what
                // start_bytes is built from.
                cursor.total_bytes += (v10.size + 4);
            }
            return indexList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(dis);
        }
        return null;
    }

    /**
     * Each stream gets its position across all pages, (pageNum - 1) * pageSize + i. For example,
     * page 2 with size 20 numbers the items from 20. If either value is below 1, numbering
     * restarts at 0. The same page is returned.
     */
    public static Page<Stream> resetStreamPosition(Page<Stream> page) {
        if (page != null && !Lists.isEmpty(page.getList())) {
            final int pageNum = Numbers.def(page.getPageNum());
            final int pageSize = Numbers.def(page.getPageSize());
            final List<Stream> list = page.getList();
            final int size = Lists.size(list);
            if (pageNum < 1 || pageSize < 1) {
                for (int i = 0; i < size; i++) {
                    Stream stream = list.get(i);
                    stream.__global_position = i;
                }
            } else {
                int global_position_start = (pageNum - 1) * pageSize;
                for (int i = 0; i < size; i++) {
                    Stream stream = list.get(i);
                    stream.__global_position = global_position_start + i;
                }
            }
        }
        return page;
    }
}
