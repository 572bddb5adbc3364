/*
 * Runs StatsDataArchiveQueryService against two one-day stat tables and checks the rows it leaves
 * in the temp archive table. setUp creates the tables and registers their time ranges in
 * StatsDataTables, then inserts the devices, probes, perf groups and polls the rows refer to. Each
 * test tunes a QueryMetaData built by report or storageReport and reads the archive back through
 * archive, which sorts the rows and flattens them to strings. Every id sits in 300–399 or
 * 3000–3999, so tearDown can remove it by range, and tearDown also restores the logged-in user id
 * that some tests change.
 */
package com.adventnet.me.opmanager.server.reports;

import static org.junit.Assert.assertEquals;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The archive of each report kind, run as the report engine runs it, on two stat tables of 1 and
 * 2 January 2030. Devices 3001 (probe and customer 301, category Server) and 3002 (302, Storage);
 * polls 3001 and 3003 (CPU and disk of 3001), 3002 and 3004 (CPU and disk of 3002).
 */
public class StatsDataArchiveQueryServiceTest {

    /**
     * T is the start of the first table's day in epoch milliseconds and the second table starts at
     * T + DAY; the sample at T + HOUR gives poll 3001 two CPU rows on the first day.
     */
    private static final long T = 1893456000000L, HOUR = 3600000L, DAY = 24 * HOUR;

    /**
     * Logged-in user id at setUp, put back by tearDown because the storage tests log in as user
     * 301 through the shared APIUtil instance.
     */
    private Long savedUser;

    @Before
    public void setUp() throws SQLException {
        savedUser = APIUtil.getInstance().getUserId();
        // Clears what an aborted earlier run left behind; without it the CREATE TABLE statements
        // below would fail on an existing table.
        tearDown();
        // Each test table copies the columns of an existing stats table, and its StatsDataTables
        // row gives the inclusive range it holds: T to T + DAY - 1 for the first, T + DAY to T +
        // 2·DAY - 1 for the second, so a report over both days reads both. Poll 3001 ends up with
        // CPU values 10, 20 and 30, poll 3002 with 50 and 70, poll 3003 with 100 and 200, and poll
        // 3004 with only 300.
        sql("CREATE TABLE STATSDATATEST301 (LIKE STATSDATA1_1_2024)", "CREATE TABLE STATSDATATEST302 (LIKE STATSDATA1_1_2024)",
            "INSERT INTO StatsDataTables VALUES ('STATSDATATEST301', " + T + ", " + (T + DAY - 1) + "), ('STATSDATATEST302', " + (T + DAY) + ", " + (T + 2 * DAY - 1) + ")",
            "INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, PROBEID, SITEID) VALUES (3001, 'arch-t1', 'T1', 301, 301), (3002, 'arch-t2', 'T2', 302, 302)",
            "INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('arch-t1', 'Server'), ('arch-t2', 'Storage')",
            "INSERT INTO ProbeDetails (PROBEID, PROBENAME, CUSTOMERID) VALUES (301, 'p301', 301), (302, 'p302', 302)",
            "INSERT INTO GraphDetails VALUES (3001, 'T-CPU'), (3002, 'T-Disk')",
            "INSERT INTO PERFGROUP VALUES (3001, 'T CPU'), (3002, 'T Disk')",
            "INSERT INTO PERFGROUPTOMONITOR VALUES (3001, 3001), (3002, 3002)",
            "INSERT INTO PolledData VALUES (3001, 'stat', 'arch-t1', 'T-CPU', FALSE), (3002, 'stat', 'arch-t2', 'T-CPU', FALSE),"
                + " (3003, 'stat', 'arch-t1', 'T-Disk', FALSE), (3004, 'stat', 'arch-t2', 'T-Disk', FALSE)",
            "INSERT INTO STATSDATATEST301 (POLLID, INSTANCE, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (3001, 'CPU', " + T + ", 10, 5, 15),"
                + " (3001, 'CPU', " + (T + HOUR) + ", 20, 15, 25), (3002, 'CPU', " + T + ", 50, 45, 55), (3003, 'C:', " + T + ", 100, 95, 105),"
                + " (3004, '/', " + T + ", 300, 295, 305)",
            "INSERT INTO STATSDATATEST302 (POLLID, INSTANCE, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (3001, 'CPU', " + (T + DAY) + ", 30, 25, 35),"
                + " (3002, 'CPU', " + (T + DAY) + ", 70, 65, 75), (3003, 'C:', " + (T + DAY) + ", 200, 195, 205)");
    }

