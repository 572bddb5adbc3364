/*
 * Tells which database the server runs on, comparing the dbtype property, read once into the
 * singleton, with "mssql", "pgsql" or "kingbase", case ignored.
 */
package com.adventnet.me.opmanager.operations.dbutil;

import com.adventnet.management.transaction.ConnectionPool;

/**
 * The kind of database the server runs on, from the dbtype of the database settings.
 */
public class ITOMDBParamUtil {

    private static ITOMDBParamUtil dbParamUtil = null;

    /**
     * Read once when the instance is created; a missing dbtype gives "", so every check returns
     * false.
     */
    private final String dbType = ConnectionPool.getDatabaseProps().getProperty("dbtype", "");

    public static synchronized ITOMDBParamUtil getInstance() {
        if (dbParamUtil == null) {
            dbParamUtil = new ITOMDBParamUtil();
        }
        return dbParamUtil;
    }

    public boolean isMSSQL() {
        return "mssql".equalsIgnoreCase(dbType);
    }

    public boolean isPgSQL() {
        return "pgsql".equalsIgnoreCase(dbType);
    }

    public boolean isKingbase() {
        return "kingbase".equalsIgnoreCase(dbType);
    }
}
