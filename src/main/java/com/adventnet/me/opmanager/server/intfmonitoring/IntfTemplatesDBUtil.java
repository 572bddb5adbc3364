/*
 * Reads the interface templates marked as WAN from IntfTemplates and returns their media types as
 * one comma-separated list of quoted SQL string literals. A caller can place the returned text
 * straight inside an SQL IN clause.
 */
package com.adventnet.me.opmanager.server.intfmonitoring;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The interface templates kept in the database.
 */
public class IntfTemplatesDBUtil {

    private static IntfTemplatesDBUtil templatesDBUtil = null;

    public static synchronized IntfTemplatesDBUtil getInstance() {
        if (templatesDBUtil == null) {
            templatesDBUtil = new IntfTemplatesDBUtil();
        }
        return templatesDBUtil;
    }

    /** The interface types marked WAN, as a comma separated list of SQL literals: 'ppp','frame-relay'. */
    public String getAllWANTypes() {
        List<String> wanTypes = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // ISWAN is used as a boolean column; sorting keeps the list in the same order on every
            // call.
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement("SELECT PHYSMEDIA FROM IntfTemplates WHERE ISWAN ORDER BY PHYSMEDIA");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Embedded quotes are doubled so each value stays one literal: o'x becomes 'o''x'.
                wanTypes.add("'" + rs.getString(1).replace("'", "''") + "'");
            }
        } catch (SQLException e) {
            // Database errors are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and failure alike.
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        // With no WAN templates the result is the empty string.
        return String.join(",", wanTypes);
    }
}
