/*
 * Gives the server's probe ID, and stages a request's MOIDs in a table keyed by request ID,
 * handing back a subquery over them for report SQL. Staging deletes the request's old rows, then
 * batch-inserts the new ones, then builds the subquery. The delete comes first so that a repeated
 * call for one request replaces its MOIDs instead of adding to them.
 */
package com.manageengine.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportConstants;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Helpers of the reports run on demand.
 */
public class OnDemandReportUtil {

    private static OnDemandReportUtil onDemandReportUtil = null;

    public static synchronized OnDemandReportUtil getInstance() {
        if (onDemandReportUtil == null) {
            onDemandReportUtil = new OnDemandReportUtil();
        }
        return onDemandReportUtil;
    }

    /** The probe ID of this server, from the setting probeId. */
    public String getProbeID() {
        return NmsUtil.getParameter("probeId");
    }

    /**
     * Stores the given MOIDs for the request in MOIDTEMPTABLEFORREPORTS, in place of the ones it
     * held, and gives the view of them, with the columns MOID and REQUESTID, to join as a table.
     * The view has no list to add values to, so the request ID is written into it as a number.
     */
    public String generateSQLViewForGroupMos(long requestId, List<Long> mos, int batchIndex) {
        PreparedStatement ps = null;
        try {
            Connection connection = ConnectionPool.getInstance().getRestAPIConnection();
            ps = connection.prepareStatement("DELETE FROM " + ReportConstants.REPORT_MOID_TEMPTABLE_TABLE + " WHERE REQUESTID=?");
            ps.setLong(1, requestId);
            ps.executeUpdate();
            // Closed before ps is reused for the insert, since the finally block only reaches the
            // last statement.
            ps.close();
            ps = connection.prepareStatement("INSERT INTO " + ReportConstants.REPORT_MOID_TEMPTABLE_TABLE + " (REQUESTID, MOID) VALUES (?, ?)");
            // An empty list runs an empty batch and leaves no rows, so the view is empty;
            // duplicate MOIDs are each inserted.
            for (Long moid : mos) {
                ps.setLong(1, requestId);
                ps.setLong(2, moid);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(null, ps);
        }
        // requestId is a long, so only digits and a sign enter the SQL; 42 ends the text with
        // "WHERE REQUESTID=42)".
        return "(SELECT MOID, REQUESTID FROM " + ReportConstants.REPORT_MOID_TEMPTABLE_TABLE + " WHERE REQUESTID=" + requestId + ")";
    }
}
