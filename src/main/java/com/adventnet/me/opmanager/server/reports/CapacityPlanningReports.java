/*
 * Loads the rules of one capacity-planning report type from CapacityPlanningRules into a
 * CapacityPlanningRuleData. The type has to be set first, from a string or from the report's
 * parameters, because getRuleData binds the stored type. Each row goes into the full rule list,
 * and its perf group also goes into the list of distinct names.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The capacity-planning report types and their rules, kept in CapacityPlanningRules.
 */
public class CapacityPlanningReports {

    /**
     * This field is shared between the setters and getRuleData, so it must be set before each
     * getRuleData call.
     */
    private String cpReportType;

    public void setCPReportType(String cpReportType) {
        this.cpReportType = cpReportType;
    }

    /** The type the report asks for, under CPREPORTTYPE in its additional parameters. */
    public void setCPReportType(ReportParams params) {
        // A missing entry sets null. An entry that is not a String makes the cast throw
        // ClassCastException.
        setCPReportType((String) params.addnlParams.get("CPREPORTTYPE"));
    }

    /** The rules of the report type set. */
    public CapacityPlanningRuleData getRuleData(ReportParams params) {
        CapacityPlanningRuleData ruleData = new CapacityPlanningRuleData();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Rows come back in RULEID order, which fixes the order of both lists.
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(
                    "SELECT PERFGROUPNAME, CONDITION, THRESHOLD FROM CapacityPlanningRules WHERE REPORTTYPE=? ORDER BY RULEID");
            ps.setString(1, cpReportType);
            rs = ps.executeQuery();
            while (rs.next()) {
                CapacityPlanningRuleData.Metric metric = new CapacityPlanningRuleData.Metric();
                metric.perfGroupOrMonitorName = rs.getString(1);
                metric.condition = rs.getString(2);
                metric.threshold = rs.getString(3);
                ruleData.metrics.add(metric);
                // The list keeps one entry per perf group while metrics keeps every rule: two
                // rules on one group give two metrics but one name.
                if (!ruleData.perfGroupOrmonitorList.contains(metric.perfGroupOrMonitorName)) {
                    ruleData.perfGroupOrmonitorList.add(metric.perfGroupOrMonitorName);
                }
            }
        } catch (SQLException e) {
            // SQL failures leave as an unchecked exception, so callers need not declare
            // SQLException.
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and on failure, and accepts null for a statement or result set that
            // was never opened.
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return ruleData;
    }
}
