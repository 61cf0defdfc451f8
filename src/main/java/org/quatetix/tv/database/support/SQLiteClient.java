/*
 * Opens one SQLite file per client and maps entity objects to rows through the table definitions
 * given at construction. The entity-to-definition map built in the constructor is what every data
 * method resolves through getTable, so only classes passed in can be read or written. On creation
 * every table is created, and on a version change missing tables are created and missing columns
 * added, with no columns ever dropped. Writes copy every mapped field into ContentValues via
 * DBMetas, and query builds a SELECT from a key-value map. It then fills new instances column by
 * column through reflection.
 */
package org.quatetix.tv.database.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.utils.Objs;
import org.quatetix.tv.support.enums.DBVersion;
import org.quatetix.tv.support.enums.Sort;

/**
 * SQLite客户端
 */
public class SQLiteClient extends SQLiteOpenHelper {

    /**
     * 日志TAG
     */
    private static final String TAG = "【SQL】";

    /**
     * 库名称
     */
    private String mDatabaseName;

    /**
     * 表信息
     */
    private List<DBTableDefinition> mTables;

    /**
     * 表关系
     */
    private Map<Class, DBTableDefinition> mClass2tables = new HashMap<>();


    /**
     * 构造器
     */
    public SQLiteClient(Context context, String databaseName, List<DBTableDefinition> tables) {
        // The file name is databaseName plus ".db", and the schema version comes from DBVersion's
        // current code. A change to that code is what triggers onUpgrade.
        super(context, databaseName + ".db", null, DBVersion.getCurrentVersion().getCode());
        this.mDatabaseName = databaseName;
        this.mTables = tables;

        // A null list is treated as empty for the lookup map. mTables itself still holds null,
        // which onCreate and onUpgrade iterate over.
        int count = tables == null ? 0 : tables.size();
        for (int i = 0; i < count; i++) {
            DBTableDefinition def = tables.get(i);
            // The map is keyed by the exact entity class, so an instance of a subclass has no
            // entry of its own.
            mClass2tables.put(def.getEntityClass(), def);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DBTableDefinition def : mTables) {
            String sql = DBMetas.getCreateTableSql(def);
            XLog.d("%s onCreate: create table sql: %s", TAG, sql);
            // Each CREATE uses IF NOT EXISTS, so running it against a table that already exists
            // leaves that table as it was.
            db.execSQL(sql);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DBTableDefinition def : mTables) {
            // Upgrading only adds schema: an absent table is created in full, and an existing
            // table gets ALTER TABLE ADD COLUMN for each defined column it lacks. Columns that are
            // no longer defined stay in the database.
            if (!existsTable(db, def.getName())) {
                String sql = DBMetas.getCreateTableSql(def);
                XLog.d("%s onUpgrade: create table sql: %s", TAG, sql);
                db.execSQL(sql);
            } else {
                Map<String, Integer> dbColumns = getOldDatabaseTableColumns(db, def.getName());
                for (String column : def.getColumns().keySet()) {
                    if (!dbColumns.containsKey(column)) {
                        String sql = DBMetas.getAlterTableForAddColumnSql(def, column);
                        XLog.d("%s onUpgrade: alter table add column sql: %s", TAG, sql);
                        db.execSQL(sql);
                    }
                }
            }
        }
    }

    /**
     * 是否存在表
     *
     * @param db        数据库
     * @param tableName 表名
     * @return 是否存在
     */
    public boolean existsTable(SQLiteDatabase db, String tableName) {
        Cursor c = null;
        try {
            // The count of sqlite_master rows of type table with this trimmed name decides
            // existence; the name is bound as a parameter.
            c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ? ", new String[]{tableName.trim()});
            if (c.moveToNext()) {
                // 数据条数
                int count = c.getInt(0);
                if (count > 0) {
                    // The cursor is closed before the early return because the shared close at the
                    // end would be skipped.
                    close(c);
                    return true;
                }
            }
        } catch (Exception e) {
            // A failing query is printed and treated as "table absent", so onUpgrade would then
            // issue a CREATE IF NOT EXISTS.
            e.printStackTrace();
        }
        close(c);
        return false;
    }

    /**
     * 获取表对应列信息
     *
     * @param db        数据库
     * @param tableName 表名称
     * @return 列信息
     */
    private Map<String, Integer> getOldDatabaseTableColumns(SQLiteDatabase db, String tableName) {
        Map<String, Integer> dbColumns = new HashMap<>();

        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("name");
            if (columnIndex < 0) {
                continue;
            }

            dbColumns.put(cursor.getString(columnIndex), columnIndex);
        }
        close(cursor);

