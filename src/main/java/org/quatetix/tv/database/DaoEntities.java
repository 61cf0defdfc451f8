/*
 * Builds the list of table definitions, one per persisted entity class, that
 * DaoService.getInstance hands to SQLiteClient when it first opens a database under a given name.
 */
package org.quatetix.tv.database;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.database.entity.Sublog;
import org.quatetix.tv.database.entity.Thmlog;
import org.quatetix.tv.database.support.DBMetas;
import org.quatetix.tv.database.support.DBTableDefinition;

/**
 * 数据库所有的实体类
 */
public class DaoEntities {

    /**
     * 所有需要建表的实体类
     */
    public static List<DBTableDefinition> getAllTables() {
        // A fresh list is made on each call, so a caller may change it without affecting later
        // calls.
        List<DBTableDefinition> tables = new ArrayList<>();
        tables.add(DBMetas.createDBTable(Playlog.class));
        tables.add(DBMetas.createDBTable(Favlog.class));
        tables.add(DBMetas.createDBTable(Thmlog.class));
        tables.add(DBMetas.createDBTable(Sublog.class));
        return tables;
    }

}
