/*
 * Supplies a shared, lazily created instance that closes JDBC result sets and statements without
 * throwing.
 */
package com.adventnet.me.opmanager.server.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database helpers of the server.
 */
public class OpManagerDBUtil {

    private static Logger logger = Logger.getLogger("com.adventnet.opmanager");

    private static OpManagerDBUtil dbUtil = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OpManagerDBUtil getInstance() {
        if (dbUtil == null) {
            dbUtil = new OpManagerDBUtil();
        }
        return dbUtil;
    }

    /** Closes both; either may be null. */
    public void closeResultSetAndPreparedStmt(ResultSet rs, PreparedStatement ps) {
        try {
            if (rs != null) {
                // The result set is closed before its statement.
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
            // A failure while closing is logged as a warning and not thrown; if the result set
            // fails to close, this call does not reach the statement.
            logger.log(Level.WARNING, "OpManagerDBUtil.closeResultSetAndPreparedStmt() :: ", e);
        }
    }
}