    @After
    public void tearDown() throws SQLException {
        // Restored before the deletes, so it happens even if one of them throws.
        APIUtil.getInstance().setUserId(savedUser);
        // Dropping STATSDATAFORREPORTS_301 removes the per-request table made when
        // maxRowsPerTempArchiveTable is 0; every other statement deletes by the id ranges all
        // tests keep to.
        sql("DROP TABLE IF EXISTS STATSDATATEST301", "DROP TABLE IF EXISTS STATSDATATEST302", "DROP TABLE IF EXISTS STATSDATAFORREPORTS_301",
            "DELETE FROM StatsDataTables WHERE TABLENAME LIKE 'STATSDATATEST%'",
            "DELETE FROM OpManagerObject WHERE NAME LIKE 'arch-t%'", "DELETE FROM ManagedObject WHERE MOID BETWEEN 3000 AND 3999",
            "DELETE FROM ProbeDetails WHERE PROBEID BETWEEN 300 AND 399", "DELETE FROM GraphDetails WHERE GRAPHID BETWEEN 3000 AND 3999",
            "DELETE FROM PERFGROUP WHERE PERFGROUPID BETWEEN 3000 AND 3999", "DELETE FROM PERFGROUPTOMONITOR WHERE PERFGROUPID BETWEEN 3000 AND 3999",
            "DELETE FROM PolledData WHERE ID BETWEEN 3000 AND 3999", "DELETE FROM CapacityPlanningRules WHERE RULEID BETWEEN 300 AND 399",
            "DELETE FROM GroupTable WHERE NAME = 'T-BV'", "DELETE FROM BusinessViewDetails WHERE ID BETWEEN 300 AND 399",
            "DELETE FROM USERTOBUSINESSVIEWMAPPINGS WHERE BV_ID BETWEEN 300 AND 399", "DELETE FROM DeviceGroupMembers WHERE GROUPID BETWEEN 300 AND 399",
            "DELETE FROM UserToDeviceGroup WHERE GROUPID BETWEEN 300 AND 399", "DELETE FROM AaaLogin WHERE LOGIN_ID BETWEEN 300 AND 399",
            "DELETE FROM UserProbeMapping WHERE USER_ID BETWEEN 300 AND 399", "DELETE FROM AaaUser WHERE USER_ID BETWEEN 300 AND 399",
            "DELETE FROM ReportAdditionalCriteria WHERE REPORTID BETWEEN 300 AND 399",
            "DELETE FROM MOIDTEMPTABLEFORREPORTS WHERE REQUESTID BETWEEN 300 AND 399");
        // Each report kind archives into its own temp table, so rows of requests 300–399 are
        // cleared from all four.
        for (String table : Arrays.asList("STATSDATAFORREPORTS", "STATSDATA95THFORREPORTS", "STATSDATAFORTIMESTAMPREPORTS", "STATSDATAFORCPREPORTS")) {
            sql("DELETE FROM " + table + " WHERE REQUESTID BETWEEN 300 AND 399");
        }
    }

    @Test
    public void defaultReportAggregatesEachPollOverBothTablesInOneBatch() throws SQLException {
        // Category Server keeps device 3001 only, so polls 3001 and 3003 are aggregated over both
        // days in one batch. Poll 3001, from 10, 20 and 30, gives average 20, minimum 5, maximum
        // 35, total 60 and count 3; poll 3003, from 100 and 200, gives 150, 95, 205, 300 and 2.
        QueryMetaData metaData = report(301);
        metaData.setMOJoinNeeded(true);
        metaData.getReportParams().category = "Server";
        assertEquals(Arrays.asList("1 3001 20 5 35 60 3", "1 3003 150 95 205 300 2"), archive(metaData, DEFAULT_COLUMNS));
    }

