/*
 * Builds, for one batch at a time, the SQL that reads performance statistics from one or more
 * dynamically chosen stats tables for on-demand reports. The constructor picks which temporary
 * archive table the service works with, using the report kind held in the shared query metadata.
 * Each create method then turns that metadata and its report parameters into one SELECT. Most
 * builders write one per-table subquery containing a $$STATTABLE$$ marker, copy it once per table
 * joined by UNION ALL, and wrap the union in an outer SELECT that aggregates per poll id and tags
 * every row with batch, request and probe ids. Values for the ? placeholders go into the caller's
 * parallel type and value lists, so their order must follow the placeholders in the text.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.operations.dbutil.ITOMDBParamUtil;
import com.adventnet.me.opmanager.server.report.ReportConstants;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.server.util.UserScopeUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.manageengine.opmanager.server.advancedreports.AdvReportsConstants;
import com.manageengine.opmanager.server.advancedreports.ondemandreports.OnDemandReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsDataArchiveQueryService extends TempArchiveQueryService {

    private ReportsLogger logger = new ReportsLogger(StatsDataArchiveQueryService.class.getName());

    /**
     * Chooses the archive table once, at construction. None of the create methods below changes
     * it.
     */
    public StatsDataArchiveQueryService(QueryMetaData queryMetaData) {
        super(queryMetaData);
        // The checks run in a fixed precedence: a 95th-percentile request wins over a timestamp
        // report, which wins over a rep type of CPReport. The rep type match ignores case, and a
        // null rep type falls through to the default table.
        if(queryMetaData.isQueryPerf95thData()) {
            tempArchiveTable = ReportConstants.PERFDATA_TEMP_95TH_ARCHIVE_TABLE;
        } else if( queryMetaData.isTimeStampReport()){
            tempArchiveTable = ReportConstants.TIME_STAMP_REPORT_STATSDATA_TEMP_ARCHIVE_TABLE;
        } else if(queryMetaData.getRepType()!=null && queryMetaData.getRepType().equalsIgnoreCase("CPReport")) {
            tempArchiveTable = ReportConstants.STATSDATA_TEMP_ARCHIVE_TABLE_CPREPORTS;
        } else {
            tempArchiveTable = ReportConstants.STATSDATA_TEMP_ARCHIVE_TABLE;
        }
        // This runs after the choice above, so a fresh table replaces whichever name was picked
        // there. A null name from createNewTempArchiveTable leaves the earlier choice in place, so
        // the service always keeps a target table.
        if (isMaxRowsPerTableExceeded()) {
            String tableName = createNewTempArchiveTable();
            if (tableName != null) {
                tempArchiveTable = tableName;
            }
        }
    }

    /**
     * Builds the aggregate query for one batch. Each row gives the average, minimum, maximum, sum
     * and row count of VAL per POLLID, and also per INSTANCE when the metadata asks for instances.
     * Otherwise INSTANCE is the constant -1 and all instances of a poll merge into one row. The
     * method is synchronized on this instance, so concurrent batch calls on one service build
     * their strings one after another.
     */
    @Override
    protected synchronized String createQuery(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues) {
        StringBuffer finalQuery = new StringBuffer("");
        finalQuery.append("SELECT ");
        finalQuery.append(batchIndex);
        finalQuery.append(" AS BATCHID,POLLID,");
        if(queryMetaData.isInstanceNeededInQuery()){
            finalQuery.append("INSTANCE,");
        }else{
            finalQuery.append("-1 as INSTANCE,");
        }
        // The request id and the probe id are written into the text as literals rather than bound,
        // so every result row carries them. The probe id is wrapped in single quotes and becomes a
        // string column.
        finalQuery.append(queryMetaData.getRequestId());
        finalQuery.append(" as REQUESTID,AVG(VAL) AS VAL,MIN(MINVALUE) AS MINVALUE,MAX(MAXVALUE) AS MAXVALUE,SUM(VAL) AS TOTALVALUE,COUNT(POLLID) AS TOTALCOUNT,");
        finalQuery.append("'").append(OnDemandReportUtil.getInstance().getProbeID()).append("' as PROBEID ");
        finalQuery.append(" FROM (");
        StringBuffer eachStatTableQuery = new StringBuffer("");
        // Decides which table the PD alias means: PolledData, whose poll id column is ID, or
        // PERFGROUPTOPOLLMAP, whose poll id column is POLLID. Every later fragment that names PD
        // columns relies on this choice, including the criteria rewritten below. For instance, the
        // device name is PD.AGENT in one table and PD.MONAME in the other.
        boolean usepd = usePolledData();
        if(usepd)
        {
            eachStatTableQuery.append("SELECT MINVALUE,MAXVALUE,VAL,PD.ID as POLLID,INSTANCE FROM PolledData AS PD");
            eachStatTableQuery.append(" INNER JOIN $$STATTABLE$$ AS ST ON ST.POLLID=PD.ID");
        }
        else
        {
            eachStatTableQuery.append("SELECT MINVALUE,MAXVALUE,VAL,PD.POLLID,INSTANCE FROM PERFGROUPTOPOLLMAP AS PD");
            eachStatTableQuery.append(" INNER JOIN $$STATTABLE$$ AS ST ON ST.POLLID=PD.POLLID");
        }
        // For data source type 1 the module decides the joins. Service rows keep only the 'stat'
        // poll and drop the Device and Packet_Loss instances. The URL module joins nothing. Any
        // other module joins ManagedObject only when the metadata asks for it.
        if(queryMetaData.getDataSourceType() == 1 && queryMetaData.getModuleId()!=null) {
            if(queryMetaData.getModuleId().equals(""+ AdvReportsConstants.SERVICE_MODULE_ID)) {
                if(usepd)
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.AGENT");
                    eachStatTableQuery.append(" AND PD.NAME='stat' AND ST.INSTANCE NOT IN ('Device','Packet_Loss')");
                }
                else
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME");
                    eachStatTableQuery.append(" AND PD.POLLNAME='stat' AND ST.INSTANCE NOT IN ('Device','Packet_Loss')");
                }
            } else if (queryMetaData.getModuleId().equals(""+ AdvReportsConstants.URL_MODULE_ID)) {
                // This fragment starts with AND and no JOIN precedes it, so it extends the ON
                // condition of the stat table join. usePolledData returns true for the URL module
                // under this same type 1 check, so PD here is PolledData and NAME and POLICYNAME
                // are its columns.
                eachStatTableQuery.append(" AND PD.NAME='stat' AND PD.POLICYNAME='OpManagerUrlStatusPoll'");
            } else if(queryMetaData.isMOJoinNeeded()){
                if(usepd)
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.AGENT");
                }
                else
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME");
                }
            }
        } else if(queryMetaData.isMOJoinNeeded()){
            if(usepd)
            {
                eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.AGENT");
            }
            else
            {
                eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME");
            }
        }
        // Narrows rows to a per-request list of managed object ids through a generated view
        // aliased GM. The join names ManagedObject.MOID, so it depends on one of the ManagedObject
        // joins above having been added.
        if(queryMetaData.getCentralGroupMos() != null && !queryMetaData.getCentralGroupMos().isEmpty()){
            List<Long> moList = queryMetaData.getCentralGroupMos();
            String groupMosView = OnDemandReportUtil.getInstance().generateSQLViewForGroupMos(queryMetaData.getRequestId(), moList, batchIndex);
            eachStatTableQuery.append(" INNER JOIN ");
            eachStatTableQuery.append(groupMosView);
            eachStatTableQuery.append(" AS GM ON GM.MOID = ManagedObject.MOID ");
        }
        ReportParams reportParams = queryMetaData.getReportParams();
        // A business view join and a logical group join are alternatives, and the business view
        // wins. The group join is used only when no central group list was applied above, so the
        // two group filters are not stacked. The category and user joins are added independently
        // of those. Each helper is handed the shared prepared statement lists in the same order as
        // its fragment appears in the text.
        if(queryMetaData.isMOJoinNeeded()){
            if(reportParams.bview != null) {
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getBusinessViewJoin(preparedStatementValues,preparedStatementTypes));
                eachStatTableQuery.append(" ");
            } else if (reportParams.logicalGroupId != 0 && queryMetaData.getCentralGroupMos().isEmpty()) {
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getGroupJoin(preparedStatementValues, preparedStatementTypes));
                eachStatTableQuery.append(" ");
            }
            if(reportParams.category != null) {
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getCategoryJoin(preparedStatementValues, preparedStatementTypes));
                eachStatTableQuery.append(" ");
            }
            
            if(reportParams.userName != null){
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getUserJoin(preparedStatementValues, preparedStatementTypes));
                eachStatTableQuery.append(" ");
            }            
        }
        // Each entry under the Performance key is either a name found in ADDNL_JOIN, whose SQL
        // replaces it, or raw SQL used as written. The spaces on both sides keep neighbouring
        // fragments apart.
        if(queryMetaData.getAdditionalJoins() != null && !queryMetaData.getAdditionalJoins().isEmpty() && queryMetaData.getAdditionalJoins().containsKey("Performance")) {
            for(String eachAddnlJoin : queryMetaData.getAdditionalJoins().get("Performance")) {
                    eachStatTableQuery.append(" ");
                    if(ReportConstants.ADDNL_JOIN.containsKey(eachAddnlJoin)) {
                        eachStatTableQuery.append(ReportConstants.ADDNL_JOIN.get(eachAddnlJoin));
                    } else {
                        eachStatTableQuery.append(eachAddnlJoin);
                    }
                    eachStatTableQuery.append(" ");
                }
        }
        // Dynamic joins are appended back to back with no added spaces, so each entry must carry
        // its own leading whitespace.
        if (queryMetaData.getDynamicJoinsList() != null && !queryMetaData.getDynamicJoinsList().isEmpty()) {
            for (String dynamicJoin : queryMetaData.getDynamicJoinsList()) {
                eachStatTableQuery.append(dynamicJoin);
            }
        }
        // The WHERE keyword is written only here, so every later filter in this method must begin
        // with AND. Each per-table subquery is bounded on TTIME by the report's time range.
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, false,true);
        eachStatTableQuery.append(" WHERE ( ").append(timeFilterBlock).append(" ) ");
        if(reportParams.customerId != null && queryMetaData.isMOJoinNeeded()){
            eachStatTableQuery.append(" AND (");
            eachStatTableQuery.append(getProbeCriteria(preparedStatementValues, preparedStatementTypes));
            eachStatTableQuery.append(") ");

        }

        String inventoryFilters = getInventoryFilters(preparedStatementTypes, preparedStatementValues);

        if(inventoryFilters != null && !inventoryFilters.isEmpty()){
            eachStatTableQuery.append(" AND (");
            eachStatTableQuery.append(inventoryFilters);
            eachStatTableQuery.append(" )");
        }

        // Type 1 sources take their extra WHERE text from the advanced-report helper, and a blank
        // result adds nothing. Other sources OR together every Performance and RESPONSETIME
        // criterion inside one AND group, so a row passes if it meets any one of them.
        if(queryMetaData.getDataSourceType() == 1){
            String reportAdditionalCriteria = getReportAdditionalCriteriaForAdvancedReportDataSource(preparedStatementValues, preparedStatementTypes);
            if (reportAdditionalCriteria != null && !reportAdditionalCriteria.trim().isEmpty()) {
                eachStatTableQuery.append(" AND (");
                eachStatTableQuery.append(reportAdditionalCriteria);
                eachStatTableQuery.append(")");
            }
        }
        else{
            Map<String, List<String>> additionalCriterias = queryMetaData.getAdditionalCriterias();
            List<String> additionalCriteriaList = new ArrayList<String>();
            boolean added = false;
            // The group is opened before it is known whether any criterion exists. The branch at
            // the end either closes it or cuts it off.
            eachStatTableQuery.append(" AND (");
            if(additionalCriterias != null && !additionalCriterias.isEmpty() && additionalCriterias.containsKey("Performance")) {
                    additionalCriteriaList = additionalCriterias.get("Performance");
                    if(additionalCriteriaList != null && !additionalCriteriaList.isEmpty()) {
                        for(String eachAddnlCriteria : additionalCriteriaList) {
                            // A key found in ADDNL_CRITERIA is swapped for its SQL text, and
                            // anything else is taken as SQL already. Rewriting PolledData to PD
                            // lets criteria written against the PolledData table name the PD alias
                            // used in this subquery, whichever table that alias stands for.
                            if (ReportConstants.ADDNL_CRITERIA.containsKey(eachAddnlCriteria)) {
                                eachAddnlCriteria = ReportConstants.ADDNL_CRITERIA.get(eachAddnlCriteria).toString();
                            }
                            eachAddnlCriteria = eachAddnlCriteria.replaceAll("PolledData", "PD");
                            eachStatTableQuery.append(" (");
                            eachStatTableQuery.append(eachAddnlCriteria);
                            eachStatTableQuery.append(") OR ");
                            added = true;
                        }
                    }
            }
            if(additionalCriterias != null && !additionalCriterias.isEmpty() && additionalCriterias.containsKey("RESPONSETIME")) {
                additionalCriteriaList = additionalCriterias.get("RESPONSETIME");
                if(additionalCriteriaList != null && !additionalCriteriaList.isEmpty()) {
                    for(String eachAddnlCriteria : additionalCriteriaList) {
                        if (ReportConstants.ADDNL_CRITERIA.containsKey(eachAddnlCriteria)) {
                            eachAddnlCriteria = ReportConstants.ADDNL_CRITERIA.get(eachAddnlCriteria).toString();
                        }
                        eachAddnlCriteria = eachAddnlCriteria.replaceAll("PolledData", "PD");
                        eachStatTableQuery.append(" (");
                        eachStatTableQuery.append(eachAddnlCriteria);
                        eachStatTableQuery.append(") OR ");
                        added = true;
                    }
                }
            }
            // Drop the trailing "OR " or, when nothing was added, the dangling " AND ("
            if(added) {
                // With one criterion X the group reads " AND ( (X) OR ". Swapping the last three
                // characters "OR " for ") " gives " AND ( (X) ) ".
                eachStatTableQuery.replace(eachStatTableQuery.length() - 3, eachStatTableQuery.length(), ") ");
            } else {
                // Five characters cover "AND (" of the six-character " AND (", so only one space
                // is left behind.
                eachStatTableQuery.replace(eachStatTableQuery.length() - 5, eachStatTableQuery.length(), "");
            }
        }
        
        // Copies the finished template once per dynamic table and replaces each $$STATTABLE$$
        // marker with the table name. For tables [A, B] the result is the A query, then " UNION
        // ALL ", then the B query. UNION ALL keeps duplicate rows, so a sample present in both
        // tables counts twice in SUM and COUNT. An empty table list leaves nothing between the
        // FROM parentheses.
        boolean isFirst = true;
        StringBuffer unionQuery = new StringBuffer("");
        for(String eachTable : dynamicTablesList){
            if(!isFirst){
                unionQuery.append(" UNION ALL ");
            }
            isFirst = false;
            String statQuery = eachStatTableQuery.toString().replace("$$STATTABLE$$", eachTable);
            unionQuery.append(statQuery);
        }
        finalQuery.append(unionQuery);
        // The grouping columns must match the non-aggregated POLLID and INSTANCE in the SELECT.
        // INSTANCE is grouped only when it is selected as a column, because otherwise it is the
        // constant -1.
        finalQuery.append(" ) as StatDataQuery GROUP BY POLLID");
        if(queryMetaData.isInstanceNeededInQuery()){
            finalQuery.append(",INSTANCE");
        }
        return finalQuery.toString();
    }

    /**
     * Builds a percentile query for one page of devices and returns it in a map rather than as a
     * string. Key "query" holds SQL that still contains the markers ##OVERPARTITION## (MSSQL only)
     * and #OFFSET_LIMIT#. Key "offsetLimit" holds the paging clause meant for #OFFSET_LIMIT#. On
     * MSSQL, key "overPartition" holds a one-item list with the OVER clause meant for
     * ##OVERPARTITION##. Unlike createQuery, PD is always PERFGROUPTOPOLLMAP and ManagedObject is
     * always joined.
     */
    @Override
    protected synchronized Map createQueryForIF95th(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues, String inventoryView, String percentileValue) {
        Map<String, Object> queryMap = new HashMap<>();
        StringBuffer finalQuery = new StringBuffer("");
        finalQuery.append("SELECT ");
        // On MSSQL, PERCENTILE_DISC is a window function that repeats its result on every input
        // row. DISTINCT collapses those repeats to one row per poll and instance, which is why no
        // GROUP BY is written for MSSQL at the end.
        if(ITOMDBParamUtil.getInstance().isMSSQL()) {
            finalQuery.append(" DISTINCT ");
        }
        finalQuery.append(batchIndex);
        finalQuery.append(" AS BATCHID,POLLID,");
        if(queryMetaData.isInstanceNeededInQuery()){
            finalQuery.append("INSTANCE,");
        }else{
            finalQuery.append("-1 as INSTANCE,");
        }
        finalQuery.append(queryMetaData.getRequestId());
        finalQuery.append(" as REQUESTID, ");
        // The fraction is made by writing percentileValue after "0.", so "95" becomes 0.95 and "5"
        // becomes 0.5, not 0.05.
        finalQuery.append("PERCENTILE_DISC(0.");
        finalQuery.append(percentileValue);
        if(ITOMDBParamUtil.getInstance().isMSSQL()) {
            finalQuery.append(") WITHIN GROUP (ORDER BY VAL) ##OVERPARTITION##  ");
            List<String> overPartitionList = new ArrayList<>();
            overPartitionList.add(" OVER (PARTITION BY POLLID) as Perf95thVAL, ");
            queryMap.put("overPartition", overPartitionList);
        } else if(ITOMDBParamUtil.getInstance().isPgSQL() || ITOMDBParamUtil.getInstance().isKingbase()) {
            // PostgreSQL and Kingbase run PERCENTILE_DISC as an ordered-set aggregate, so this
            // form needs the GROUP BY that is added at the end.
            finalQuery.append(") WITHIN GROUP (ORDER BY VAL ASC) as Perf95thVAL, ");
        }
        finalQuery.append("'").append(OnDemandReportUtil.getInstance().getProbeID()).append("' as PROBEID ");
        finalQuery.append(" FROM (");
        StringBuffer eachStatTableQuery = new StringBuffer("");
        eachStatTableQuery.append("SELECT VAL,PD.POLLID,INSTANCE FROM PERFGROUPTOPOLLMAP AS PD");
        eachStatTableQuery.append(" INNER JOIN $$STATTABLE$$ AS ST ON ST.POLLID=PD.POLLID");
        // The device set comes from inventoryView. Text that already holds "SELECT MOID FROM" is
        // used as a full subquery, and anything else is treated as a table or view name and gets
        // that prefix. Ordering by MOID gives each batch a stable page of devices, which the
        // offset below depends on.
        eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME AND ManagedObject.MOID IN ( ");
        if (inventoryView.contains("SELECT MOID FROM")) {
            eachStatTableQuery.append(inventoryView);
        } else {
            eachStatTableQuery.append(" SELECT MOID FROM ").append(inventoryView);
        }
        eachStatTableQuery.append(" ORDER BY MOID ASC ");
        // Batches count from 1. With a page size of 500, batch 1 reads devices 0 to 499 and batch
        // 3 starts at offset 1000. A batch index of 0 would give a negative offset.
        int offset = (batchIndex - 1) * ReportConstants.maxDeviceToQueryFor95th;
        int limit = ReportConstants.maxDeviceToQueryFor95th;
        // MSSQL pages with OFFSET ... FETCH NEXT, which requires the ORDER BY written above. Other
        // databases use LIMIT followed by OFFSET.
        if(ITOMDBParamUtil.getInstance().isMSSQL()) {
            queryMap.put("offsetLimit", " OFFSET " + offset + " ROWS FETCH NEXT " + limit +" ROWS ONLY ");
        } else {
            queryMap.put("offsetLimit", " LIMIT " + limit + " OFFSET " + offset);
        }
        eachStatTableQuery.append(" #OFFSET_LIMIT# ");
        eachStatTableQuery.append(") ");
        // These fragments begin with AND and follow the closing parenthesis of the MOID list, so
        // they extend the ON condition of the ManagedObject join. PD is always PERFGROUPTOPOLLMAP
        // here, so both modules filter on POLLNAME rather than NAME.
        if(queryMetaData.getDataSourceType() == 1 && queryMetaData.getModuleId()!=null) {
            if(queryMetaData.getModuleId().equals(""+ AdvReportsConstants.SERVICE_MODULE_ID)) {

                    eachStatTableQuery.append(" AND PD.POLLNAME='stat' AND ST.INSTANCE NOT IN ('Device','Packet_Loss')");

            } else if (queryMetaData.getModuleId().equals(""+ AdvReportsConstants.URL_MODULE_ID)) {
                eachStatTableQuery.append(" AND PD.POLLNAME='stat' AND PD.POLICYNAME='OpManagerUrlStatusPoll'");
            }
        }
        ReportParams reportParams = queryMetaData.getReportParams();
        // ManagedObject is always joined in this query, so these joins are not gated on
        // isMOJoinNeeded. Unlike createQuery, the group join here does not check the central group
        // list. No central group view or dynamic joins are added in this builder.
        if(reportParams.bview != null) {
            eachStatTableQuery.append(" ");
            eachStatTableQuery.append(getBusinessViewJoin(preparedStatementValues,preparedStatementTypes));
            eachStatTableQuery.append(" ");
        } else if (reportParams.logicalGroupId != 0) {
            eachStatTableQuery.append(" ");
            eachStatTableQuery.append(getGroupJoin(preparedStatementValues, preparedStatementTypes));
            eachStatTableQuery.append(" ");
        }

        if(reportParams.category != null) {
            eachStatTableQuery.append(" ");
            eachStatTableQuery.append(getCategoryJoin(preparedStatementValues, preparedStatementTypes));
            eachStatTableQuery.append(" ");
        }

        if(reportParams.userName != null){
            eachStatTableQuery.append(" ");
            eachStatTableQuery.append(getUserJoin(preparedStatementValues, preparedStatementTypes));
            eachStatTableQuery.append(" ");
        }

        if(queryMetaData.getAdditionalJoins() != null && !queryMetaData.getAdditionalJoins().isEmpty() && queryMetaData.getAdditionalJoins().containsKey("Performance")) {
            for(String eachAddnlJoin : queryMetaData.getAdditionalJoins().get("Performance")) {
                eachStatTableQuery.append(" ");
                if(ReportConstants.ADDNL_JOIN.containsKey(eachAddnlJoin)) {
                    eachStatTableQuery.append(ReportConstants.ADDNL_JOIN.get(eachAddnlJoin));
                } else {
                    eachStatTableQuery.append(eachAddnlJoin);
                }
                eachStatTableQuery.append(" ");
            }
        }
        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, false,true);
        eachStatTableQuery.append(" WHERE ( ").append(timeFilterBlock).append(" ) ");
        // Probe criteria are likewise added whenever a customer id is set, with no check on the
        // ManagedObject join.
        if(reportParams.customerId != null){
            eachStatTableQuery.append(" AND (");
            eachStatTableQuery.append(getProbeCriteria(preparedStatementValues, preparedStatementTypes));
            eachStatTableQuery.append(") ");

        }

        String inventoryFilters = getInventoryFilters(preparedStatementTypes, preparedStatementValues);

        if(inventoryFilters != null && !inventoryFilters.isEmpty()){
            eachStatTableQuery.append(" AND (");
            eachStatTableQuery.append(inventoryFilters);
            eachStatTableQuery.append(" )");
        }

        if(queryMetaData.getDataSourceType() == 1){
            String reportAdditionalCriteria = getReportAdditionalCriteriaForAdvancedReportDataSource(preparedStatementValues, preparedStatementTypes);
            if (reportAdditionalCriteria != null && !reportAdditionalCriteria.trim().isEmpty()) {
                eachStatTableQuery.append(" AND (");
                eachStatTableQuery.append(reportAdditionalCriteria);
                eachStatTableQuery.append(")");
            }
        }
        else{
            Map<String, List<String>> additionalCriterias = queryMetaData.getAdditionalCriterias();
            List<String> additionalCriteriaList = new ArrayList<String>();
            boolean added = false;
            eachStatTableQuery.append(" AND (");
            if(additionalCriterias != null && !additionalCriterias.isEmpty() && additionalCriterias.containsKey("Performance")) {
                additionalCriteriaList = additionalCriterias.get("Performance");
                if(additionalCriteriaList != null && !additionalCriteriaList.isEmpty()) {
                    for(String eachAddnlCriteria : additionalCriteriaList) {
                        if (ReportConstants.ADDNL_CRITERIA.containsKey(eachAddnlCriteria)) {
                            eachAddnlCriteria = ReportConstants.ADDNL_CRITERIA.get(eachAddnlCriteria).toString();
                        }
                        eachAddnlCriteria = eachAddnlCriteria.replaceAll("PolledData", "PD");
                        eachStatTableQuery.append(" (");
                        eachStatTableQuery.append(eachAddnlCriteria);
                        eachStatTableQuery.append(") OR ");
                        added = true;
                    }
                }
            }
            if(additionalCriterias != null && !additionalCriterias.isEmpty() && additionalCriterias.containsKey("RESPONSETIME")) {
                additionalCriteriaList = additionalCriterias.get("RESPONSETIME");
                if(additionalCriteriaList != null && !additionalCriteriaList.isEmpty()) {
                    for(String eachAddnlCriteria : additionalCriteriaList) {
                        if (ReportConstants.ADDNL_CRITERIA.containsKey(eachAddnlCriteria)) {
                            eachAddnlCriteria = ReportConstants.ADDNL_CRITERIA.get(eachAddnlCriteria).toString();
                        }
                        eachAddnlCriteria = eachAddnlCriteria.replaceAll("PolledData", "PD");
                        eachStatTableQuery.append(" (");
                        eachStatTableQuery.append(eachAddnlCriteria);
                        eachStatTableQuery.append(") OR ");
                        added = true;
                    }
                }
            }
            // The group is trimmed as in createQuery: a trailing "OR " becomes ") ", or the unused
            // "AND (" is cut off.
            if(added) {
                eachStatTableQuery.replace(eachStatTableQuery.length() - 3, eachStatTableQuery.length(), ") ");
            } else {
                eachStatTableQuery.replace(eachStatTableQuery.length() - 5, eachStatTableQuery.length(), "");
            }
        }

        boolean isFirst = true;
        StringBuffer unionQuery = new StringBuffer("");
        // The template is copied per table with both markers still in it, so each UNION ALL branch
        // carries its own #OFFSET_LIMIT# and its own MOID subquery.
        for(String eachTable : dynamicTablesList){
            if(!isFirst){
                unionQuery.append(" UNION ALL ");
            }
            isFirst = false;
            String statQuery = eachStatTableQuery.toString().replace("$$STATTABLE$$", eachTable);
            unionQuery.append(statQuery);
        }
        finalQuery.append(unionQuery);
        finalQuery.append(" ) as StatDataQuery ");
        // The GROUP BY matches the aggregate form chosen for PostgreSQL and Kingbase. INSTANCE
        // joins it only when it is selected as a column.
        if(ITOMDBParamUtil.getInstance().isPgSQL() || ITOMDBParamUtil.getInstance().isKingbase()) {
            finalQuery.append(" GROUP BY POLLID ");
            if(queryMetaData.isInstanceNeededInQuery()){
                finalQuery.append(",INSTANCE");
            }
        }
        queryMap.put("query", finalQuery.toString());
        return queryMap;
    }

    /**
     * Builds a query that keeps time resolution. Rows are grouped by POLLID and TTIME, and also by
     * INSTANCE when needed, so each sample time gets its own average, minimum and maximum. No sum
     * or count columns are produced.
     */
    @Override
    protected synchronized String createQueryTimeStampReport(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues) {
        ReportParams reportParams = queryMetaData.getReportParams();
        StringBuffer finalQuery = new StringBuffer("");
        finalQuery.append("SELECT ");
        finalQuery.append(batchIndex);
        finalQuery.append(" AS BATCHID,POLLID,");
        if(queryMetaData.isInstanceNeededInQuery()){
            finalQuery.append("INSTANCE,");
        }else{
            finalQuery.append("-1 as INSTANCE,");
        }
        finalQuery.append(queryMetaData.getRequestId());
        finalQuery.append(" as REQUESTID,AVG(VAL) AS VAL,MIN(MINVALUE) AS MINVALUE,MAX(MAXVALUE) AS MAXVALUE, ");
        finalQuery.append("'").append(OnDemandReportUtil.getInstance().getProbeID()).append("' as PROBEID, ");
        finalQuery.append("TTIME FROM (");
        StringBuffer eachStatTableQuery = new StringBuffer("");
        boolean usepd = usePolledData();
        if(usepd)
        {
            eachStatTableQuery.append("SELECT MINVALUE,MAXVALUE,VAL, TTIME,PD.ID as POLLID,INSTANCE FROM PolledData AS PD");
            eachStatTableQuery.append(" INNER JOIN $$STATTABLE$$ AS ST ON ST.POLLID=PD.ID");
        }
        else
        {
            eachStatTableQuery.append("SELECT MINVALUE,MAXVALUE,VAL, TTIME,PD.POLLID,INSTANCE FROM PERFGROUPTOPOLLMAP AS PD");
            // Without PolledData, each poll is tied to a graph through its policy name. The
            // derived PerfGroupQuery keeps only the highest GRAPHID per device name and perf
            // group, so each device contributes through one graph per group. The optional WHERE
            // inside it adds a ? placeholder for PERFGROUPID.
            eachStatTableQuery.append(" INNER JOIN GraphDetails GD ON GD.GRAPHNAME = PD.POLICYNAME");
            eachStatTableQuery.append(" INNER JOIN ( SELECT MAX(PGM.GRAPHID) AS MGID, MO.NAME AS MONAME FROM PERFGROUPTOMONITOR PGM " +
                                      "INNER JOIN GRAPHDETAILS GD ON PGM.GRAPHID = GD.GRAPHID " +
                                      "INNER JOIN PolledData PD ON PD.POLICYNAME = GD.GRAPHNAME " +
                                      "INNER JOIN PERFGROUP PG ON PG.PERFGROUPID = PGM.PERFGROUPID " +
                                      "INNER JOIN ManagedObject MO ON MO.NAME = PD.AGENT ");
            if(reportParams.addnlParams.get( "PERFGROUPID")!=null){
                   eachStatTableQuery.append(" WHERE PG.PERFGROUPID = ? ");
            }
            eachStatTableQuery.append(" GROUP BY MO.NAME,PGM.PERFGROUPID "); 
            eachStatTableQuery.append(" ) as PerfGroupQuery ON PerfGroupQuery.MGID=GD.GRAPHID AND PD.MONAME=PerfGroupQuery.MONAME");
            eachStatTableQuery.append(" INNER JOIN $$STATTABLE$$ AS ST ON ST.POLLID=PD.POLLID");
        }
        // Module and ManagedObject joins follow the same rules as createQuery, with the device
        // name taken from PD.AGENT or PD.MONAME depending on which table PD stands for.
        if(queryMetaData.getDataSourceType() == 1 && queryMetaData.getModuleId()!=null) {
            if(queryMetaData.getModuleId().equals(""+ AdvReportsConstants.SERVICE_MODULE_ID)) {
                if(usepd)
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.AGENT");
                    eachStatTableQuery.append(" AND PD.NAME='stat' AND ST.INSTANCE NOT IN ('Device','Packet_Loss')");
                }
                else
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME");
                    eachStatTableQuery.append(" AND PD.POLLNAME='stat' AND ST.INSTANCE NOT IN ('Device','Packet_Loss')");
                }
            } else if (queryMetaData.getModuleId().equals(""+ AdvReportsConstants.URL_MODULE_ID)) {
                eachStatTableQuery.append(" AND PD.NAME='stat' AND PD.POLICYNAME='OpManagerUrlStatusPoll'");
            } else if(queryMetaData.isMOJoinNeeded()){
                if(usepd)
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.AGENT");
                }
                else
                {
                    eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME");
                }
            }
        } else if(queryMetaData.isMOJoinNeeded()){
            if(usepd)
            {
                eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.AGENT");
            }
            else
            {
                eachStatTableQuery.append(" INNER JOIN ManagedObject ON ManagedObject.NAME = PD.MONAME");
            }
        }
        // Unlike createQuery, the group join here is not skipped when a central group list exists,
        // and no central group view or dynamic joins are added.
        if(queryMetaData.isMOJoinNeeded()){
            if(reportParams.bview != null) {
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getBusinessViewJoin(preparedStatementValues,preparedStatementTypes));
                eachStatTableQuery.append(" ");
            } else if (reportParams.logicalGroupId != 0) {
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getGroupJoin(preparedStatementValues, preparedStatementTypes));
                eachStatTableQuery.append(" ");
            }
            if(reportParams.category != null) {
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getCategoryJoin(preparedStatementValues, preparedStatementTypes));
                eachStatTableQuery.append(" ");
            }

            if(reportParams.userName != null){
                eachStatTableQuery.append(" ");
                eachStatTableQuery.append(getUserJoin(preparedStatementValues, preparedStatementTypes));
                eachStatTableQuery.append(" ");
            }
        }
        if(queryMetaData.getAdditionalJoins() != null && !queryMetaData.getAdditionalJoins().isEmpty() && queryMetaData.getAdditionalJoins().containsKey("Performance")) {
            for(String eachAddnlJoin : queryMetaData.getAdditionalJoins().get("Performance")) {
                eachStatTableQuery.append(" ");
                if(ReportConstants.ADDNL_JOIN.containsKey(eachAddnlJoin)) {
                    eachStatTableQuery.append(ReportConstants.ADDNL_JOIN.get(eachAddnlJoin));
                } else {
                    eachStatTableQuery.append(eachAddnlJoin);
                }
                eachStatTableQuery.append(" ");
            }
        }

        String timeFilterBlock = ReportUtil.getTimeFilterBlock(reportParams, "TTIME", false, true, false,true);
        eachStatTableQuery.append(" WHERE ( ").append(timeFilterBlock).append(" ) ");
        if(reportParams.customerId != null && queryMetaData.isMOJoinNeeded()){
            eachStatTableQuery.append(" AND (");
            eachStatTableQuery.append(getProbeCriteria(preparedStatementValues, preparedStatementTypes));
            eachStatTableQuery.append(") ");

        }

        String inventoryFilters = getInventoryFilters(preparedStatementTypes, preparedStatementValues);

        if(inventoryFilters != null && !inventoryFilters.isEmpty()){
            eachStatTableQuery.append(" AND (");
            eachStatTableQuery.append(inventoryFilters);
            eachStatTableQuery.append(" )");
        }

        if(queryMetaData.getDataSourceType() == 1){
            String reportAdditionalCriteria = getReportAdditionalCriteriaForAdvancedReportDataSource(preparedStatementValues, preparedStatementTypes);
            if (reportAdditionalCriteria != null && !reportAdditionalCriteria.trim().isEmpty()) {
                eachStatTableQuery.append(" AND (");
                eachStatTableQuery.append(reportAdditionalCriteria);
                eachStatTableQuery.append(")");
            }
        }
        else{
            Map<String, List<String>> additionalCriterias = queryMetaData.getAdditionalCriterias();
            List<String> additionalCriteriaList = new ArrayList<String>();
            boolean added = false;
            eachStatTableQuery.append(" AND (");
            if(additionalCriterias != null && !additionalCriterias.isEmpty() && additionalCriterias.containsKey("Performance")) {
                additionalCriteriaList = additionalCriterias.get("Performance");
                if(additionalCriteriaList != null && !additionalCriteriaList.isEmpty()) {
                    for(String eachAddnlCriteria : additionalCriteriaList) {
                        if (ReportConstants.ADDNL_CRITERIA.containsKey(eachAddnlCriteria)) {
                            eachAddnlCriteria = ReportConstants.ADDNL_CRITERIA.get(eachAddnlCriteria).toString();
                        }
                        eachAddnlCriteria = eachAddnlCriteria.replaceAll("PolledData", "PD");
                        eachStatTableQuery.append(" (");
                        eachStatTableQuery.append(eachAddnlCriteria);
                        eachStatTableQuery.append(") OR ");
                        added = true;
                    }
                }
            }
            if(additionalCriterias != null && !additionalCriterias.isEmpty() && additionalCriterias.containsKey("RESPONSETIME")) {
                additionalCriteriaList = additionalCriterias.get("RESPONSETIME");
                if(additionalCriteriaList != null && !additionalCriteriaList.isEmpty()) {
                    for(String eachAddnlCriteria : additionalCriteriaList) {
                        if (ReportConstants.ADDNL_CRITERIA.containsKey(eachAddnlCriteria)) {
                            eachAddnlCriteria = ReportConstants.ADDNL_CRITERIA.get(eachAddnlCriteria).toString();
                        }
                        eachAddnlCriteria = eachAddnlCriteria.replaceAll("PolledData", "PD");
                        eachStatTableQuery.append(" (");
                        eachStatTableQuery.append(eachAddnlCriteria);
                        eachStatTableQuery.append(") OR ");
                        added = true;
                    }
                }
            }
            if(added) {
                eachStatTableQuery.replace(eachStatTableQuery.length() - 3, eachStatTableQuery.length(), ") ");
            } else {
                eachStatTableQuery.replace(eachStatTableQuery.length() - 5, eachStatTableQuery.length(), "");
            }
        }

        boolean isFirst = true;
        StringBuffer unionQuery = new StringBuffer("");
        for(String eachTable : dynamicTablesList){
            if(!isFirst){
                unionQuery.append(" UNION ALL ");
            }
            isFirst = false;
            String statQuery = eachStatTableQuery.toString().replace("$$STATTABLE$$", eachTable);
            unionQuery.append(statQuery);
            // The PERFGROUPID value is added inside the loop because the template, and with it its
            // ? placeholder, is copied once per table, so three tables add three values.
            // Long.parseLong throws NumberFormatException if the parameter's text is not a whole
            // number.
            if(reportParams.addnlParams.get( "PERFGROUPID")!=null){
            preparedStatementValues.add(Long.parseLong(reportParams.addnlParams.get( "PERFGROUPID").toString() ) );
            preparedStatementTypes.add("LONG");
             }
        }
        finalQuery.append(unionQuery);
        // Grouping by TTIME as well as POLLID yields one row per poll per timestamp, and TTIME is
        // selected as a plain column.
        finalQuery.append(" ) as StatDataQuery GROUP BY POLLID, TTIME");
        if(queryMetaData.isInstanceNeededInQuery()){
            finalQuery.append(",INSTANCE");
        }
        return finalQuery.toString();
    }

    /**
     * Counts threshold violations per managed object and perf group. For every averaged sample,
     * the count goes up by 1 when the sample belongs to a metric's perf group and breaks that
     * metric's threshold. polledCount counts every sample. The rule data comes from the stored
     * central metadata when the report is central, and is otherwise derived from the report
     * parameters.
     */
    @Override
    protected synchronized String createQueryCPReports(int batchIndex, List<String> dynamicTablesList,
            ArrayList preparedStatementTypes, ArrayList preparedStatementValues) {

        ReportParams rParams=queryMetaData.getReportParams();
        CapacityPlanningReports CPReports = new CapacityPlanningReports();
        CapacityPlanningRuleData moduleData;
        if(queryMetaData.isCPReportCentral()){
            CPReports.setCPReportType(queryMetaData.getCpReportType());
            moduleData = queryMetaData.getCPModuleData();
        }
        else {

            CPReports.setCPReportType(rParams);
            moduleData = CPReports.getRuleData(rParams);
        }
        // totalMonitors sets how many CASE branches and name and threshold pairs are written. Both
        // loops use it, so it must not exceed the size of moduleData.metrics.
        int totalMonitors = moduleData.getTotalDynamicMonitors();

        String timeBlock = ReportUtil.getTimeBlock(rParams);
        StringBuilder innerUnion = new StringBuilder();

        // Each dynamic table is pre-averaged per POLLID and TTIME within the time block, so
        // several rows at one time count as one sample. " UNION ALL " goes only between items, so
        // tables [A, B] give the A query, the separator, then the B query.
        for(int i=0 ; i < dynamicTablesList.size() ; i++) {

            innerUnion.append("SELECT POLLID, AVG(VAL) VAL, TTIME FROM ").append(dynamicTablesList.get(i))
                    .append(" WHERE ").append(timeBlock).append(" GROUP BY POLLID, TTIME");

            if (i != dynamicTablesList.size() - 1) {
                innerUnion.append(" UNION ALL ");
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(batchIndex).append(" AS BATCHID,").append(queryMetaData.getRequestId()).append(" as REQUESTID, ")
                .append("'").append(OnDemandReportUtil.getInstance().getProbeID()).append("' as PROBEID, ")
                .append("MO.MOID Moid, PERFGROUPNAME, SUM(CASE");

        // One CASE branch per monitored perf group, counting threshold violations

        for(int i=0 ;i< totalMonitors;i++ ) {
            // Each metric's condition code is looked up in CONDITIONSMAP to get its comparison
            // operator. For two metrics this gives "WHEN PERFGROUPNAME = ? AND STATSH.VAL op1 ?
            // THEN 1 WHEN PERFGROUPNAME = ? AND STATSH.VAL op2 ? THEN 1".
            String thresholdCondition= CapacityPlanningConstants.CONDITIONSMAP.get(moduleData.metrics.get(i).condition);
            sb.append(" WHEN PERFGROUPNAME = ? AND STATSH.VAL ").append(thresholdCondition).append(" ? THEN 1");
        }

        // polledCount counts every joined sample of the group whether or not any branch matched,
        // while violatedCount sums only the matching branches.
        sb.append(" ELSE 0 END) violatedCount, COUNT(STATSH.POLLID) polledCount FROM (").append(innerUnion)
                .append(") STATSH INNER JOIN POLLEDDATA PD ON STATSH.POLLID = PD.ID ");

        sb.append("INNER JOIN GRAPHDETAILS GD ON GD.GRAPHNAME = PD.POLICYNAME ")
                .append("INNER JOIN PERFGROUPTOMONITOR PGM ON PGM.GRAPHID = GD.GRAPHID ")
                .append("INNER JOIN PERFGROUP AS PG ON PG.PERFGROUPID = PGM.PERFGROUPID ")
                .append("INNER JOIN MANAGEDOBJECT MO ON MO.NAME = PD.AGENT ");

        // Unlike createQuery, the central group view is also matched on REQUESTID, which is
        // written as a literal.
        if(queryMetaData.getCentralGroupMos() != null && !queryMetaData.getCentralGroupMos().isEmpty()){
            List<Long> moList = queryMetaData.getCentralGroupMos();
            String groupMosView = OnDemandReportUtil.getInstance().generateSQLViewForGroupMos(queryMetaData.getRequestId(), moList, batchIndex);
            sb.append(" INNER JOIN ");
            sb.append(groupMosView);
            sb.append(" AS GM ON GM.MOID = MO.MOID AND GM.REQUESTID = ");
            sb.append(queryMetaData.getRequestId());
        }

        //INNER JOIN to filter monitors/PerfomanceGroups from Data

        sb.append(" INNER JOIN (SELECT MAX(PGM.GRAPHID) AS MGID, MO.NAME AS MONAME FROM PERFGROUPTOMONITOR AS PGM ")
                .append("INNER JOIN GRAPHDETAILS AS GD ON PGM.GRAPHID = GD.GRAPHID ")
                .append("INNER JOIN PolledData AS pd ON pd.POLICYNAME = GD.GRAPHNAME ")
                .append("INNER JOIN PERFGROUP AS PG ON PG.PERFGROUPID = PGM.PERFGROUPID AND PG.PERFGROUPNAME IN (")
                .append(TopoDBUtil.getInstance().getQuesCommasforPS( String.join(",", moduleData.perfGroupOrmonitorList)))
                .append(") ")
                .append("INNER JOIN ManagedObject AS MO ON MO.NAME = pd.AGENT GROUP BY MO.NAME, PGM.PERFGROUPID) GRPHID ")
                .append("ON GRPHID.MONAME = MO.NAME AND GRPHID.MGID = GD.GRAPHID");

        // Values are bound in text order. First comes the name and threshold pair of each CASE
        // branch, in metric order, then one name per entry of the perf group list for the IN
        // clause. For two metrics and groups [G1, G2] the values run name1, threshold1, name2,
        // threshold2, G1, G2. Each threshold is held as a String but typed INT.
        for(int j=0; j< totalMonitors; j++) {

            String monitorName = moduleData.metrics.get(j).perfGroupOrMonitorName;
            String monitorThreshold = moduleData.metrics.get(j).threshold;

            preparedStatementValues.add(monitorName);
            preparedStatementValues.add(monitorThreshold);
            preparedStatementTypes.add(TopoDBUtil.STRING);
            preparedStatementTypes.add(TopoDBUtil.INT);
        }

        for( int k=0 ; k<moduleData.perfGroupOrmonitorList.size(); k++ ) {
            preparedStatementValues.add( moduleData.perfGroupOrmonitorList.get(k) );
            preparedStatementTypes.add(TopoDBUtil.STRING);
        }

        // Grouping by perf group name and MOID yields one violation count per device and group.
        sb.append(" GROUP BY PERFGROUPNAME, MO.MOID");
        return sb.toString();
    }

    /**
     * Builds the storage device query only when the criteria text starts with
     * "PolledData.POLICYNAME", and returns null otherwise, including when no criteria could be
     * found. The criteria come from the first Performance entry in the metadata or, failing that,
     * from WidgetUtil for the report id. An exception there is printed and leaves the criteria
     * null.
     */
    @Override
    protected synchronized String createQueryStorageReport(int batchIndex, List<String> dynamicTablesList, List<String> preparedStatementTypes, List<Object> preparedStatementValues){
        ReportParams params = queryMetaData.getReportParams();
        String additionalCriteria = null;
        List<String> creterias = null;
        if(queryMetaData.getAdditionalCriterias()!=null && queryMetaData.getAdditionalCriterias().get("Performance")!=null){
            creterias = queryMetaData.getAdditionalCriterias().get("Performance");
        }
        if(creterias != null){
            // Only the first Performance criterion is used and later entries are ignored. An empty
            // list throws IndexOutOfBoundsException.
            additionalCriteria = creterias.get(0);
        }
        else{
            try{
                additionalCriteria = WidgetUtil.getAdditionalCriteria(params.reportID) ;
                OpManagerLogger.printLog(4, "TopNStorageReport:: additional criteria: " +additionalCriteria);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        if(additionalCriteria!=null && additionalCriteria.startsWith("PolledData.POLICYNAME")) {

            StringBuffer finalQuery = new StringBuffer("");
            finalQuery.append("SELECT ");
            finalQuery.append(batchIndex); finalQuery.append(" AS BATCHID,POLLID,");
            if(queryMetaData.isInstanceNeededInQuery()){
                finalQuery.append("INSTANCE,");
            }else{
                finalQuery.append("-1 as INSTANCE,");
            }finalQuery.append(queryMetaData.getRequestId());
            finalQuery.append(" as REQUESTID,AVG(VAL) AS VAL,MIN(MINVALUE) AS MINVALUE,MAX(MAXVALUE) AS MAXVALUE,SUM(VAL) AS TOTALVALUE,COUNT(POLLID) AS TOTALCOUNT, ");
            finalQuery.append("'").append(OnDemandReportUtil.getInstance().getProbeID()).append("' as PROBEID ");
            finalQuery.append("FROM (");

            StringBuffer eachStatTableQuery = new StringBuffer("");

            // The $$VALUETYPE$$ marker stays in the template and is filled per table below.
            // INSTANCE is made readable: a row with ISMULTIPLEPOLLEDDATA 'true' uses its
            // InstanceData value, the instance '-1' becomes the device display name, and any other
            // instance is kept as stored.
            eachStatTableQuery.append("SELECT $$VALUETYPE$$, PolledData.ID as POLLID, PolledData.NAME AS POLLNAME, ManagedObject.DISPLAYNAME as PARENT_NAME, ");
            eachStatTableQuery.append("ManagedObject.NAME AS NAME, ");
            eachStatTableQuery.append("CASE WHEN ISMULTIPLEPOLLEDDATA= 'true' THEN InstanceData.VALUE ");
            eachStatTableQuery.append("WHEN ").append("$$STATTABLE$$").append(".INSTANCE='-1' THEN ManagedObject.DISPLAYNAME ");
            eachStatTableQuery.append("ELSE ").append("$$STATTABLE$$").append(".INSTANCE END as INSTANCE FROM ");
            eachStatTableQuery.append("$$STATTABLE$$");
            eachStatTableQuery.append(" INNER JOIN PolledData ON ");
            eachStatTableQuery.append("$$STATTABLE$$");
            eachStatTableQuery.append(".POLLID=PolledData.ID");
            eachStatTableQuery.append(" INNER JOIN ManagedObject ON PolledData.AGENT=ManagedObject.NAME");
            eachStatTableQuery.append(" LEFT JOIN OpManagerObject on OpManagerObject.NAME=ManagedObject.NAME AND OpManagerObject.CATEGORY in ('RAID','TapeLibrary','FCSwitch') ");
            eachStatTableQuery.append(" LEFT JOIN InstanceData on InstanceData.POLLID=PolledData.ID ");
            // Users scoped by business view are limited through their view mappings, and users
            // scoped by device group through the group filter. Probe scoping is added to the
            // WHERE clause below.
            if(params.isBVScopedUser){
                // The user id is written into the SQL as a literal, not bound as a value.
                eachStatTableQuery.append(" inner join GroupTable on ManagedObject.NAME = GroupTable.MEMBERNAME inner join BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID="+params.userId+" ") ;
            }else if (params.isDeviceGroupScopedUser){
                eachStatTableQuery.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"));
            }
            eachStatTableQuery.append(" WHERE ");
            // Both time bounds are exclusive and written as literals, so with start 1000 and end
            // 2000 only samples with TTIME strictly between them pass.
            eachStatTableQuery.append("(");eachStatTableQuery.append("$$STATTABLE$$");eachStatTableQuery.append(".TTIME > ");eachStatTableQuery.append(params.time.startTime);
            eachStatTableQuery.append(") and (");eachStatTableQuery.append("$$STATTABLE$$");eachStatTableQuery.append(".TTIME < ");eachStatTableQuery.append(params.time.endTime);eachStatTableQuery.append(") and ");
            eachStatTableQuery.append("(");

            // The criteria text goes inside the group opened above. The site filter adds a ?
            // placeholder that the loop below binds once per table.
            if(additionalCriteria.startsWith( "PolledData.POLICYNAME" ) ) {
                eachStatTableQuery.append(additionalCriteria);
                if(params.customerId != null){
                    eachStatTableQuery.append(" and ManagedObject.SITEID = ? ");
                }
                eachStatTableQuery.append(") ");
                if(params.isProbeScopedUser) {
                    eachStatTableQuery.append(UserScopeUtil.getInstance().getProbeScopeFilter(UserScopeUtil.AND_CRITERIA));
                }

                boolean isFirst = true;
                StringBuffer unionQuery = new StringBuffer("");
                for(String eachTable : dynamicTablesList){
                    if(!isFirst){
                        unionQuery.append(" UNION ALL ");
                    }
                    isFirst = false;
                    String statQuery = eachStatTableQuery.toString().replace("$$STATTABLE$$", eachTable);
                    // Only StorageReport rows from tables whose names contain neither DAILY nor
                    // HOURLY take VAL for all three value columns. Every other report or table
                    // keeps its own MINVALUE and MAXVALUE. The rep type check ignores case.
                    if(!queryMetaData.getRepType().equalsIgnoreCase("StorageReport") || eachTable.contains("DAILY") || eachTable.contains("HOURLY")){
                        statQuery = statQuery.replace("$$VALUETYPE$$","MINVALUE AS MINVALUE, MAXVALUE AS MAXVALUE, VAL AS VAL");                    
                    }else{
                        statQuery = statQuery.replace("$$VALUETYPE$$","VAL AS MINVALUE, VAL AS MAXVALUE, VAL AS VAL");
                    }
                    unionQuery.append(statQuery);
                    // The customer id is added once per copied table, matching the one SITEID
                    // placeholder in each UNION ALL branch.
                    if(params.customerId!=null){
                        preparedStatementValues.add(params.customerId);
                        preparedStatementTypes.add("LONG");
                    }
                }
                finalQuery.append(unionQuery);
                finalQuery.append(" ) as StatDataQuery GROUP BY POLLID");
                if(queryMetaData.isInstanceNeededInQuery()){
                    finalQuery.append(",INSTANCE");
                }
            }
            else{
                return null;
            }
            return finalQuery.toString();
        }
        return null;
    }

    /**
     * Tells the builders to read from PolledData instead of PERFGROUPTOPOLLMAP. For a type 1
     * source with a module id, only the URL module answers true, and the later checks are never
     * reached. Otherwise a storageDeviceReport rep type, in any case, or a RESPONSETIME criteria
     * list that holds the URL response time code answers true.
     */
    private boolean usePolledData()
    {
        boolean usePd =false;
        if(queryMetaData.getDataSourceType() == 1 && queryMetaData.getModuleId()!=null)
        {
            if(queryMetaData.getModuleId().equals(""+ AdvReportsConstants.URL_MODULE_ID))
            {
              usePd = true;
            }
        }
        else if(queryMetaData.getRepType()!=null && queryMetaData.getRepType().equalsIgnoreCase("storageDeviceReport"))
        {
            usePd = true;
        }
        else if(queryMetaData.getAdditionalCriterias()!=null && !queryMetaData.getAdditionalCriterias().isEmpty() && queryMetaData.getAdditionalCriterias().containsKey("RESPONSETIME"))
        {
            List additionalCriteriaList = queryMetaData.getAdditionalCriterias().get("RESPONSETIME");
            // The match is on the String code "26" of URL_RESPONSETIME_REPORTS through equals, so a
            // list holding numbers would not match.
            if(additionalCriteriaList.contains(ReportConstants.URL_RESPONSETIME_REPORTS))
            {
                usePd = true;
            }
        }
        return usePd;
    }

}