        return dbColumns;
    }

    /**
     * 关闭游标
     *
     * @param cursor 游标
     */
    private void close(Cursor cursor) {
        // Closing errors are printed and swallowed so cleanup never replaces the caller's result.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据类找到对应Table定义
     *
     * @param clazz class
     * @return Table定义
     */
    private DBTableDefinition getTable(Class clazz) {
        DBTableDefinition table = mClass2tables.get(clazz);
        if (table == null) {
            // Only classes registered in the constructor resolve; any other class fails here,
            // before any database access.
            throw new IllegalArgumentException("Not found table define: " + clazz.getSimpleName());
        }
        return table;
    }

    /**
     * 构造ContentValues数据
     *
     * @param table 表信息
     * @param data  数据载体
     * @return ContentValues数据
     */
    private ContentValues createContentValues(DBTableDefinition table, Object data) {
        ContentValues values = new ContentValues();
        // Every mapped column is written, including key columns and null fields, so an update
        // overwrites the whole row.
        for (String key : table.getColumns().keySet()) {
            DBColumnDefinition columnDef = table.getColumns().get(key);
            Object value = columnDef.getFieldValue(data);
            DBMetas.putContentValues(values, key, columnDef.getJavaType(), value);
        }
        return values;
    }

    /**
     * 将数据列映射成DBColumn
     *
     * @param cursor 数据载体
     * @param table  DB表对应
     * @return 数据列
     */
    private List<DBColumnDefinition> mappingDBColumns(Cursor cursor, DBTableDefinition table) {
        List<DBColumnDefinition> list = new ArrayList<>();

        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            String name = cursor.getColumnName(i);
            // Cursor names are lowercased to match definition keys. An unknown column adds null
            // rather than being skipped, so entry i always lines up with cursor column i.
            list.add(table.getColumns().get(name.toLowerCase()));
        }

        return list;
    }

    /**
     * 读取数据
     *
     * @param cursor  载体
     * @param index   列
     * @param javType 类型
     * @return 字段信息
     */
    private Object readCursor(Cursor cursor, int index, Class javType) {
        // Each branch mirrors DBMetas.putContentValues, narrowing the stored integer back to the
        // field's type. For example, 65 read into a char field becomes 'A'.
        if (javType == String.class) {
            return cursor.getString(index);
        }

        if (javType == boolean.class
                || javType == Boolean.class) {
            return cursor.getInt(index) != 0;
        }

        if (javType == byte.class
                || javType == Byte.class) {
            return (byte) cursor.getInt(index);
        }

        if (javType == char.class
                || javType == Character.class) {
            return (char) cursor.getInt(index);
        }

        if (javType == short.class
                || javType == Short.class) {
            return (short) cursor.getInt(index);
        }

        if (javType == int.class
                || javType == Integer.class) {
            return cursor.getInt(index);
        }

        if (javType == long.class
                || javType == Long.class) {
            return cursor.getLong(index);
        }

        if (javType == float.class
                || javType == Float.class) {
            return cursor.getFloat(index);
        }

        if (javType == double.class
                || javType == Double.class) {
            return cursor.getDouble(index);
        }

        // 不支持的类型不读取
        return null;
    }

    /**
     * 根据主键删除
     *
     * @param id    主键值
     * @param clazz class
     * @return 是否删除成功
     */
    public boolean deleteById(Object id, Class clazz) {
        boolean status = false;
        // A null id returns false without opening the database.
        if (id == null) {
            return status;
        }

        DBTableDefinition table = getTable(clazz);
        if (table.keyColumn() == null) {
            throw new IllegalArgumentException(String.format("%s no primary key defined", clazz.getSimpleName()));
        }

        DBColumnDefinition columnDefinition = table.keyColumn();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Only the first key column is matched, and the id is bound as its toString text. The
        // result is true only when exactly one row was removed.
        return writableDatabase.delete(table.getName(), columnDefinition.getName() + "=?", new String[]{id.toString()}) == 1;
    }

    /**
     * 删除数据
     *
     * @param clazz class
     * @return 是否删除成功
     */
    public boolean deleteAll(Class clazz) {
        DBTableDefinition table = getTable(clazz);
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // delete returns the count of removed rows, which is never negative, so this reports true
        // whenever the call does not throw, even for an empty table.
        return writableDatabase.delete(table.getName(), null, null) >= 0;
    }

    /**
     * 根据主键获取对应数据
     *
     * @param id    主键值
     * @param clazz class
     * @param <T>   类型
     * @return 模型信息
     */
    @SuppressWarnings("unchecked")
    public <T> T getById(Object id, Class<T> clazz) {
        if (id == null) {
            return null;
        }

        DBTableDefinition table = getTable(clazz);
        if (table.keyColumn() == null) {
            throw new IllegalArgumentException(String.format("%s no primary key defined", clazz.getSimpleName()));
        }

        Map<String, String> param = new HashMap<>();
        // The lookup goes through query with a single equality on the first key column, and the
        // first returned row, or null, is the result.
        param.put(table.keyColumn().getName(), id.toString());
        List<T> list = query(param, clazz);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 根据主键集合获取对应数据
     *
     * @param clazz class
     * @param keys  id值
     * @param <T>   类型
     * @return 模型信息
     */
    @SuppressWarnings("unchecked")
    public <T> T getByIds(Class<T> clazz, Object... keys) {
        if (keys == null) {
            return null;
        }

        DBTableDefinition table = getTable(clazz);
        if (table.keyColumn() == null) {
            throw new IllegalArgumentException(String.format("%s no primary key defined", clazz.getSimpleName()));
        }

        // Key values must match the key columns one to one, so a two-part key needs exactly two
        // values.
        if (table.getPKs().size() != keys.length) {
            throw new IllegalArgumentException(String.format("%s invalid key length: %d: %d", clazz.getSimpleName(), table.getPKs().size(), keys.length));
        }

        // LinkedHashMap keeps the key order, so for keys a and b with values 1 and "x", query
        // builds "WHERE a =? AND b =?" with args "1" and "x". Each value must be non-null because
        // toString is called on it.
        Map<String, String> param = new LinkedHashMap<>();
        for (int i = 0; i < table.getPKs().size(); i++) {
            param.put(table.getPKs().get(i).getName(), keys[i].toString());
        }
        List<T> list = query(param, clazz);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 添加数据
     *
     * @param data 数据载体
     * @param <T>  类型
     * @return 是否添加成功
     */
    public <T> boolean insert(T data) {
        if (data == null) {
            throw new IllegalArgumentException("Entity is null");
        }

        // The table is chosen by the runtime class of data, so it must be registered exactly, not
        // as a superclass.
        DBTableDefinition table = getTable(data.getClass());
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // insert返回新行的rowId，失败时为-1
        long res = writableDatabase.insert(table.getName(), null, createContentValues(table, data));
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so this only tests for
        // that value.
        return res != -1;
    }

    /**
     * 更新数据
     *
     * @param data 数据载体
     * @param <T>  类型
     * @return 是否更新成功
     */
    public <T> boolean update(T data) {
        if (data == null) {
            throw new IllegalArgumentException("Entity is null");
        }

        DBTableDefinition table = getTable(data.getClass());
        if (table.keyColumn() == null) {
            throw new IllegalArgumentException(String.format("%s no primary key defined", data.getClass().getSimpleName()));
        }

        // 1. 构造查询关键字
        String key = null;
        // Every key column is part of the WHERE clause, and args[i] holds the value for the i-th
        // placeholder.
        String[] args = new String[table.getPKs().size()];
        for (int i = 0; i < table.getPKs().size(); i++) {
            DBColumnDefinition columnDefinition = table.getPKs().get(i);
            Object keyId = columnDefinition.getFieldValue(data);
            if (keyId == null) {
                throw new IllegalArgumentException("Entity id(" + columnDefinition.getName() + ") is null");
            }

            if (i == 0) {
                key = columnDefinition.getName() + "=?";
            } else {
                // For keys a and b this builds "a=? and b=?", matched to args in the same order.
                key += " and " + columnDefinition.getName() + "=?";
            }
            args[i] = keyId.toString();
        }

        // 2. 进行更新
        SQLiteDatabase writableDatabase = getWritableDatabase();
        long res = writableDatabase.update(table.getName(), createContentValues(table, data), key, args);
        // The result is true only when exactly one row changed. A missing row gives 0 and returns
        // false rather than inserting.
        return res == 1;
    }

    /**
     * 条件查询
     *
     * @param param 参数
     * @param clazz class
     * @param <T>   类型
     * @return 数据信息
     */
    public <T> List<T> query(Map<String, String> param, Class<T> clazz) {
        DBTableDefinition table = getTable(clazz);
        List<String> args = new ArrayList<>();
        List<T> list = new ArrayList<>();

        StringBuilder sql = new StringBuilder("SELECT * FROM ");
        sql.append(table.getName()).append(" ");

        // 判定排序
        List<Sort> orderBy = null;

        // 构造查询条件
        if (param != null && !param.isEmpty()) {
            // Conditions are joined by AND, and the first matching key writes WHERE. Keys that
            // match no column are skipped, which is how "pageSize" and "pageNum" pass through.
            boolean concatConditionSymbol = false;
            for (Map.Entry<String, String> entry : param.entrySet()) {
                String condition = entry.getKey();
                String value = entry.getValue();

                // 排序条件
                if (condition.startsWith("oby") && condition.length() > 3) {
                    // A key like "obyName" yields sortName "name" after its first letter is
                    // lowercased. A name with no matching column is dropped silently.
                    String sortName = condition.substring(3);
                    sortName = Character.toLowerCase(sortName.charAt(0)) + sortName.substring(1);
                    if (table.getColumns().containsKey(sortName)) {
                        orderBy = orderBy == null ? new ArrayList<>() : orderBy;
                        // The raw value is converted with Objs.toInt, and the resulting Sort
                        // drives both the order of the ORDER BY terms and their direction below.
                        orderBy.add(new Sort(sortName, Objs.toInt(value, 0)));
                    }
                    continue;
                }

                String operator;
                // A suffix of "NE" means not-equal, but only when the full key is not itself a
                // column: "statusNE" becomes "status != ?", while a real column named "statusne"
                // stays an equality.
                if (!table.getColumns().containsKey(condition) && condition.endsWith("NE")) {
                    condition = condition.substring(0, condition.length() - 2);
                    operator = " != ? ";
                } else {
                    operator = " =? ";
                }

                if (table.getColumns().containsKey(condition)) {
                    if (!concatConditionSymbol) {
                        sql.append(" WHERE ");
                        concatConditionSymbol = true;
                    } else {
                        sql.append(" AND ");
                    }
                    sql.append(condition).append(operator);
                    // Each added placeholder gets its value in the same order as the map
                    // iteration, so args stays aligned with the "?" marks.
                    args.add(entry.getValue());
                }
            }
        }

        // 构造排序结束条件
        if (orderBy != null && !orderBy.isEmpty()) {
            if (orderBy.size() > 1) {
                // Sorts with a larger getOrder come first in ORDER BY.
                Collections.sort(orderBy, (o1, o2) -> Integer.compare(o2.getOrder(), o1.getOrder()));
            }
            sql.append(" ORDER BY ");
            for (Sort sort : orderBy) {
                // An even getOrder appends DESC and an odd one leaves SQL's default ascending. For
                // example, two sorts "name" (odd) and "age" (even) produce "name ,age DESC" after
                // the trailing comma is trimmed.
                sql.append(sort.getName()).append(" ")
                        .append(sort.getOrder() % 2 == 0 ? "DESC" : "").append(",");
            }
            sql.setLength(sql.length() - 1);
        }

        // 处理分页
        if (param != null && param.containsKey("pageSize")) {
            // Both values are clamped to at least 1, and a missing pageNum counts as 1. pageSize
            // 20 and pageNum 3 give "LIMIT 20 OFFSET 40". A non-numeric value makes parseInt throw
            // NumberFormatException.
            int pageSize = Math.max(Integer.parseInt(param.get("pageSize")), 1);
            int pageNum = Math.max(param.containsKey("pageNum") ? Integer.parseInt(param.get("pageNum")) : 1, 1);
            sql.append(" LIMIT ").append(pageSize).append(" OFFSET ").append((pageNum - 1) * pageSize);
        }

        // 进行查询
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
        try {
            // Column mapping is resolved once per query, because every row of a cursor has the
            // same columns.
            List<DBColumnDefinition> mappingColumns = mappingDBColumns(cursor, table);
            if (cursor.moveToFirst()) {
                do {
                    // Each row gets a fresh instance from the no-argument constructor, and only
                    // columns with a definition are written into it. Fields without a column keep
                    // their constructor values.
                    T data = DBMetas.newInstance(clazz);
                    int count = mappingColumns.size();
                    for (int i = 0; i < count; i++) {
                        DBColumnDefinition def = mappingColumns.get(i);
                        if (def != null) {
                            def.setFieldValue(data, readCursor(cursor, i, def.getJavaType()));
                        }
                    }
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so a reflection or conversion failure while filling
            // a row does not leave it open.
            cursor.close();
        }

        return list;
    }

}
