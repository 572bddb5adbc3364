/*
 * Fills a report's temp archive table from the stat tables whose periods overlap the report's
 * period. archiveData clears the request's old rows, lists the overlapping tables, splits the work
 * into batches and asks the subclass for one SELECT per batch, which it runs as INSERT INTO the
 * table. The subclass builds that SELECT with the helper joins and criteria here, which record the
 * positions of the values they bind in helperValueIndexes. execute then binds the subclass's own
 * values per table copy and repeats the helpers' values for each copy. Because the helpers and
 * execute share that set, archiveData is synchronized.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportConstants;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The archive engine: copies a report's data from the stat tables that cover its period into the
 * report's temp archive table. The subclass writes the query of each batch of stat tables, one
 * copy of its joins and filters for each table of the batch, joined by UNION ALL.
 */
public abstract class TempArchiveQueryService {

    private ReportsLogger logger = new ReportsLogger(TempArchiveQueryService.class.getName());

    /**
     * Both this class and the subclass read the request ID, period, scope and query path from
     * here.
     */
    protected QueryMetaData queryMetaData;

    /** The table the rows go to; the subclass chooses it by the kind of report. */
    protected String tempArchiveTable;

    /** The positions, in the value list of the query being built, of the values the helpers added. */
    private Set<Integer> helperValueIndexes = new HashSet<>();

    /**
     * The subclass must also set tempArchiveTable before archiveData runs, because every statement
     * names it.
     */
    public TempArchiveQueryService(QueryMetaData queryMetaData) {
        this.queryMetaData = queryMetaData;
    }

    /**
     * Each create method appends its own bound values and their types to the two lists in "?"
     * order, one set per stat table of the batch. It takes the scope values from the helpers below
     * once per query. execute relies on that layout.
     */
    protected abstract String createQuery(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues);

    /** Gives the query under "query", the text of its markers under "overPartition" and "offsetLimit". */
    protected abstract Map createQueryForIF95th(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues, String inventoryView, String percentileValue);

    protected abstract String createQueryTimeStampReport(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues);

    /**
     * Takes raw ArrayLists; archiveData passes the same typed lists it gives the other create
     * methods.
     */
    protected abstract String createQueryCPReports(int batchIndex, List<String> dynamicTablesList, ArrayList preparedStatementTypes, ArrayList preparedStatementValues);

    /** Gives null when the report has no criterion to archive by. */
    protected abstract String createQueryStorageReport(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues);

    public String getTempArchiveTable() {
        return tempArchiveTable;
    }

