/*
 * Holds one entity-to-table mapping: the table name, the entity class, every column keyed by
 * lowercase name and the subset marked as keys. The definition is filled by DBMetas.createDBTable,
 * and SQLiteClient reads it to build SQL. keyColumn and keys derive key information from the key
 * list on demand.
 */
package org.quatetix.tv.database.support;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 实体与数据表的映射
 */
public class DBTableDefinition {

    /**
     * Table名
     */
    private String name;

    /**
     * 实体类
     */
    private Class entityClass;

    /**
     * 主键列信息
     */
    private List<DBColumnDefinition> PKs;

    /**
     * 所有Cols
     */
    private LinkedHashMap<String, DBColumnDefinition> columns;


    /**
     * 获取主键
     *
     * @return 主键
     */
    public DBColumnDefinition keyColumn() {
        // Only the first key column is returned, so the single-key operations in SQLiteClient
        // ignore any further parts of a composite key.
        if (PKs == null || PKs.isEmpty()) {
            return null;
        }

        return PKs.get(0);
    }

    /**
     * 获取所有主键
     *
     * @return 键
     */
    public String keys() {
        if (PKs == null || PKs.isEmpty()) {
            return "";
        }

        // A single key skips the builder and returns its name unchanged.
        if (PKs.size() == 1) {
            return PKs.get(0).getName();
        }

        // Keys are joined in list order with commas; for keys a and b the builder holds "a,b,"
        // before the trim.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < PKs.size(); i++) {
            builder.append(PKs.get(i).getName()).append(",");
        }
        // This drops the trailing comma that the loop appends after the last name.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * 获取Table名
     *
     * @return Table名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置Table名
     *
     * @param name Table名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取Table实体
     *
     * @return Table实体
     */
    public Class getEntityClass() {
        return entityClass;
    }

    /**
     * 设置Table实体
     *
     * @param entityClass Table实体
     */
    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * 获取主键集合
     *
     * @return 主键集合
     */
    public List<DBColumnDefinition> getPKs() {
        return PKs;
    }

    /**
     * 设置主键集合
     *
     * @param PKs 主键集合
     */
    public void setPKs(List<DBColumnDefinition> PKs) {
        this.PKs = PKs;
    }

    /**
     * 获取所有的列
     *
     * @return 所有的列
     */
    public LinkedHashMap<String, DBColumnDefinition> getColumns() {
        // When built by createDBTable, keys are lowercase column names and iteration follows the
        // annotation order values. Callers use this order for CREATE TABLE and for ContentValues.
        return columns;
    }

    /**
     * 设置所有的列
     *
     * @param columns 所有的列
     */
    public void setColumns(LinkedHashMap<String, DBColumnDefinition> columns) {
        this.columns = columns;
    }

}