    @Test
    public void perf95thTakesEachDeviceBatchOverAllTables() throws SQLException {
        int saved = ReportConstants.maxDeviceToQueryFor95th;
        // One device per batch puts device 3001's polls in batch 1 and device 3002's in batch 2,
        // each batch reading both tables; the expected value is each poll's largest here, such as
        // 70 from 50 and 70.
        ReportConstants.maxDeviceToQueryFor95th = 1;
        try {
            QueryMetaData metaData = report(302);
            metaData.setQueryPerf95thData(true);
            metaData.setInventoryView("SELECT MOID FROM ManagedObject WHERE MOID BETWEEN 3000 AND 3999");
            // A criterion given by its code stands for its SQL.
            metaData.setAdditionalCriterias(Collections.singletonMap("RESPONSETIME", Arrays.asList(ReportConstants.RESPONSETIME_REPORTS)));
            assertEquals(Arrays.asList("1 3001 30", "1 3003 200", "2 3002 70", "2 3004 300"), archive(metaData, "BATCHID, POLLID, PERF95THVAL"));
        } finally {
            ReportConstants.maxDeviceToQueryFor95th = saved;
        }
    }

    @Test
    public void timeStampReportBindsPerfGroupIdForEachTableBeforeTheHelpersValues() throws SQLException {
        // Raw rows rather than aggregates: perf group 3001 selects the CPU polls and category
        // Server keeps device 3001, so its three samples come back unchanged from both tables.
        QueryMetaData metaData = report(303);
        metaData.setTimeStampReport(true);
        metaData.setMOJoinNeeded(true);
        metaData.getReportParams().category = "Server";
        metaData.getReportParams().addnlParams.put("PERFGROUPID", "3001");
        assertEquals(Arrays.asList("3001 " + T + " 10 5 15", "3001 " + (T + HOUR) + " 20 15 25", "3001 " + (T + DAY) + " 30 25 35"),
                archive(metaData, "POLLID, TTIME, VAL, MINVALUE, MAXVALUE"));
    }

    @Test
    public void cpReportCountsViolationsOfTheCentralGroupsDevices() throws SQLException {
        // Rule 301 flags CPU values over 25 and rule 302 disk values of 200 or more; only device
        // 3001 is in the central group, so one of its three CPU samples and one of its two disk
        // samples violate.
        sql("INSERT INTO CapacityPlanningRules VALUES (301, 'T-Over', 'T CPU', 'GT', 25), (302, 'T-Over', 'T Disk', 'GE', 200)");
        QueryMetaData metaData = report(304);
        metaData.setRepType("CPReport");
        metaData.getReportParams().addnlParams.put("CPREPORTTYPE", "T-Over");
        metaData.getCentralGroupMos().add(3001L);
        assertEquals(Arrays.asList("3001 T CPU 1 3", "3001 T Disk 1 2"), archive(metaData, "MOID, PERFGROUPNAME, VIOLATEDCOUNT, POLLEDCOUNT"));
    }

    @Test
    public void storageReportKeepsTheDevicesOfTheUsersGroupsAndProbes() throws SQLException {
        // User 301 is probe-scoped to probe 301, and its device group holds both devices. Only
        // device 3001 is on probe 301, so with either scoping the T-Disk criterion leaves poll
        // 3003, where 100 and 200 give average 150, total 300 and count 2.
        sql("INSERT INTO AaaUser (USER_ID, PROBESCOPED) VALUES (301, TRUE)", "INSERT INTO UserProbeMapping VALUES (301, 301)",
            "INSERT INTO DeviceGroupMembers VALUES (301, 3001), (301, 3002)", "INSERT INTO UserToDeviceGroup VALUES (301, 301)");
        APIUtil.getInstance().setUserId(301L);
        QueryMetaData metaData = storageReport(305);
        metaData.getReportParams().isProbeScopedUser = true;
        // Raw tables give VAL as the minimum and maximum.
        assertEquals(Arrays.asList("1 3003 150 100 200 300 2"), archive(metaData, DEFAULT_COLUMNS));
        metaData.getReportParams().isDeviceGroupScopedUser = true;
        assertEquals(Arrays.asList("1 3003 150 100 200 300 2"), archive(metaData, DEFAULT_COLUMNS));
    }

