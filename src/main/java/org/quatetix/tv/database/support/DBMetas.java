/*
 * Turns an entity class into a table definition and produces the SQL and ContentValues that
 * SQLiteClient uses. createDBTable needs an Entity annotation with a table name, then collects
 * every Column-annotated field of the class and its superclasses and keys them by lowercase name
 * in ascending order value. mappingDbType and putContentValues accept the same set of Java types:
 * String, the integer-like primitives and wrappers, float and double. A field of any other type
 * makes the definition fail at build time, so unsupported types never reach the write path.
 * getCreateTableSql and getAlterTableForAddColumnSql only read a finished definition.
 */
package org.quatetix.tv.database.support;

import android.content.ContentValues;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.support.annotation.Column;
import org.quatetix.tv.support.annotation.Entity;

/**
 * 数据库基础模型管理工具类
 */
public class DBMetas {

    /**
     * 泛型创建实例
     *
     * @param clazz 实体模型
     * @param <T>   模型类型
     * @return 实例对象
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            // Any reflective failure is printed and rethrown as IllegalArgumentException, so
            // callers see one unchecked type. This happens, for example, when there is no
            // accessible no-argument constructor.
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 构建DB Table定义
     *
     * @param clazz 实体模型
     * @return 数据存储定义
     */
    public static DBTableDefinition createDBTable(Class clazz) {
        // 1. 获取Table标识注解
        Entity tableDef = (Entity) clazz.getAnnotation(Entity.class);
        // A missing annotation and an empty table name are rejected alike, since the table name
        // goes straight into the generated SQL.
        if (tableDef == null || TextUtils.isEmpty(tableDef.table())) {
            throw new IllegalArgumentException(String.format("%s is no entity annotation", clazz.getSimpleName()));
        }

        // LinkedHashMap keeps the list order from getDeclaredFieldsColumns, so CREATE TABLE
        // columns and ContentValues follow the annotation order values.
        LinkedHashMap<String, DBColumnDefinition> columns = new LinkedHashMap<>();
        DBTableDefinition dbDefinition = new DBTableDefinition();
        dbDefinition.setEntityClass(clazz);
        dbDefinition.setName(tableDef.table());
        dbDefinition.setColumns(columns);
        // The key list starts empty rather than null and fills in column order; a composite key
        // therefore lists its parts by ascending order value.
        dbDefinition.setPKs(new ArrayList<>());

        // 2. 获取数据表的字段信息
        List<DBColumnDefinition> columnsList = getDeclaredFieldsColumns(clazz);
        for (int i = 0; i < columnsList.size(); i++) {
            DBColumnDefinition columnDefinition = columnsList.get(i);
            if (columns.get(columnDefinition.getName()) != null) {
                throw new IllegalArgumentException(String.format("DBColumn(%s) is duplicate", columnDefinition.getName()));
            }

            // Keys here are the lowercase names set in getDeclaredFieldsColumns, so lookups
            // elsewhere must use lowercase names.
            columns.put(columnDefinition.getName(), columnDefinition);
            if (columnDefinition.isPK()) {
                dbDefinition.getPKs().add(columnDefinition);
            }
        }

        return dbDefinition;
    }

    /**
     * 获取列信息
     *
     * @param clazz class
     * @return 列定义信息
     */
    private static List<DBColumnDefinition> getDeclaredFieldsColumns(Class clazz) {
        // Keys are the uppercase form of the column name, so names that differ only in case
        // collapse to one entry.
        Map<String, DBColumnDefinition> dbColumns = new HashMap<>();
        // 如果父类不为空的话，需要去查询
        while (clazz != null) {
            // The loop visits the entity class first and then each superclass, stopping when
            // getSuperclass returns null past Object.
            Field[] fields = clazz.getDeclaredFields();
            int count = fields == null ? 0 : fields.length;
            for (int i = 0; i < count; i++) {
                Field field = fields[i];
                Column mapping = field.getAnnotation(Column.class);
                if (mapping == null) {
                    continue;
                }

                // The name is trimmed and lowercased, so " UserName " becomes "username"; an
                // annotation value of only spaces still counts as empty below.
                String dbName = mapping.value() == null ? "" : mapping.value().trim().toLowerCase();
                if (dbName.isEmpty()) {
                    throw new IllegalArgumentException(String.format("【%s】 Columns with no names set", clazz.getSimpleName()));
                }

                // 同一个类中不能重复定义列名
                if (dbColumns.containsKey(dbName.toUpperCase()) && dbColumns.get(dbName.toUpperCase()).getField().getDeclaringClass() == clazz) {
                    // This throws only when the earlier entry with this name was declared by the
                    // class now being scanned. If that entry came from a subclass, the put below
                    // replaces it with the superclass field.
                    throw new IllegalArgumentException(String.format("【%s】 Duplicate column name definition: %s", clazz.getSimpleName(), dbName));
                }

                // Access is opened here so that DBColumnDefinition can read and write private
                // fields later without further checks.
                field.setAccessible(true);
                DBColumnDefinition columnModel = new DBColumnDefinition();
                columnModel.setName(dbName.toLowerCase());
                columnModel.setField(field);
                columnModel.setJavaType(field.getType());
                // mappingDbType throws for unsupported field types, so the whole definition fails
                // here rather than silently dropping the column.
                columnModel.setDbType(mappingDbType(field.getType()));
                columnModel.setPK(mapping.PK());
                columnModel.setOrder(mapping.order());
                // 名称统一大写(很多SQL不区分与大小写)
                dbColumns.put(columnModel.getName().toUpperCase(), columnModel);
            }

            // 获取父类
            clazz = clazz.getSuperclass();
        }

        // 转成定义好的顺序的列表
        List<DBColumnDefinition> values = Arrays.asList(dbColumns.values().toArray(new DBColumnDefinition[dbColumns.size()]));
        // 自定义排序
        Collections.sort(values, (d1, d2) -> Integer.compare(d1.getOrder(), d2.getOrder()));
        // The list is fixed-size but sortable, and the sort runs ascending by order. Because the
        // sort is stable, columns with equal order keep the HashMap iteration order, which does
        // not follow declaration order.
        return values;
    }

