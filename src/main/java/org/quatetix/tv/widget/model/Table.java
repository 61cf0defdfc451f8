/*
 * Builds a table of selectable entries. A Table holds Rows tagged with a RowType, and each Row
 * holds Columns that are labels, clear entries, single options, ranges or open-ended "ago"
 * options. Rows are added through addRow, which creates the list on first use, and columns through
 * the chaining addCol overloads. Two static helpers produce ready-made column lists. One counts
 * back from the current calendar year into single years, two ten-year spans and an older bucket;
 * the other builds one option per Genre that has a title.
 */
package org.quatetix.tv.widget.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.quatetix.tv.support.enums.Genre;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;

/**
 * 表格
 */
public class Table implements Serializable {

    public enum RowType {SORT, CONTINENT, COUNTRY, YEAR, GENRE}

    /**
     * Stays null until the first addRow call, and is public, so readers must handle null on a
     * fresh Table.
     */
    public List<Row> rows;

    public Row addRow(RowType rowType, String name) {
        return addRow(rowType, name, 0);
    }

    /**
     * Uses the property's getValue text as the row name with value 0. A null property throws here.
     */
    public Row addRow(RowType rowType, I18nProperty i18nProperty) {
        return addRow(rowType, i18nProperty.getValue(), 0);
    }

    /**
     * Every addRow overload ends here. Rows keep insertion order, and the new row is returned so
     * columns can be chained onto it.
     */
    public Row addRow(RowType rowType, String name, int value) {
        if (rows == null) {
            rows = new ArrayList<Row>();
        }

        Row row = Row.of(rowType, name, value);
        rows.add(row);

        return row;
    }

    public static class Row implements Serializable {
        public RowType type;
        public String name;
        public int value;
        public List<Column> columns;

        public Row(RowType type, String name, int value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }

        public static Row of(RowType type, String name) {
            return of(type, name, 0);
        }

        public static Row of(RowType type, String name, int value) {
            return new Row(type, name, value);
        }

        /**
         * Creates the column list even when the argument is null or empty, so after any addCol
         * call columns is non-null. It returns this for chaining.
         */
        public Row addCol(List<Column> columnList) {
            if (columns == null) {
                columns = new ArrayList<Column>();
            }
            int size = columnList == null ? 0 : columnList.size();
            for (int i = 0; i < size; i++) {
                columns.add(columnList.get(i));
            }
            return this;
        }

        /**
         * A null array counts as zero columns, but the list is still created.
         */
        public Row addCol(Column... cols) {
            if (columns == null) {
                columns = new ArrayList<Column>();
            }

            int size = cols == null ? 0 : cols.length;
            for (int i = 0; i < size; i++) {
                columns.add(cols[i]);
            }
            return this;
        }
    }


    public static enum ColType {LABEL, CLEAR, OPTION, OPTION_RANGE, OPTION_AGO}

    public static class Column implements Serializable {
        public ColType type;
        public String name;
        public int value;
        /**
         * Only range sets this; every other factory leaves it 0. Ranges run downward, so end is
         * the earlier year.
         */
        public int end;
        public boolean selected;

        /**
         * Every column built here has value 0 and a null type, since it goes through the
         * two-argument constructor.
         */
        public static List<Column> of(String... names) {
            List<Column> list = new ArrayList<>();
            for (String name : names) {
                list.add(
                        new Column(name, 0)
                );
            }
            return list;
        }

        /**
         * Leaves type null, unlike every named factory below.
         */
        public Column(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public Column(ColType type, String name, int value) {
            this(type, name, value, 0);
        }

        public Column(ColType type, String name, int value, int end) {
            this.type = type;
            this.name = name;
            this.value = value;
            this.end = end;
        }

        public static Column label(String name, int value) {
            return new Column(ColType.LABEL, name, value);
        }

        public static Column clear(String name, int value) {
            return new Column(ColType.CLEAR, name, value);
        }

        public static Column option(String name, int value) {
            return new Column(ColType.OPTION, name, value);
        }

        public static Column range(String name, int from, int to) {
            return new Column(ColType.OPTION_RANGE, name, from, to);
        }

        /**
         * Stores the cut-off year as value, with end left 0.
         */
        public static Column ago(String name, int year) {
            return new Column(ColType.OPTION_AGO, name, year);
        }

    }


    /**
     * With Y as the current year, this yields 14 columns: Y down to Y-10, then the ranges "Y-11 to
     * Y-21" and "Y-22 to Y-32", then the ago option Y-33. All of them share one Calendar that is
     * moved backward step by step.
     */
    public static List<Column> createYearColumns() {
        List<Column> columns = new ArrayList<>(20);

        final Calendar cal = Calendar.getInstance();
        // 11 single-year choices, starting with the current year

        for (int i = 0; i <= 10; i++) {
            // The year is read before stepping back, so the first column is the current year and
            // the Calendar ends at Y-11.
            int year = cal.get(Calendar.YEAR);
            columns.add(Column.option(Integer.toString(year), year));
            // next
            cal.add(Calendar.YEAR, -1);
        }

        // Starts exactly one year before the last single-year option, and addYear moves the
        // Calendar on to Y-21.
        int from = cal.get(Calendar.YEAR);
        int to = addYear(cal, -10);
        columns.add(Column.range(from + "-" + to, from, to));

        // The -1 step keeps the second span from repeating the first span's last year.
        from = addYear(cal, -1);
        to = addYear(cal, -10);
        columns.add(Column.range(from + "-" + to, from, to));

        // this year and earlier
        int year = addYear(cal, -1);
        // Again steps back one year so the older bucket does not overlap the second span.
        columns.add(Column.ago(year + "...", year));

        return columns;
    }

    /**
     * Mutates the Calendar passed in and returns its new year, so each call depends on every call
     * before it.
     */
    public static int addYear(Calendar cal, int years) {
        cal.add(Calendar.YEAR, years);
        return cal.get(Calendar.YEAR);
    }

    /**
     * Walks Genre values in declaration order, using each title as the name and the code as the
     * value. Genres with a blank title are left out, so the list can be shorter than
     * Genre.values().
     */
    public static List<Column> createGenreColumns() {
        Genre[] genres = Genre.values();

        List<Column> columns = new ArrayList<Column>(64);
        for (Genre g : genres) {
            if (Strs.isNotBlank(g.getTitle())) {
                columns.add(Column.option(g.getTitle(), g.getCode()));
            }
        }

        return columns;
    }

}