    @Test
    public void storageReportKeepsTheCustomersDevicesInEachTableAndNeedsACriterion() throws SQLException {
        QueryMetaData metaData = storageReport(306);
        // Customer 302 owns probe 302 and so device 3002, whose disk poll 3004 has only the first
        // day's 300; customer 301 gives device 3001 and poll 3003 instead.
        metaData.getReportParams().customerId = 302L;
        assertEquals(Arrays.asList("1 3004 300 300 300 300 1"), archive(metaData, DEFAULT_COLUMNS));
        metaData.getReportParams().customerId = 301L;
        assertEquals(Arrays.asList("1 3003 150 100 200 300 2"), archive(metaData, DEFAULT_COLUMNS));
        // Without a Performance criterion, the report's stored one is used; with none, nothing is archived.
        metaData.setAdditionalCriterias(null);
        // Report 306 has no ReportAdditionalCriteria row until the insert below.
        metaData.getReportParams().reportID = 306;
        assertEquals(Collections.emptyList(), archive(metaData, DEFAULT_COLUMNS));
        sql("INSERT INTO ReportAdditionalCriteria VALUES (306, 'PolledData.POLICYNAME = ''T-Disk''')");
        assertEquals(Arrays.asList("1 3003 150 100 200 300 2"), archive(metaData, DEFAULT_COLUMNS));
    }

    @Test
    public void theKindChoosesTheTempTableAndAFullTableMovesTheArchive() throws SQLException {
        // The kind flags are tried in order: 95th wins over time stamp, time stamp over CPReport,
        // and with none of them the default table is used.
        QueryMetaData metaData = report(301);
        metaData.setTimeStampReport(true);
        metaData.setRepType("CPReport");
        metaData.setQueryPerf95thData(true);
        assertEquals("STATSDATA95THFORREPORTS", new StatsDataArchiveQueryService(metaData).getTempArchiveTable());
        metaData.setQueryPerf95thData(false);
        assertEquals("STATSDATAFORTIMESTAMPREPORTS", new StatsDataArchiveQueryService(metaData).getTempArchiveTable());
        metaData.setTimeStampReport(false);
        assertEquals("STATSDATAFORCPREPORTS", new StatsDataArchiveQueryService(metaData).getTempArchiveTable());
        metaData.setRepType(null);
        // A row limit of 0 moves the archive into a table named after request 301; with no
        // category all four polls are archived, so archiveData returns 4.
        System.setProperty("maxRowsPerTempArchiveTable", "0");
        try {
            StatsDataArchiveQueryService service = new StatsDataArchiveQueryService(metaData);
            assertEquals("STATSDATAFORREPORTS_301", service.getTempArchiveTable());
            assertEquals(4, service.archiveData());
        } finally {
            System.clearProperty("maxRowsPerTempArchiveTable");
        }
        // With the property cleared the default table comes back, so the limit does not stay fixed
        // by an earlier service.
        assertEquals("STATSDATAFORREPORTS", new StatsDataArchiveQueryService(metaData).getTempArchiveTable());
    }

    @Test
    public void criteriaAreOredWhenGivenAndLeftOutWhenEmpty() throws SQLException {
        QueryMetaData metaData = report(307);
        Map<String, List<String>> criteria = new HashMap<>();
        // An empty Performance list adds no condition, so all four polls pass.
        criteria.put("Performance", new ArrayList<>());
        metaData.setAdditionalCriterias(criteria);
        assertEquals(4, archive(metaData, "POLLID").size());
        // The conditions are ORed across and within criteria: the T-Disk condition gives polls
        // 3003 and 3004, the RESPONSETIME one gives 3002, and nothing matches 3001.
        criteria.put("Performance", Arrays.asList("PolledData.POLICYNAME = 'T-Disk'", ReportConstants.OVERVIEW_REPORTS_1));
        criteria.put("RESPONSETIME", Arrays.asList("PD.POLLID = 3002"));
        assertEquals(Arrays.asList("3002", "3003", "3004"), archive(metaData, "POLLID"));
        // An advanced report takes its criterion from ReportAdditionalCriteria, by code or as text.
        metaData.setDataSourceType(1);
        metaData.getReportParams().reportID = 307;
        assertEquals(4, archive(metaData, "POLLID").size());
        sql("INSERT INTO ReportAdditionalCriteria VALUES (307, 'PolledData.POLICYNAME = ''T-CPU''')");
        assertEquals(Arrays.asList("3001", "3002"), archive(metaData, "POLLID"));
    }

