/*
 * Bundles one report run's inputs: its period, the scope filters that narrow its devices, the
 * requesting user and free-form extra options. The fields are public and set directly. time and
 * addnlParams start non-null, and the rest start at Java defaults.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.HashMap;
import java.util.Map;

/**
 * What the report engine fills in for one report run.
 */
public class ReportParams {

    /**
     * The archive engine uses this to look up the advanced report's stored criterion.
     */
    public long reportID;

    /** The period of the report, in milliseconds. */
    public ReportTime time = new ReportTime();

    /** The name of the business view (its group in GroupTable) the report is limited to, or null. */
    public String bview;

    /** The device group the report is limited to, 0 for none. */
    public long logicalGroupId;

    /** The device category the report is limited to, or null. */
    public String category;

    /** The login whose business views the report is limited to, or null. */
    public String userName;

    /** The customer the report is limited to, or null. */
    public Long customerId;

    /** The user the report runs for, and how that user is scoped. */
    public long userId;

    /**
     * These scope flags are plain fields; nothing here sets or checks them.
     */
    public boolean isBVScopedUser;

    public boolean isDeviceGroupScopedUser;

    public boolean isProbeScopedUser;

    /** Further options by name: PERFGROUPID, CPREPORTTYPE. */
    public Map<String, Object> addnlParams = new HashMap<>();

    /** The start and end of a report's period. */
    public static class ReportTime {

        /**
         * Both bounds are inclusive in the stat-table overlap test, and ReportUtil divides them by
         * 1000 for columns in seconds.
         */
        public long startTime;

        public long endTime;
    }
}