    /**
     * Archives the report's data in place of the rows the request held in the table: a query for
     * each batch of ReportConstants.maxDynamicTableCount stat tables or, for the 95th percentile,
     * over all the stat tables for each batch of ReportConstants.maxDeviceToQueryFor95th devices.
     * Gives the number of rows inserted.
     */
    public synchronized int archiveData() throws SQLException {
        // Tables are listed before the delete, so a failed lookup leaves the old rows in place.
        List<String> statTables = getStatTables();
        // Starts the run with no helper positions recorded, so the delete binds its one value as a
        // value of its own.
        helperValueIndexes.clear();
        // Removes what an earlier run of this request left, so a rerun does not double the rows.
        // This happens even when no stat table matches, which leaves the request with no rows.
        execute("DELETE FROM " + tempArchiveTable + " WHERE REQUESTID=?", Arrays.asList(queryMetaData.getRequestId()), Arrays.asList("LONG"), 1);
        int rows = 0;
        // With no overlapping stat table the result is 0 rows.
        if (statTables.isEmpty()) {
            return rows;
        }
        if (queryMetaData.isQueryPerf95thData()) {
            long devices = getDeviceCount();
            // Batches here go by device, not by table, and each batch's query spans all stat
            // tables. Example: 2500 devices and a batch size of 1000 run batches 1, 2 and 3 (from
            // 0, 1000 and 2000) and stop at 3000; 0 devices run no batch. The long cast keeps the
            // product from overflowing int.
            for (int batchIndex = 1; (long) (batchIndex - 1) * ReportConstants.maxDeviceToQueryFor95th < devices; batchIndex++) {
                ArrayList<String> types = new ArrayList<>();
                ArrayList<Object> values = new ArrayList<>();
                // Each batch starts a fresh value list, so the helper positions of the previous
                // batch must be dropped.
                helperValueIndexes.clear();
                Map queryMap = createQueryForIF95th(batchIndex, statTables, types, values, queryMetaData.getInventoryView(), "95");
                List<String> overPartition = (List<String>) queryMap.get("overPartition");
                // The subclass leaves two markers in the query text. ##OVERPARTITION## becomes the
                // joined partition pieces, or nothing when there are none. #OFFSET_LIMIT# becomes
                // the batch's offset text, which must not be null because String.replace rejects a
                // null replacement.
                String query = ((String) queryMap.get("query"))
                        .replace("##OVERPARTITION##", overPartition == null ? "" : String.join("", overPartition))
                        .replace("#OFFSET_LIMIT#", (String) queryMap.get("offsetLimit"));
                // Every stat table appears in this query, so the value split uses the full table
                // count.
                rows += execute("INSERT INTO " + tempArchiveTable + " " + query, values, types, statTables.size());
            }
            return rows;
        }
        // Lower-cased once so the comparisons below ignore case; a null type becomes empty and
        // falls through to createQuery.
        String repType = queryMetaData.getRepType() == null ? "" : queryMetaData.getRepType().toLowerCase();
        // The setting may give zero or less: one table a batch then.
        int batchSize = Math.max(1, ReportConstants.maxDynamicTableCount);
        // Example: 7 tables with a batch size of 3 give batches 1, 2 and 3 over tables 0–2, 3–5
        // and 6.
        for (int from = 0, batchIndex = 1; from < statTables.size(); from += batchSize, batchIndex++) {
            // subList returns a view of statTables, so a change made to it through the subclass
            // would change statTables.
            List<String> batchTables = statTables.subList(from, Math.min(from + batchSize, statTables.size()));
            ArrayList<String> types = new ArrayList<>();
            ArrayList<Object> values = new ArrayList<>();
            helperValueIndexes.clear();
            String query;
            // The timestamp flag wins over repType, and only exactly "cpreport", after
            // lower-casing, picks the capacity-planning query.
            if (queryMetaData.isTimeStampReport()) {
                query = createQueryTimeStampReport(batchIndex, batchTables, types, values);
            } else if (repType.equals("cpreport")) {
                query = createQueryCPReports(batchIndex, batchTables, types, values);
            } else if (repType.endsWith("storagereport")) {
                // StorageReport, and the reports built on it such as TopNStorageReport.
                query = createQueryStorageReport(batchIndex, batchTables, types, values);
            } else {
                query = createQuery(batchIndex, batchTables, types, values);
            }
            // A null query, which createQueryStorageReport returns when there is no criterion,
            // skips the batch and adds no rows.
            if (query != null) {
                // The batch's own table count tells execute how many copies share the subclass's
                // values.
                rows += execute("INSERT INTO " + tempArchiveTable + " " + query, values, types, batchTables.size());
            }
        }
        return rows;
    }

