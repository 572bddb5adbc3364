/*
 * Carries one report run's settings from the caller to TempArchiveQueryService and its subclasses,
 * which read them while building each batch query. Most fields are plain getter and setter pairs.
 * reportParams and centralGroupMos have no setter, so callers fill in the objects their getters
 * return. The flags choose the query path in a fixed order: queryPerf95thData first, then
 * timeStampReport, then repType.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What one report run asks the archive for: the kind of report, the request, and the joins and
 * filters that pick its data.
 */
public class QueryMetaData {

    /**
     * archiveData deletes the rows under this REQUESTID before it inserts, and
     * createNewTempArchiveTable appends the ID to the new table's name.
     */
    private long requestId;
    /**
     * Created with this object and never replaced, so callers set its public fields in place.
     */
    private ReportParams reportParams = new ReportParams();
    /** "CPReport" for a capacity-planning report, "StorageReport" for a storage report. */
    private String repType;
    /**
     * When true, archiveData takes the 95th-percentile path and ignores timeStampReport and
     * repType. inventoryView must then be set, because the device count reads it.
     */
    private boolean queryPerf95thData;
    /**
     * Checked before repType, so a timestamp report uses createQueryTimeStampReport even when
     * repType names a capacity-planning or storage report.
     */
    private boolean timeStampReport;
    private boolean instanceNeededInQuery;
    private boolean mOJoinNeeded;
    /** 1 for an advanced report, whose module moduleId names. */
    private int dataSourceType;
    private String moduleId;
    /**
     * Starts empty and has no setter; callers add to the list that getCentralGroupMos returns.
     */
    private List<Long> centralGroupMos = new ArrayList<>();
    /** Under "Performance" (and "RESPONSETIME" for criteria): ReportConstants codes or SQL text. */
    private Map<String, List<String>> additionalJoins;
    /**
     * Starts null, like the other maps and lists up to inventoryView, so code that reads them must
     * allow for null; getInventoryFilters treats null as no filter.
     */
    private Map<String, List<String>> additionalCriterias;
    private List<String> dynamicJoinsList;
    /** Text columns of ManagedObject to the values the report keeps. */
    private Map<String, List<String>> inventoryFilters;
    /** The report's devices for the 95th percentile: a view or table with MOID, or a "SELECT MOID FROM" query. */
    private String inventoryView;
    private boolean cPReportCentral;
    private String cpReportType;
    /**
     * Holds a rule set of the kind CapacityPlanningReports.getRuleData builds for cpReportType.
     */
    private CapacityPlanningRuleData cPModuleData;

    public long getRequestId() { return requestId; }
    public void setRequestId(long requestId) { this.requestId = requestId; }
    /**
     * Returns the stored object itself, so changes to it show up in this QueryMetaData.
     */
    public ReportParams getReportParams() { return reportParams; }
    /**
     * archiveData compares this value without regard to case: "CPReport" and "cpreport" take the
     * same path, any value ending in storagereport takes the storage path, and null falls to the
     * plain query.
     */
    public String getRepType() { return repType; }
    public void setRepType(String repType) { this.repType = repType; }
    public boolean isQueryPerf95thData() { return queryPerf95thData; }
    public void setQueryPerf95thData(boolean queryPerf95thData) { this.queryPerf95thData = queryPerf95thData; }
    public boolean isTimeStampReport() { return timeStampReport; }
    public void setTimeStampReport(boolean timeStampReport) { this.timeStampReport = timeStampReport; }
    public boolean isInstanceNeededInQuery() { return instanceNeededInQuery; }
    public void setInstanceNeededInQuery(boolean instanceNeededInQuery) { this.instanceNeededInQuery = instanceNeededInQuery; }
    public boolean isMOJoinNeeded() { return mOJoinNeeded; }
    public void setMOJoinNeeded(boolean mOJoinNeeded) { this.mOJoinNeeded = mOJoinNeeded; }
    public int getDataSourceType() { return dataSourceType; }
    public void setDataSourceType(int dataSourceType) { this.dataSourceType = dataSourceType; }
    public String getModuleId() { return moduleId; }
    public void setModuleId(String moduleId) { this.moduleId = moduleId; }
    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<Long> getCentralGroupMos() { return centralGroupMos; }
    public Map<String, List<String>> getAdditionalJoins() { return additionalJoins; }
    public void setAdditionalJoins(Map<String, List<String>> additionalJoins) { this.additionalJoins = additionalJoins; }
    public Map<String, List<String>> getAdditionalCriterias() { return additionalCriterias; }
    public void setAdditionalCriterias(Map<String, List<String>> additionalCriterias) { this.additionalCriterias = additionalCriterias; }
    public List<String> getDynamicJoinsList() { return dynamicJoinsList; }
    public void setDynamicJoinsList(List<String> dynamicJoinsList) { this.dynamicJoinsList = dynamicJoinsList; }
    public Map<String, List<String>> getInventoryFilters() { return inventoryFilters; }
    public void setInventoryFilters(Map<String, List<String>> inventoryFilters) { this.inventoryFilters = inventoryFilters; }
    public String getInventoryView() { return inventoryView; }
    public void setInventoryView(String inventoryView) { this.inventoryView = inventoryView; }
    public boolean isCPReportCentral() { return cPReportCentral; }
    public void setCPReportCentral(boolean cPReportCentral) { this.cPReportCentral = cPReportCentral; }
    public String getCpReportType() { return cpReportType; }
    public void setCpReportType(String cpReportType) { this.cpReportType = cpReportType; }
    public CapacityPlanningRuleData getCPModuleData() { return cPModuleData; }
    public void setCPModuleData(CapacityPlanningRuleData cPModuleData) { this.cPModuleData = cPModuleData; }
}
