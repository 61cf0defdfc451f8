/*
 * Null-tolerant list helpers: building and copying lists, size and emptiness checks that treat
 * null as empty, and paging arithmetic. They also cover first-match lookup with a filter's is()
 * result, keying elements into a map, sorting that also runs below Android N, and wrapping
 * elements in Option items. Many methods treat a null list as zero elements instead of throwing.
 */
package org.quatetix.tv.support.utils;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.IF;
import org.quatetix.tv.support.Mapper;
import org.quatetix.tv.support.One;
import org.quatetix.tv.support.type.Option;

/**
 * 列表工具类
 */
@SuppressWarnings("all")
public class Lists {

    /**
     * Every non-null element must be an instance of cls; a single mismatch gives null, while nulls
     * are allowed. Returns the same list object cast, not a copy.
     */
    public static <E> List<E> asList(Object list, Class<E> cls) {
        if (list == null) {
            return null;
        }
        if (!(list instanceof List)) {
            return null;
        }

        List<E> list1 = (List<E>) list;
        int size = size(list1);
        for (int i = 0; i < size; i++) {
            E e = list1.get(i);
            if (e != null) {
                if (!cls.isInstance(e)) {
                    return null;
                }
            }
        }
        return list1;
    }

    /**
     * Unlike the varargs form, keeps a null argument, so of(null) gives a one-element list holding
     * null.
     */
    public static <E> List<E> of(E e) {
        List<E> list = new ArrayList<>();
        list.add(e);
        return list;
    }