    /** Whether the table holds as many rows as the setting maxRowsPerTempArchiveTable allows. */
    protected boolean isMaxRowsPerTableExceeded() {
        try {
            // Counts every row in the table, across all requests.
            String rows = TopoDBUtil.getInstance().getDataAsString("SELECT COUNT(*) FROM " + tempArchiveTable, new ArrayList(), new ArrayList());
            // The table counts as full at the limit itself: 1000 rows against a setting of 1000
            // gives true. A missing or non-numeric setting makes parseLong throw
            // NumberFormatException.
            return Long.parseLong(rows) >= Long.parseLong(NmsUtil.getParameter("maxRowsPerTempArchiveTable"));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, like the full table, a table of this request's own; null when it cannot. */
    protected String createNewTempArchiveTable() {
        // Example: table TEMPARCHIVE and request 42 give TEMPARCHIVE_42. With IF NOT EXISTS a
        // repeated request gets the same name back. tempArchiveTable is left unchanged, so the
        // caller decides whether to switch to the returned name.
        String tableName = tempArchiveTable + "_" + queryMetaData.getRequestId();
        try {
            // Runs through execute with empty lists, so nothing is bound.
            execute("CREATE TABLE IF NOT EXISTS " + tableName + " (LIKE " + tempArchiveTable + ")", new ArrayList(), new ArrayList(), 1);
            return tableName;
        } catch (SQLException e) {
            // A failure is logged as severe and reported by the null result instead of being
            // thrown.
            logger.printLog(1, "TempArchiveQueryService: cannot create " + tableName + ": " + e);
            return null;
        }
    }

    /** Devices in the business view, which is the group of that name in GroupTable. */
    protected String getBusinessViewJoin(List<Object> values, List<String> types) {
        // Each helper adds its single value through addHelperValue and returns text with one
        // matching "?". Helper values are bound in the order the helpers were called, so the
        // subclass must place their texts in that same order.
        addHelperValue(queryMetaData.getReportParams().bview, TopoDBUtil.STRING, values, types);
        return " INNER JOIN GroupTable BVGROUP ON BVGROUP.MEMBERNAME = ManagedObject.NAME AND BVGROUP.NAME = ? ";
    }

    /** Devices in the report's device group. */
    protected String getGroupJoin(List<Object> values, List<String> types) {
        // This helper does not check for 0, so the subclass decides whether to call it.
        addHelperValue(queryMetaData.getReportParams().logicalGroupId, "LONG", values, types);
        return " INNER JOIN DeviceGroupMembers LGROUP ON LGROUP.MOID = ManagedObject.MOID AND LGROUP.GROUPID = ? ";
    }

    protected String getCategoryJoin(List<Object> values, List<String> types) {
        addHelperValue(queryMetaData.getReportParams().category, TopoDBUtil.STRING, values, types);
        return " INNER JOIN OpManagerObject CATOBJ ON CATOBJ.NAME = ManagedObject.NAME AND CATOBJ.CATEGORY = ? ";
    }

    /** Devices in the business views of the report's login. */
    protected String getUserJoin(List<Object> values, List<String> types) {
        // Follows the login through its business views to their member names. DISTINCT keeps a
        // device that sits in two of the user's views from doubling the joined rows.
        addHelperValue(queryMetaData.getReportParams().userName, TopoDBUtil.STRING, values, types);
        return " INNER JOIN (SELECT DISTINCT UGT.MEMBERNAME FROM GroupTable UGT INNER JOIN BusinessViewDetails UBV ON UBV.GROUPNAME = UGT.NAME"
                + " INNER JOIN USERTOBUSINESSVIEWMAPPINGS UBVM ON UBVM.BV_ID = UBV.ID INNER JOIN AaaLogin UL ON UL.LOGIN_ID = UBVM.LOGIN_ID AND UL.NAME = ?)"
                + " USERMO ON USERMO.MEMBERNAME = ManagedObject.NAME ";
    }

    /** Devices of the probes of the report's customer. */
    protected String getProbeCriteria(List<Object> values, List<String> types) {
        // Returns a condition, not a join, for the subclass's WHERE clause. Its value is still a
        // helper value, bound in call order.
        addHelperValue(queryMetaData.getReportParams().customerId, "LONG", values, types);
        return "ManagedObject.PROBEID IN (SELECT PROBEID FROM ProbeDetails WHERE CUSTOMERID = ?)";
    }

    /** Each inventory filter keeps the devices whose column holds one of its values; null when there is none. */
    protected String getInventoryFilters(List<String> types, List<Object> values) {
        Map<String, List<String>> filters = queryMetaData.getInventoryFilters();
        // With no filters the result is null, so the subclass adds no condition.
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        List<String> criteria = new ArrayList<>();
        for (Map.Entry<String, List<String>> filter : filters.entrySet()) {
            // The column name is written into the SQL text, where a "?" cannot stand, so only
            // plain identifiers pass; a name with a space or a dot is refused.
            if (!filter.getKey().matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new IllegalArgumentException("Invalid inventory column " + filter.getKey());
            }
            // Example: {TYPE=[Router, Switch]} gives a ManagedObject.TYPE IN condition with the
            // placeholders built from "Router,Switch". Several filters are joined by AND in the
            // map's iteration order.
            criteria.add("ManagedObject." + filter.getKey() + " IN (" + TopoDBUtil.getInstance().getQuesCommasforPS(String.join(",", filter.getValue())) + ")");
            // Values are added in the same loop as their condition, so the binding order follows
            // the order of the conditions.
            for (String value : filter.getValue()) {
                addHelperValue(value, TopoDBUtil.STRING, values, types);
            }
        }
        return String.join(" AND ", criteria);
    }

    /** The criterion stored for the advanced report in ReportAdditionalCriteria, a ReportConstants code or SQL text. */
    protected String getReportAdditionalCriteriaForAdvancedReportDataSource(List<Object> values, List<String> types) {
        try {
            // The advanced report's ID picks the stored text, and a null result means no
            // criterion.
            String criteria = WidgetUtil.getAdditionalCriteria(queryMetaData.getReportParams().reportID);
            // A stored value that is a key of ADDNL_CRITERIA stands for the mapped criterion; any
            // other text is used as it is.
            if (criteria != null && ReportConstants.ADDNL_CRITERIA.containsKey(criteria)) {
                criteria = ReportConstants.ADDNL_CRITERIA.get(criteria).toString();
            }
            // Every PolledData becomes PD, so the criterion refers to the table by the alias PD.
            return criteria == null ? null : criteria.replaceAll("PolledData", "PD");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addHelperValue(Object value, String type, List<Object> values, List<String> types) {
        // The position is taken before the add, so it is the index the value gets: with two values
        // already in the list, the new one is index 2.
        helperValueIndexes.add(values.size());
        values.add(value);
        types.add(type);
    }

    /** The stat tables whose period, in StatsDataTables, meets the report's, oldest first. */
    private List<String> getStatTables() throws SQLException {
        List<String> tables = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A table overlaps when it starts no later than the report ends and ends no earlier
            // than the report starts. For a report from 100 to 200, a table from 150 to 300 is
            // taken, one from 201 to 300 is not, and one from 50 to 100 is taken because both ends
            // are inclusive. Ordering by start and then by name keeps the batches the same from
            // run to run.
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(
                    "SELECT TABLENAME FROM StatsDataTables WHERE STARTTIME <= ? AND ENDTIME >= ? ORDER BY STARTTIME, TABLENAME");
            ps.setLong(1, queryMetaData.getReportParams().time.endTime);
            ps.setLong(2, queryMetaData.getReportParams().time.startTime);
            rs = ps.executeQuery();
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        } finally {
            // The statement is closed before any SQLException passes on to archiveData's caller.
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return tables;
    }

    private long getDeviceCount() throws SQLException {
        String view = queryMetaData.getInventoryView();
        // A view or table name is counted by its MOID column, which COUNT skips when null. Text
        // holding SELECT MOID FROM is a query, so it is wrapped as a derived table named DEVICES:
        // SELECT MOID FROM X becomes SELECT COUNT(*) FROM (SELECT MOID FROM X) DEVICES.
        String query = view.contains("SELECT MOID FROM") ? "SELECT COUNT(*) FROM (" + view + ") DEVICES" : "SELECT COUNT(MOID) FROM " + view;
        return Long.parseLong(TopoDBUtil.getInstance().getDataAsString(query, new ArrayList(), new ArrayList()));
    }

    /**
     * Runs the statement. Each of its tableCount table copies repeats the helpers' "?", which
     * the helpers gave one value each: each copy is bound its share of the subclass's own values
     * (such as the timestamp report's PERFGROUPID, whose "?" stands first in a copy), then the
     * helpers' values.
     */
    private int execute(String sql, List<Object> values, List<String> types, int tableCount) throws SQLException {
        // Logs the statement and all its values at level 4, which ReportsLogger maps to FINE.
        logger.printLog(4, "TempArchiveQueryService: " + sql + " " + values);
        List<Object> ownValues = new ArrayList<>(), helperValues = new ArrayList<>();
        List<String> ownTypes = new ArrayList<>(), helperTypes = new ArrayList<>();
        // Sorts each value and its type by whether a helper recorded that position, keeping their
        // order within each group.
        for (int i = 0; i < values.size(); i++) {
            (helperValueIndexes.contains(i) ? helperValues : ownValues).add(values.get(i));
            (helperValueIndexes.contains(i) ? helperTypes : ownTypes).add(types.get(i));
        }
        // Without helper values, all of the query's own values bind once in list order. With
        // helper values, the own values are split evenly over the copies: 6 own values over 3
        // tables give 2 per copy, so the subclass must add the same number for every table.
        int ownPerCopy = helperValues.isEmpty() ? ownValues.size() : ownValues.size() / tableCount;
        int copies = helperValues.isEmpty() ? 1 : tableCount;
        Connection connection = ConnectionPool.getInstance().getRestAPIConnection();
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            // Example with two tables, own values [PG1, PG2] and helper values [bview, category]:
            // positions 1 to 3 get PG1, bview, category and positions 4 to 6 get PG2, bview,
            // category. setValues returns the next free position, and the next call continues from
            // it.
            for (int copy = 0, index = 1; copy < copies; copy++) {
                index = TopoDBUtil.getInstance().setValues(ps, ownValues.subList(copy * ownPerCopy, (copy + 1) * ownPerCopy),
                        ownTypes.subList(copy * ownPerCopy, (copy + 1) * ownPerCopy), index);
                index = TopoDBUtil.getInstance().setValues(ps, helperValues, helperTypes, index);
            }
            // Returns the update count, which is the number of rows the INSERT or DELETE touched.
            return ps.executeUpdate();
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(null, ps);
        }
    }
}