    /**
     * 将JAVA环境类型转化DB环境类型
     *
     * @param javaType 字段的JAVA环境类型
     * @return 数据库字段类型
     */
    public static String mappingDbType(Class javaType) {
        // Each supported Java type maps to one SQLite storage class. For example, a char or
        // boolean field becomes INTEGER and a Double becomes REAL.
        if (javaType == String.class) {
            return "TEXT";
        } else if (javaType == boolean.class
                || javaType == Boolean.class
                || javaType == byte.class
                || javaType == Byte.class
                || javaType == short.class
                || javaType == Short.class
                || javaType == char.class
                || javaType == Character.class
                || javaType == int.class
                || javaType == Integer.class
                || javaType == long.class
                || javaType == Long.class) {
            return "INTEGER";
        } else if (javaType == float.class
                || javaType == Float.class
                || javaType == double.class
                || javaType == Double.class) {
            return "REAL";
        }
        // 注意理论上不能映射的时候不能丢弃字段，因此需要抛异常，工程温馨提示
        throw new IllegalArgumentException(String.format("Not support mapping type(%s) to db-type", javaType.getSimpleName()));
    }

    /**
     * 写入ContentValue数据
     *
     * @param values    外部数据载体
     * @param dbType    列名
     * @param fieldType 字段类型
     * @param value     字段值
     */
    public static void putContentValues(ContentValues values, String dbType, Class fieldType, Object value) {
        // Null is written as SQL NULL before any type check, so a null value never reaches the
        // casts below.
        if (value == null) {
            values.putNull(dbType);
        } else if (fieldType == String.class) {
            values.put(dbType, (String) value);
        } else if (fieldType == char.class
                || fieldType == Character.class) {
            // A char is stored as its numeric code, so 'A' becomes 65; SQLiteClient.readCursor
            // casts the int back to char.
            values.put(dbType, (int) (char) value);
        } else if (fieldType == boolean.class
                || fieldType == Boolean.class) {
            // This uses the Boolean overload of ContentValues, which SQLite keeps as an integer;
            // reading treats any non-zero value as true.
            values.put(dbType, (boolean) value);
        } else if (fieldType == byte.class
                || fieldType == Byte.class
                || fieldType == short.class
                || fieldType == Short.class
                || fieldType == int.class
                || fieldType == Integer.class) {
            // byte, short and int values are all widened through Number.intValue, so a Byte of 7
            // is stored as the int 7.
            values.put(dbType, ((Number) value).intValue());
        } else if (fieldType == long.class
                || fieldType == Long.class) {
            // These unboxing casts expect the value's boxed type to match fieldType, which holds
            // when value was read from a field of that type.
            values.put(dbType, (long) value);
        } else if (fieldType == float.class
                || fieldType == Float.class) {
            values.put(dbType, (float) value);
        } else if (fieldType == double.class
                || fieldType == Double.class) {
            values.put(dbType, (double) value);
        } else {
            // 不支持的类型
            throw new IllegalArgumentException("");
        }
    }


    /**
     * 获取创建基始SQL
     *
     * @param def 定义
     * @return 创建语句
     */
    public static String getCreateTableSql(DBTableDefinition def) {
        // For table "user" with columns id INTEGER and name TEXT and key id, this builds "CREATE
        // TABLE IF NOT EXISTS user(id INTEGER, name TEXT, CONSTRAINT user_pk PRIMARY KEY(id))".
        StringBuilder sql = new StringBuilder(200);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(def.getName());
        sql.append("(");
        for (String name : def.getColumns().keySet()) {
            DBColumnDefinition column = def.getColumns().get(name);
            sql.append(column.getName());
            sql.append(" ");
            sql.append(column.getDbType());
            sql.append(", ");
        }
        if (def.getPKs() == null || def.getPKs().isEmpty()) {
            // Without a key, only the trailing ", " after the last column is cut off.
            sql.setLength(sql.length() - 2);
        } else {
            sql.append("CONSTRAINT ");
            sql.append(def.getName());
            sql.append("_pk PRIMARY KEY(");
            // keys() gives the comma-joined key names, so a composite key yields one PRIMARY
            // KEY(a,b) constraint.
            sql.append(def.keys());
            sql.append(")");
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * 获取表增加列语句
     *
     * @param def    定义
     * @param column 列
     * @return 表增加列语句
     */
    public static String getAlterTableForAddColumnSql(DBTableDefinition def, String column) {
        // The column must be a lowercase key of the definition. For column "age" of table "user"
        // the result is "ALTER TABLE user ADD COLUMN age INTEGER".
        DBColumnDefinition columnDef = def.getColumns().get(column);
        return new StringBuilder(200)
                .append("ALTER TABLE ")
                .append(def.getName())
                .append(" ADD COLUMN ")
                .append(columnDef.getName())
                .append(" ")
                .append(columnDef.getDbType())
                .toString();
    }


}