    /**
     * A null array gives an empty list, and null elements are dropped: of("a", null, "b") gives
     * [a, b].
     */
    public static <E> List<E> of(E... es) {
        List<E> list = new ArrayList<>();
        int len = es == null ? 0 : es.length;
        for (int i = 0; i < len; i++) {
            E e = es[i];
            if (e != null) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Returns null, not an empty list, for a null or empty source; a null filter copies every
     * element.
     */
    public static <E> List<E> copy(List<E> source, IF<E> filter) {
        List<E> list = null;
        if (source != null && !source.isEmpty()) {
            int len = source.size();
            list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                E e = source.get(i);
                if (filter == null || filter.is(e)) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /**
     * Splits on commas, trims and drops blank parts: " a, ,b" gives [a, b]; blank input gives an
     * empty list.
     */
    public static List<String> split(String str) {
        List<String> list = new ArrayList<>();
        if (Strs.isNotBlank(str)) {
            String[] arr0 = str.split(",");
            for (String a: arr0) {
                if (Strs.isNotBlank(a)) {
                    list.add(a.trim());
                }
            }
        }
        return list;
    }

    /**
     * Used by I18nSelector.getBestKeyboard to fall back to the first keyboard.
     */
    public static <E> E getFirstIfNil(E value, List<E> list) {
        if (value == null) {
            return (list == null || list.isEmpty()) ? null : list.get(0);
        }
        return value;
    }

    public static int size(List list) {
        return list == null ? 0 : list.size();
    }

    public static int size(Set<?> set) {
        return set == null ? 0 : set.size();
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Set<?> set) {
        return set == null || set.isEmpty();
    }

    /**
     * 1-based page of a 0-based index: index 25 with page size 10 gives 25/10+1 = 3.
     */
    public static int calcInPageNum(int index, int pageSize) {
        return (index / pageSize) + 1;
    }

    /**
     * Ceiling division: total 25 with page size 10 gives 3, total 20 gives 2; a zero page size
     * returns 0.
     */
    public static int calcPageCount(int pageSize, int total) {
        if (pageSize == 0) {
            return 0;
        }
        return (total % pageSize == 0) ? (total / pageSize) : ((total / pageSize) + 1);
    }

    /**
     * Same as the int form, with pageSize widened to long for the arithmetic.
     */
    public static long calcPageCount(int pageSize, long total) {
        if (pageSize == 0) {
            return 0;
        }
        return (total % pageSize == 0) ? (total / pageSize) : (1 + (total / pageSize));
    }

    public static <E> E find(List<E> list, IF<E> filter) {
        return find(list, null, filter);
    }

    /**
     * First element the filter accepts, or def when none does or the list is null or empty.
     */
    public static <E> E find(List<E> list, E def, IF<E> filter) {
        E e = def;
        int len = size(list);
        for (int i = 0; i < len; i++) {
            E e0 = list.get(i);
            if (filter.is(e0)) {
                e = e0;
                break;
            }
        }
        return e;
    }

    /**
     * Index of the first accepted element, or -1.
     */
    public static <E> int findAt(List<E> list, IF<E> filter) {
        int index = -1;
        int len = size(list);
        for (int i = 0; i < len; i++) {
            if (filter.is(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Initial capacity is the list size capped at 100, or 10 for an empty list. Elements that map
     * to a null key are dropped, and on duplicate keys the later element replaces the earlier one.
     */
    public static <K, E> Map<K, E> asMap(List<E> list, Mapper<E, K> T2K) {
        int initSize = size(list);
        Map<K, E> map = new HashMap<>(Math.min(initSize == 0 ? 10 : initSize, 100));
        int len = size(list);
        for (int i = 0; i < len; i++) {
            E e = list.get(i);
            K k = T2K.map(e);
            if (k != null) {
                map.put(k, e);
            }
        }
        return map;
    }

    /**
     * Lists of zero or one element are left untouched. Below API level N, List.sort is not
     * available, so the list is copied to an array, sorted with Arrays.sort and refilled in order;
     * that path needs a list supporting clear and add.
     */
    public static <E> void sort(List<E> list, Comparator<? super E> comparator) {
        if (list != null && list.size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                list.sort(comparator);
            } else {
                int size = list.size();
                E[] array = (E[]) list.toArray(new Object[size]);
                Arrays.sort(array, comparator);
                list.clear();
                for (int i = 0; i < size; i++) {
                    list.add((E) array[i]);
                }
            }
        }
    }

    /**
     * A null list is a no-op; elements go to the callback in index order.
     */
    public static <E> void forEach(List<E> list, Callback<E> callback) {
        int len = size(list);
        for (int i = 0; i < len; i++) {
            callback.doWith(list.get(i));
        }
    }

    /**
     * With castAll, every element must be an instance of eClass, and a null element fails because
     * isInstance(null) is false. Otherwise only the first element is checked, and a null first
     * passes. Returns the same list object, or null for a non-list or on a mismatch.
     */
    public static <E> List<E> cast(Object list0, boolean castAll, Class<E> eClass) {
        if (list0 != null && list0 instanceof List) {
            List list = (List) list0;
            if (castAll) {
                int size = size(list);
                for (int i = 0; i < size; i++) {
                    Object e = list.get(i);
                    if (!eClass.isInstance(e)) {
                        return null;
                    }
                }
            } else {
                Object t = getFirst(list);
                if (t != null && !eClass.isInstance(t)) {
                    return null;
                }
            }

            return (List<E>) list;
        }

        return null;
    }

    public static <E> E getFirst(List<E> list) {
        return isEmpty(list) ? null : list.get(0);
    }

    /**
     * Null for a null list or an out-of-range index instead of throwing.
     */
    public static <E> E getWithSafe(int index, List<E> list) {
        if (list == null || list.isEmpty() || index < 0
                || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public static <E> List<Option<E>> buildOptions(List<E> list) {
        return buildOptions(list, null);
    }

    /**
     * Wraps each element in a new Option with data set, lets the callback adjust it before it is
     * added, and keeps list order; initial capacity is at least 10.
     */
    public static <E> List<Option<E>> buildOptions(List<E> list, One<Option<E>> callback) {
        int len = size(list);
        List<Option<E>> options = new ArrayList<>(Math.max(10, len));
        for (int i = 0; i < len; i++) {
            E e = list.get(i);
            Option option = new Option();
            option.data = e;
            if (callback != null) {
                callback.doWith(option);
            }
            options.add(option);
        }
        return options;
    }

    /**
     * True at the first element the filter accepts; false for a null or empty list.
     */
    public static <E> boolean has(List<E> list, IF<E> T2B) {
        int len = size(list);
        for (int i = 0; i < len; i++) {
            E e = list.get(i);
            if (T2B.is(e)) {
                return true;
            }
        }
        return false;
    }

}
