/*
 * Holds one selectable item with a type, optional id, name, value, position, selection state and
 * payload, built through chained setters or the static of factories. The list helpers find the
 * selected entry, and the varargs factories turn plain values into lists whose ids are their
 * positions.
 */
package org.quatetix.tv.support.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Option
 */
public class Option <T> implements Serializable {
    /** 类型 */
    public int type;

    /** Key */
    public Long id;

    /** 名称 */
    public String name;

    /** 图片 */
    public String image;

    /** 值 */
    public String value;
    
    /** 编号 */
    public int index;
    
    /** 时间 */
    public String time;
    
    /** 选择 */
    public boolean selected;

    /** 数据 */
    public T data;

    /**
     * Each chained setter returns the raw type, so calls after the first lose the type parameter.
     */
    public Option type(int type) {
        this.type = type;
        return this;
    }
    
    public Option id(Long id) {
        this.id = id;
        return this;
    }

    public Option name(String name) {
        this.name = name;
        return this;
    }

    public Option value(String value) {
        this.value = value;
        return this;
    }

    public Option index(int index) {
        this.index = index;
        return this;
    }

    public Option selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public Option data(T data) {
        this.data = data;
        return this;
    }

    /**
     * Null passes through unchanged, so this can wrap a lookup that found nothing.
     */
    public static <E> Option<E> setSelected(Option<E> option, boolean selected) {
        if(option != null) {
            option.selected = selected;
        }
        return option;
    }

    /**
     * Returns the first selected entry in list order, or null when the list is null, empty or has
     * none selected; later selected entries are ignored.
     */
    public static Option getSelected(List<Option> list) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            Option option = list.get(i);
            if(option.selected) {
                return option;
            }
        }
        return null;
    }

    /**
     * Uses the same scan as getSelected but keeps the element type for callers holding typed
     * lists.
     */
    public static <D> Option<D> getSelected2(List<Option<D>> list) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            Option<D> option = list.get(i);
            if(option.selected) {
                return option;
            }
        }
        return null;
    }

    /**
     * Starts an option with only its type set; the other fields keep Java defaults.
     */
    public static Option t(int type) {
        return new Option().type(type);
    }

    public static Option i(int index) {
        return new Option().index(index);
    }

    /**
     * The overloads below all funnel into this one, filling omitted arguments with type 0, a null
     * id, index 0 or unselected.
     */
    public static Option of(int type, Long id, String name, String value, int index, boolean selected) {
        Option option = new Option();
        option.type = type;
        option.id = id;
        option.name = name;
        option.value = value;
        option.index = index;
        option.selected = selected;
        return option;
    }

    public static Option of(int type, Long id, String name, String value, boolean selected) {
        return of(type, id, name, value, 0, selected);
    }

    public static Option of(Long id, String name, String value, boolean selected) {
        return of(0, id, name, value, selected);
    }

    public static Option of(Long id, String name, String value, int index) {
        return of(0, id, name, value, index, false);
    }

    public static Option of(String name, String value, int index, boolean selected) {
        return of(0, null, name, value, index, selected);
    }

    public static Option of(String name, String value, int index) {
        return of(0, null, name, value, index, false);
    }

    public static Option of(String name, String value, boolean selected) {
        return of(0, null, name, value, 0, selected);
    }

    /**
     * Each int becomes an unselected option whose id is its position and whose name and value are
     * its decimal text; of(5, 10) gives ids 0 and 1 named "5" and "10".
     */
    public static List<Option> of(int... values) {
        List<Option> list = new ArrayList<>(values.length);
        for (int i = 0; i < values.length; i++) {
            list.add(of(0, Long.valueOf(i), Integer.toString(values[i]), Integer.toString(values[i]), false));
        }
        return list;
    }

    public static List<Option> of(String... values) {
        List<Option> list = new ArrayList<>(values.length);
        for (int i = 0; i < values.length; i++) {
            list.add(of(0, Long.valueOf(i), values[i], values[i], false));
        }
        return list;
    }
}