    @Test
    public void helperValuesAreBoundForEachTableOfEachBatch() throws SQLException {
        // Business view T-BV holds both devices and is mapped to user arch-user; device group 301
        // holds only 3002.
        sql("INSERT INTO GroupTable VALUES ('T-BV', 'arch-t1'), ('T-BV', 'arch-t2')", "INSERT INTO BusinessViewDetails VALUES (301, 'T-BV')",
            "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (301, 301, 'arch-user')", "INSERT INTO USERTOBUSINESSVIEWMAPPINGS VALUES (301, 301)",
            "INSERT INTO DeviceGroupMembers VALUES (301, 3002)");
        QueryMetaData metaData = report(308);
        metaData.setMOJoinNeeded(true);
        ReportParams params = metaData.getReportParams();
        params.bview = "T-BV";
        params.userName = "arch-user";
        // Customer 301 narrows the view's two devices to 3001.
        params.customerId = 301L;
        metaData.setInventoryFilters(Collections.singletonMap("DISPLAYNAME", Arrays.asList("T1", "T2")));
        int saved = ReportConstants.maxDynamicTableCount;
        // One stat table per batch puts the first day in batch 1 and the second in batch 2, so
        // helper values must be bound again for each table of each batch. In batch 1, poll 3001
        // from 10 and 20 gives average 15, total 30 and count 2.
        ReportConstants.maxDynamicTableCount = 1;
        try {
            assertEquals(Arrays.asList("1 3001 15 5 25 30 2", "1 3003 100 95 105 100 1", "2 3001 30 25 35 30 1", "2 3003 200 195 205 200 1"),
                    archive(metaData, DEFAULT_COLUMNS));
        } finally {
            ReportConstants.maxDynamicTableCount = saved;
        }
        // The group join stands only without a business view.
        params.bview = null;
        params.customerId = null;
        // With logical group 301 and no view, only device 3002 remains: poll 3002 from 50 and 70
        // gives average 60, minimum 45, maximum 75 and total 120, and poll 3004 gives 300 once.
        params.logicalGroupId = 301;
        assertEquals(Arrays.asList("1 3002 60 45 75 120 2", "1 3004 300 295 305 300 1"), archive(metaData, DEFAULT_COLUMNS));
    }

    /**
     * BATCHID numbers the batches from 1.
     */
    private static final String DEFAULT_COLUMNS = "BATCHID, POLLID, VAL, MINVALUE, MAXVALUE, TOTALVALUE, TOTALCOUNT";

    /**
     * Covers both test tables from T to T + 2·DAY - 1 inclusive; the request id keeps each test's
     * archive rows apart and inside the range tearDown deletes.
     */
    private static QueryMetaData report(long requestId) {
        QueryMetaData metaData = new QueryMetaData();
        metaData.setRequestId(requestId);
        metaData.getReportParams().time.startTime = T;
        metaData.getReportParams().time.endTime = T + 2 * DAY - 1;
        return metaData;
    }

    /**
     * A StorageReport with one T-Disk Performance criterion, starting one millisecond before T.
     */
    private static QueryMetaData storageReport(long requestId) {
        QueryMetaData metaData = report(requestId);
        metaData.setRepType("StorageReport");
        metaData.getReportParams().time.startTime = T - 1;
        metaData.setAdditionalCriterias(Collections.singletonMap("Performance", Arrays.asList("PolledData.POLICYNAME = 'T-Disk'")));
        return metaData;
    }

    /** Archives the report and gives its rows in the temp table: the columns, space separated, in order. */
    private static List<String> archive(QueryMetaData metaData, String columns) throws SQLException {
        StatsDataArchiveQueryService service = new StatsDataArchiveQueryService(metaData);
        // The returned count is ignored here; the rows are read back from the table instead.
        service.archiveData();
        List<String> rows = new ArrayList<>();
        try (Statement st = ConnectionPool.getInstance().getRestAPIConnection().createStatement();
             ResultSet rs = st.executeQuery("SELECT " + columns + " FROM " + service.getTempArchiveTable() + " WHERE REQUESTID = "
                     + metaData.getRequestId() + " ORDER BY " + columns)) {
            while (rs.next()) {
                // getString renders every value, numbers included, as text, and the values are
                // joined by single spaces.
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(' ').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static void sql(String... statements) throws SQLException {
        // Runs the statements in order on one Statement; the first failure throws and skips the
        // rest.
        try (Statement st = ConnectionPool.getInstance().getRestAPIConnection().createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }
}
