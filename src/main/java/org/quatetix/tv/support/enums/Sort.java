package org.quatetix.tv.support.enums;

/**
 * One ORDER BY column of a local query: an even order sorts it descending, an odd one ascending,
 * and a higher order comes first (SQLiteClient).
 */
public class Sort {

    private final String name;
    private final int order;

    public Sort(String name, int order) {
        this.name = name;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }
}
