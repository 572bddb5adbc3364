/*
 * Holds the report module's settings as static fields. These are edition and user-role lists of
 * report names, report types and data-source class names, the names of temporary and archive
 * report tables, and SQL fragments keyed by short numeric codes. Most fields are compile-time
 * constants. The maps, lists and tuning counters are built during class initialization, which also
 * calls the shared-path helper, the system parameter lookup and the interface template utility.
 * Three static blocks run in source order: one fills the type-to-temp-table map, one may override
 * the dynamic table limit from a parameter, and one fills the criteria and join maps. Static final
 * String and int fields are inlined into callers at compile time, so reading only those never
 * triggers class initialization, and changing one needs a rebuild of every class that uses it.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfTemplatesDBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so callers use them through the class name.
 */
public class ReportConstants {

    /**
     * Edition lists are public final arrays: final fixes only the reference, so any caller can
     * still overwrite an element and change the list for the whole process. Entries mix plain
     * report titles with dotted keys such as those prefixed webclient or opm.
     */
    public static final String[] STANDARD_EDITION_RESTRICTED_REPORTS = { "Workflow Logs",
        "Schedule Reports Log",
        "webclient.reports.hardwareinfo.title",
        "DCs by CPU Utilization",
        "DCs by Memory Utilization",
        "DCs by Disk Utilization",
        "DCs Availability Report",
    };

    /**
     * Shares its "Workflow Logs" entry with the standard and lite lists. Entries repeat across
     * editions rather than being derived from one another, so a name restricted in several
     * editions has to be added to each array.
     */
    public static final String[] CENTRAL_EDITION_RESTRICTED_REPORTS = {"Workflow Logs",
      "webclient.credential.devices.report",
      "widget.name.devicesdown",
        "webclient.opm.reports.meraki.down",
        "webclient.report.name.devicemonitorreports",
        "opm.advreports.credentialSummaryReport",
        "webclient.snmp.tableoid.monitor"
    };
    
    /**
     * Holds a single entry, which also appears in the central-edition list.
     */
    public static final String[] MSP_EDITION_RESTRICTED_REPORTS = {      
        "webclient.opm.reports.meraki.down"
    };

    /**
     * Restricts the trap, event log and syslog views and their top-N counterparts, plus the VPN
     * summary key, which is also the only entry of the free-edition list below.
     */
    public static final String[] LITE_EDITION_RESTRICTED_REPORTS =  {"Workflow Logs", "SNMP Trap Log",
        "Windows Event Log", "Syslog Events","webclient.top.trap.reports","webclient.top.eventlog.reports","webclient.top.syslog.reports",
        "webclient.opm.reports.vpnSummary"};

     public static final String[] FREE_EDITION_RESTRICTED_REPORTS =  {"webclient.opm.reports.vpnSummary"};

    /**
     * Names advanced reports by dotted keys and is kept apart from the lite list above, which
     * holds ordinary report names.
     */
    public static final String[] LITE_EDITION_RESTRICTED_ADVANCED_REPORTS =  {"opm.advreports.monitorSummaryReport","opm.advreports.serverSummaryReport", "opm.advreports.interfaceCustomReport"};

    /**
     * Lists the URL monitoring reports, mixing two titles with one dotted key.
     */
    public static final String[] OPM_PLUS_EDITION_RESTRICTED_REPORTS =  {"URLs Availability", "URLs by Response Time","webclient.url.monitors.report"};

    /**
     * Unlike the restricted lists, this one names the report types a lite edition keeps. Its
     * "Custom Reports" and "Advanced Reports" equal INTEGRATED_REPORT_TYPE and
     * ADVANCED_REPORT_TYPE below.
     */
    public static final String[] LITE_EDITION_ALLOWED_REPORT_TYPES =  {"System","Health and Performance","Availability and Response","Custom Reports", "Inventory", "Advanced Reports", "Trend Reports", "Capacity Planning Reports", "WAN RTT Monitors", "VoIP Monitors"};

    /**
     * Standard and free editions hold the same two entries in separate arrays, so editing one
     * leaves the other unchanged. "Query Report" here equals QUERY_REPORT_TYPE.
     */
    public static final String[] STANDARD_EDITION_RESTRICTED_REPORT_TYPES =  {"Query Report","webclient.reports.loadbalancer"};

    public static final String[] FREE_EDITION_RESTRICTED_REPORT_TYPES =  {"Query Report","webclient.reports.loadbalancer"};

    /**
     * Data-source constants hold fully qualified class names as plain strings, so the compiler
     * does not check that those classes exist, and a renamed class must be mirrored here by hand.
     */
    public static final String SCHEDULE_REPORT_LOG_DATASOURCE = "com.adventnet.me.opmanager.server.reports.ReportsLog";
    /**
     * Also listed in DEFAULT_REPORTS_WITH_OTHER_MODULES_DATA.
     */
    public static final String ALERT_HISTORY_DATASOURCE = "com.adventnet.me.opmanager.server.reports.AlertHistoryDataSource";
    public static final String CUSTOM_REPORTS_DATASOURCE = "com.adventnet.me.opmanager.server.reports.CustomReports";
    /**
     * Same string as the second entry of HIDE_REPORTS_DATASOURCE_IN_SCHEDULE.
     */
    public static final String WORKFLOW_LOG_DATASOURCE = "com.adventnet.me.opmanager.server.reports.RunBookLogs";
    public static final String DOWNTIME_MAINTENANCE_REPORT_DATASOURCE = "com.adventnet.me.opmanager.server.reports.DowntimeMaintenanceReport";
    /**
     * Unlike its neighbours, names a class outside the reports package they share.
     */
    public static final String HARDWARE_REPORT_DATASOURCE = "com.manageengine.opmanager.hardwaremonitoring.reports.HardwareReport";
    public static final String QUERY_REPORT_DATASOURCE   = "com.adventnet.me.opmanager.server.reports.CustomQueryReport";
    /**
     * Report type labels. INTEGRATED_REPORT_TYPE is "Custom Reports", a different string from the
     * CUSTOM_REPORTS_DATASOURCE class name.
     */
    public static final String TEMP_REPORT_TYPE = "Temp Reports";
    public static final String SCHEDULE_REPORT_TYPE = "Schedule Reports";
    public static final String ADVANCED_REPORT_TYPE = "Advanced Reports";
    public static final String INTEGRATED_REPORT_TYPE = "Custom Reports";
    public static final String ONDEMAND_REPORT_TYPE = "OnDemand Reports";
    public static final String SUPPORTANALYSIS_REPORT_TYPE = "Support Analysis";
    public static final String DOWNTIME_MAINTENANCE_REPORT_TYPE = "Downtime Maintenance Report";
    public static final String QUERY_REPORT_TYPE = "Query Report";
    /**
     * A dotted key rather than a class name; the matching class name is
     * MAIL_SERVER_AUDIT_DATASOURCE further down.
     */
    public static final String MAIL_SERVER_AUDIT = "webclient.reports.Mail.Audit";
    /**
     * Folder name only; the full schedule output path is SCHEDULE_REPORT_HOME.
     */
    public static final String SCHEDULE_SHARED_FOLDER = "OPMReports_SharedFolder";
    public static final String REPORT_BUILDER_TYPE = "Report Builder";
    /**
     * Lists built with Arrays.asList are fixed-size: add or remove throws
     * UnsupportedOperationException, while set still replaces an element in place. They are raw
     * List types, so reads return Object and need a cast to String.
     */
    public static final List HIDE_REPORTS_DATASOURCE_IN_SCHEDULE = Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.DataCollectionFailureReport","com.adventnet.me.opmanager.server.reports.RunBookLogs"});
    /**
     * Includes the two interface data sources that the BV, device-group and probe-scope lists
     * restrict.
     */
    public static final List ALLOWED_DATASOURCES_FOR_INTERFACE_USER = Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.IntfUtilisation","com.adventnet.me.opmanager.server.reports.IntfTraffic","com.adventnet.me.opmanager.server.reports.TotalBytesTransferedReport","com.adventnet.me.opmanager.server.reports.InterfaceInventory","com.adventnet.me.opmanager.server.reports.InterfaceTrafficReports","com.adventnet.me.opmanager.server.reports.InterfaceTrafficUtilReports","com.adventnet.me.opmanager.server.reports.InterfaceReports","com.adventnet.me.opmanager.server.reports.CapacityPlanningInterfaceReports","com.adventnet.me.opmanager.server.reports.InterfacePeriodicReport"});
    /**
     * A single report title, held apart from the data-source list above.
     */
    public static final List ALLOWED_REPORTS_FOR_INTERFACE_USER = Arrays.asList(new String[]{"All Interfaces Availability" });
    /**
     * Unlike the two lists above, this is a plain array, and it mixes type titles with dotted
     * keys.
     */
    public static final String[] ALLOWED_REPORT_TYPES_FOR_INTERFACE_USER = {"Health and Performance","Availability and Response","Inventory", "webclient.reports.cpreports", "opmanager.periodicReports.title"};
    /**
     * The BV, device-group and probe-scope lists hold the same two class names, which also make up
     * GROUP_BASED_REPORTS_DATASOURCE. Each is its own list object, so set on one does not affect
     * the others.
     */
    public static final List RESTRICTED_REPORT_DATASOURCES_FOR_BV_USER =  Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.CapacityPlanningInterfaceReports", "com.adventnet.me.opmanager.server.reports.InterfacePeriodicReport"});
    
    public static final List RESTRICTED_REPORT_DATASOURCES_FOR_DEVICE_GROUP_USER =  Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.CapacityPlanningInterfaceReports", "com.adventnet.me.opmanager.server.reports.InterfacePeriodicReport"});
    
    public static final List RESTRICTED_REPORT_DATASOURCES_FOR_PROBE_SCOPE_USER =  Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.CapacityPlanningInterfaceReports", "com.adventnet.me.opmanager.server.reports.InterfacePeriodicReport"});
    
    public static final List GROUP_BASED_REPORTS_DATASOURCE = Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.CapacityPlanningInterfaceReports",
                                                                                         "com.adventnet.me.opmanager.server.reports.InterfacePeriodicReport"});
    /**
     * Holds the event, alert, alert-notes, alert-history and event-periodic data sources;
     * ALERT_HISTORY_DATASOURCE above is one of them.
     */
    public static final List DEFAULT_REPORTS_WITH_OTHER_MODULES_DATA = Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.EventReports",
                                                                                                  "com.adventnet.me.opmanager.server.reports.AlertReports",
                                                                                                   "com.adventnet.me.opmanager.server.reports.AlertNotesReport",
                                                                                                   "com.adventnet.me.opmanager.server.reports.AlertHistoryDataSource",
                                                                                                   "com.adventnet.me.opmanager.server.reports.EventsPeriodicReport"});
    /**
     * Compile-time int constants, so callers get these values copied in when they are compiled and
     * keep them until rebuilt.
     */
    public static final int ADV_OPM_COMPATIBLEVERSION=126256;
    public static final int ADV_APM_COMPATIBLEVERSION=16270;
    /**
     * Mixes classes from the reports and widgets packages, two of them widgets. A list keeps any
     * duplicate as a separate entry, and nothing in the code shown depends on the order.
     */
    public static final List ALLOWED_DATASOURCES_FOR_EECONSOLE = Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.MerakiReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.DeviceInventory",
                                                                                                "com.adventnet.me.opmanager.server.reports.NutanixReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.StorageSummaryReport",
                                                                                                "com.adventnet.me.opmanager.server.widgets.VirtualDeviceWidget",
                                                                                                "com.adventnet.me.opmanager.server.reports.DeviceMonitorsReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.BgpReportDataSource",
                                                                                                "com.adventnet.me.opmanager.server.reports.WanLinksUtilReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.OverviewReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.TotalBytesTransferedReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.IntfTraffic",
                                                                                                "com.adventnet.me.opmanager.server.reports.ErrorsAndDiscardsReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.MostFreeDiskSpace",
                                                                                                "com.adventnet.me.opmanager.server.reports.LeastDiskSpaceUtilization",
                                                                                                "com.adventnet.me.opmanager.server.reports.DiskSpaceReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.IntfUtilisation",
                                                                                                "com.adventnet.me.opmanager.server.reports.InterfaceTrafficUtilReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.DiskSpaceUtilization",
                                                                                                "com.adventnet.me.opmanager.server.reports.UtilizationNodeReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.VPNReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.InterfaceReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.InterfaceTrafficReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.ResponseTimeReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.AvailabilityReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.ChildElementAvailabilityReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.PacketLossReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.NonMOAvailReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.LBChildAvailabilityReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.URLResponseTimeReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.ProcessReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.OutageReport",
                                                                                                "com.adventnet.me.opmanager.server.widgets.CapacityPlanningWidget",
                                                                                                "com.adventnet.me.opmanager.server.reports.ForecastReport",
                                                                                                "com.adventnet.me.opmanager.server.reports.LBConsolidatedReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.DiskForecastByUsage",
                                                                                                "com.adventnet.me.opmanager.server.reports.ForecastTrendReports",
                                                                                                "com.adventnet.me.opmanager.server.reports.LeastFreeDiskSpace",
                                                                                                "com.adventnet.me.opmanager.server.reports.WANIPReports"});

    /**
     * Nine class names from a separate package, some ending in ReportObject and some in Report.
     */
    public static final List IPSLA_HISTORY_REPORT = Arrays.asList(new String[]{"com.adventnet.me.opmanager.ipsla.reports.IpslaRTTReportObject",
            "com.adventnet.me.opmanager.ipsla.reports.IpslaMOSReportObject","com.adventnet.me.opmanager.ipsla.reports.IpslaJitterReportObject",
            "com.adventnet.me.opmanager.ipsla.reports.IpslaLatencyReportObject","com.adventnet.me.opmanager.ipsla.reports.IpslaVoipErrorsReport",
            "com.adventnet.me.opmanager.ipsla.reports.IpslaPacketLossReport","com.adventnet.me.opmanager.ipsla.reports.IpslaEchoRttReport",
            "com.adventnet.me.opmanager.ipsla.reports.IpslaEchoSLAViolation","com.adventnet.me.opmanager.ipsla.reports.IpslaEchoErrorsReport"});

    /**
     * Computed once during class initialization by appending the fixed folder name and a separator
     * to the shared path or home directory. Nothing is inserted between the two parts, so the
     * returned path must already end with a separator; for example, "/data/" gives
     * "/data/OPMReports/". If the helper throws here, initialization fails with
     * ExceptionInInitializerError, and later uses of the class raise NoClassDefFoundError.
     */
    public static final String SCHEDULE_REPORT_HOME = ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + "OPMReports" + File.separator;
    public static final String INDIVIDUAL = "Individual";
    /**
     * Data-source class names in the same form as ALLOWED_DATASOURCES_FOR_EECONSOLE, with which it
     * shares many entries.
     */
    public static final List STATISTICAL_DATA_DATASOURCE = Arrays.asList(new String[]{"com.adventnet.me.opmanager.server.reports.InterfacePeriodicReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.PeriodicReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.OverviewReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.ProcessReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.UtilizationNodeReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.InterfaceTrafficReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.InterfaceReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.InterfaceTrafficUtilReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.IntfTraffic",
                                                                                  "com.adventnet.me.opmanager.server.reports.IntfUtilisation",
                                                                                  "com.adventnet.me.opmanager.server.reports.WanLinksUtilReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.TotalBytesTransferedReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.ResponseTimeReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.AvailabilityReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.URLResponseTimeReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.PacketLossReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.ChildElementAvailabilityReports",
                                                                                  "com.adventnet.me.opmanager.server.reports.AvailabilityDashboard",
                                                                                  "com.adventnet.me.opmanager.server.reports.OutageReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.NonMOAvailReports",
                                                                                  "com.adventnet.me.opmanager.server.widgets.CapacityPlanningWidget",
                                                                                  "com.adventnet.me.opmanager.server.reports.GrowthTrendReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.TopNStorageReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.StorageForecastReport",
                                                                                  "com.adventnet.me.opmanager.server.reports.ForecastReport"});

    /**
     * Holds type labels and dotted keys, not class names. The last two entries also appear in
     * ALLOWED_REPORT_TYPES_FOR_INTERFACE_USER, and the first two in
     * LITE_EDITION_ALLOWED_REPORT_TYPES.
     */
    public static final List STATISTICAL_DATA_TYPE =  Arrays.asList(new String[]{"WAN RTT Monitors", "VoIP Monitors", "Nutanix Reports", "webclient.reports.cpreports", "opmanager.periodicReports.title"});

    /**
     * Defaults to 15 and may be replaced by the second static block. It is public and not final,
     * so any caller can change it at run time for the whole process.
     */
    public static int maxDynamicTableCount = 15;

    /**
     * Database table names for report work, kept as strings so they can be placed straight into
     * SQL text.
     */
    public static final String REPORT_ADDITIONAL_CRITERIA_TABLE = "ReportAdditionalCriteria";
    public static final String REPORT_MOID_TEMPTABLE_TABLE      = "MOIDTEMPTABLEFORREPORTS";

    /**
     * This table serves two keys in TYPE_VS_TEMP_TABLE.
     */
    public static final String STATSDATA_TEMP_ARCHIVE_TABLE_CPREPORTS = "STATSDATAFORCPREPORTS";

    /**
     * Archive table names. Each of the six TEMP tables further down is one of these names with
     * "TEMP" appended; for example, "STATSDATAFORREPORTS" becomes "STATSDATAFORREPORTSTEMP".
     */
    public static final String STATSDATA_TEMP_ARCHIVE_TABLE = "STATSDATAFORREPORTS";
    public static final String STATSDATA_TEMP_ARCHIVE_VOIPJITTERSD_TABLE = "VOIPJitterSDForReports";
    public static final String STATSDATA_TEMP_ARCHIVE_VOIPJITTERDS_TABLE = "VOIPJitterDSForReports";
    public static final String STATSDATA_TEMP_ARCHIVE_ERRORS_TABLE = "ErrorsForReports";
    public static final String STATSDATA_TEMP_ARCHIVE_VOIPERRORS_TABLE = "VOIPJitterErrorsForReports";
    public static final String STATSDATA_TEMP_ARCHIVE_PROCESS_TABLE = "STATSDATAProcessStatistics";
    /**
     * Named ARCHIVING rather than TABLE but used the same way: it is a value in TYPE_VS_TEMP_TABLE
     * and an entry of ARCHIVE_TABLE_LIST.
     */
    public static final String FORECASTDATA_TEMP_ARCHIVING ="FORECASTDATAFORREPORT";

    public static final String STATSDATA_TEMP_ARCHIVE_VOIPJITTER_TABLE = "VOIPJitterForReports";
    public static final String STATSDATA_TEMP_ARCHIVE_RTT_TABLE = "RoundTripTimeForReports";
    public static final String STATSDATA_TEMP_ARCHIVE_TOTALSTATS_TABLE = "TotalStatisticsForReports";
    /**
     * The time-stamp variants keep performance, interface sum and interface rate data in three
     * separate tables.
     */
    public static final String TIME_STAMP_REPORT_STATSDATA_TEMP_ARCHIVE_TABLE = "STATSDATAFORTIMESTAMPREPORTS";
    public static final String AVAILDATA_TEMP_ARCHIVE_TABLE = "AVAILDATAFORREPORTS";
    public static final String INTFDATA_TEMP_SUM_ARCHIVE_TABLE = "INTFSUMDATAFORREPORTS";
    public static final String INTFDATA_TEMP_RATE_ARCHIVE_TABLE = "INTFRATEDATAFORREPORTS";
    public static final String TIME_STAMP_REPORT_INTFDATA_TEMP_SUM_ARCHIVE_TABLE = "INTFSUMDATAFORTIMESTAMPREPORTS";
    public static final String TIME_STAMP_REPORT_INTFDATA_TEMP_RATE_ARCHIVE_TABLE = "INTFRATEDATAFORTIMESTAMPREPORTS";
    public static final String INTFDATA_TEMP_95TH_ARCHIVE_TABLE = "INTF95THDATAFORREPORTS";
    public static final String PERFDATA_TEMP_95TH_ARCHIVE_TABLE = "STATSDATA95THFORREPORTS";
    /**
     * These six TEMP tables appear in neither TYPE_VS_TEMP_TABLE nor ARCHIVE_TABLE_LIST.
     */
    public static final String STATSDATA_TEMP_TABLE = "STATSDATAFORREPORTSTEMP";
    public static final String AVAILDATA_TEMP_TABLE = "AVAILDATAFORREPORTSTEMP";
    public static final String INTFDATA_TEMP_SUM_TABLE = "INTFSUMDATAFORREPORTSTEMP";
    public static final String INTFDATA_TEMP_RATE_TABLE = "INTFRATEDATAFORREPORTSTEMP";
    public static final String INTFDATA_TEMP_95TH_TABLE = "INTF95THDATAFORREPORTSTEMP";
    public static final String PERFDATA_TEMP_95TH_TABLE = "STATSDATA95THFORREPORTSTEMP";

    /**
     * Maps a data-kind key to its temp archive table. get returns null for an unknown or
     * differently cased key, so callers get no default. It is a plain HashMap, filled once in the
     * block below and left modifiable.
     */
    public static final Map<String, String> TYPE_VS_TEMP_TABLE = new HashMap<String, String>();
    static{

        // This block must stay after the map's declaration, because static initializers run in
        // source order and the map must exist before put is called.
        TYPE_VS_TEMP_TABLE.put( "PerformanceForTimeStamp", ReportConstants.TIME_STAMP_REPORT_STATSDATA_TEMP_ARCHIVE_TABLE );
        TYPE_VS_TEMP_TABLE.put( "InterfaceRateForTimeStamp", ReportConstants.TIME_STAMP_REPORT_INTFDATA_TEMP_RATE_ARCHIVE_TABLE );
        TYPE_VS_TEMP_TABLE.put( "InterfaceSumForTimeStamp", ReportConstants.TIME_STAMP_REPORT_INTFDATA_TEMP_SUM_ARCHIVE_TABLE );
        // PerformanceForCPReports and InterfaceSumForCPReports both map to the same table, so both
        // kinds of data land in one table.
        TYPE_VS_TEMP_TABLE.put( "PerformanceForCPReports", ReportConstants.STATSDATA_TEMP_ARCHIVE_TABLE_CPREPORTS );
        TYPE_VS_TEMP_TABLE.put( "PerformanceForProcess", ReportConstants.STATSDATA_TEMP_ARCHIVE_PROCESS_TABLE );
        TYPE_VS_TEMP_TABLE.put( "InterfaceSumForCPReports", ReportConstants.STATSDATA_TEMP_ARCHIVE_TABLE_CPREPORTS );
        TYPE_VS_TEMP_TABLE.put( "PerformanceForVOIPJITTERSD", ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPJITTERSD_TABLE );
        TYPE_VS_TEMP_TABLE.put( "PerformanceForVOIPJITTERDS", ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPJITTERDS_TABLE );
        TYPE_VS_TEMP_TABLE.put( "PerformanceForVOIPJITTER", ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPJITTER_TABLE );
        TYPE_VS_TEMP_TABLE.put( "PerformanceForRTT", ReportConstants.STATSDATA_TEMP_ARCHIVE_RTT_TABLE );
        TYPE_VS_TEMP_TABLE.put( "PerformanceForTOTALSTATS", ReportConstants.STATSDATA_TEMP_ARCHIVE_TOTALSTATS_TABLE );
        // The error keys lack the "PerformanceFor" prefix, so not every key can be built by adding
        // a suffix to one prefix.
        TYPE_VS_TEMP_TABLE.put( "VOIPJitterErrors", ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPERRORS_TABLE );
        TYPE_VS_TEMP_TABLE.put( "Errors", ReportConstants.STATSDATA_TEMP_ARCHIVE_ERRORS_TABLE );
        // For example, get("ForecastData") yields "FORECASTDATAFORREPORT".
        TYPE_VS_TEMP_TABLE.put( "ForecastData", ReportConstants.FORECASTDATA_TEMP_ARCHIVING );

    }

    /**
     * Lists 19 archive tables: the 13 distinct values of TYPE_VS_TEMP_TABLE plus the six plain
     * archive tables that the map does not use. The trailing comma after the last entry is legal
     * in an array initializer and adds no element.
     */
    public static final List<String> ARCHIVE_TABLE_LIST =  Arrays.asList(new String[]{ReportConstants.STATSDATA_TEMP_ARCHIVE_TABLE,
            ReportConstants.AVAILDATA_TEMP_ARCHIVE_TABLE,
            ReportConstants.INTFDATA_TEMP_SUM_ARCHIVE_TABLE,
            ReportConstants.INTFDATA_TEMP_RATE_ARCHIVE_TABLE,
            ReportConstants.INTFDATA_TEMP_95TH_ARCHIVE_TABLE,
            ReportConstants.PERFDATA_TEMP_95TH_ARCHIVE_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_TABLE_CPREPORTS,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPJITTERSD_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPJITTERDS_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_ERRORS_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPERRORS_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_PROCESS_TABLE,
            ReportConstants.FORECASTDATA_TEMP_ARCHIVING,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_VOIPJITTER_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_RTT_TABLE,
            ReportConstants.STATSDATA_TEMP_ARCHIVE_TOTALSTATS_TABLE,
            ReportConstants.TIME_STAMP_REPORT_STATSDATA_TEMP_ARCHIVE_TABLE,
            ReportConstants.TIME_STAMP_REPORT_INTFDATA_TEMP_SUM_ARCHIVE_TABLE,
            ReportConstants.TIME_STAMP_REPORT_INTFDATA_TEMP_RATE_ARCHIVE_TABLE,
    });

    /**
     * Limits of 5000 each, public and not final. Unlike maxDynamicTableCount, nothing here reads a
     * parameter for them.
     */
    public static int maxInterfaceToQueryFor95th = 5000;
    public static int maxDeviceToQueryFor95th = 5000;

    static{

        // Reads the parameter once, during class initialization, so a later change to the
        // parameter has no effect while the class stays loaded.
        String maxDynamictableCountPerQuery = NmsUtil.getParameter("MAX_DYNAMICTABLE_COUNT_PER_QUERY");

        // A null or empty value keeps the default of 15.
        if(maxDynamictableCountPerQuery!=null && !maxDynamictableCountPerQuery.isEmpty()){
            try{
                // Any value that parses as an int is taken as it stands, including zero or a
                // negative number. For example, "20" gives 20, while " 20" with a leading space or
                // "abc" throws NumberFormatException.
                maxDynamicTableCount = Integer.parseInt(maxDynamictableCountPerQuery);
            }catch(Exception e){
                // The exception is printed and swallowed, so a bad value leaves the count at 15
                // and class initialization still completes.
                e.printStackTrace();
            }
        }
    }

    /**
     * Class-name counterpart of the MAIL_SERVER_AUDIT key above.
     */
    public static final String MAIL_SERVER_AUDIT_DATASOURCE = "com.adventnet.me.opmanager.server.reports.MailServerAuditReport";
    /**
     * Codes 1 to 28 key the two maps below, and each code appears in exactly one of them, so a
     * code picks a single SQL fragment. Criteria codes are 1, 2, 5 to 10, 25 and 26; join codes
     * are 3, 4, 11 to 24, 27 and 28.
     */
    public static final String DISKSPACE_REPORT="1";
    public static final String DISKSPACE_UTILIZATION_REPORT="2";
    /**
     * The two VPN joins must be added in order, because the second refers to GraphDetails, which
     * only the first brings into the query.
     */
    public static final String VPNREPORTS_JOIN_1= "3";
    public static final String VPNREPORTS_JOIN_2= "4";
    public static final String WAN_LINKS_UTIL_1= "5";
    public static final String WAN_LINKS_UTIL_2= "6";
    public static final String OVERVIEW_REPORTS_1= "7";
    public static final String OVERVIEW_REPORTS_2= "8";
    public static final String OVERVIEW_REPORTS_3= "9";
    public static final String OVERVIEW_REPORTS_4= "10";
    public static final String AVAILABILITY_JOIN_1= "11";
    public static final String AVAILABILITY_JOIN_2= "12";
    public static final String AVAILABILITY_JOIN_3= "13";
    public static final String AVAILABILITY_JOIN_4= "14";
    public static final String AVAILABILITY_JOIN_5= "15";
    public static final String AVAILABILITY_JOIN_6= "16";
    public static final String AVAILABILITY_JOIN_7= "17";
    public static final String AVAILABILITY_JOIN_8= "18";
    public static final String AVAILABILITY_JOIN_9= "19";
    public static final String AVAILABILITY_JOIN_10= "20";
    public static final String AVAILABILITY_JOIN_11= "21";
    public static final String AVAILABILITY_JOIN_12= "22";
    public static final String AVAILABILITY_JOIN_13= "23";
    public static final String AVAILABILITY_JOIN_14= "24";
    public static final String RESPONSETIME_REPORTS = "25";
    public static final String URL_RESPONSETIME_REPORTS = "26";
    public static final String WIDGET_MOID_JOIN_INTERFACE = "27";
    public static final String WIDGET_MOID_JOIN_DEVICE = "28";
    /**
     * Raw HashMaps filled in the block below and left modifiable. Keys are the string codes, so
     * get with the Integer 1 returns null where "1" would not.
     */
    public static final Map ADDNL_CRITERIA = new HashMap();
    public static final Map ADDNL_JOIN = new HashMap();
    static
    {
        // Criteria fragments name the alias PD or the tables PolledData and SnmpInterface, so the
        // query they join must supply those names. Each fragment begins with a space so it can be
        // appended straight after the preceding SQL text.
        ADDNL_CRITERIA.put(DISKSPACE_REPORT," PD.POLICYNAME IN ('Win-UsedDiskSpaceInMB','Win-UsedDiskSpaceInGB','Win-FreeDiskSpaceInMB','Win-FreeDiskSpaceInGB','Telnet-UsedDiskSpaceInMB','Telnet-UsedDiskSpaceInGB','Telnet-FreeDiskSpaceInMB','Telnet-FreeDiskSpaceInGB','WMI-UsedDiskSpaceInMB','WMI-UsedDiskSpaceInGB','WMI-FreeDiskSpaceInMB','WMI-FreeDiskSpaceInGB') ");
        ADDNL_CRITERIA.put(DISKSPACE_UTILIZATION_REPORT," PD.POLICYNAME IN ('PartitionWiseDiskDetails','WMI-PartitionDetails','CLI-PartitionDetails','WMI-MountedPartition','VMware-vmPartitionDetails') ");
        ADDNL_CRITERIA.put(WAN_LINKS_UTIL_1," PD.POLICYNAME LIKE '%CPUUtilization%' ");
        // getAllWANTypes is called once, during class initialization, and its result is fixed into
        // this string. The same kind of call is fixed into AVAILABILITY_JOIN_1 below.
        ADDNL_CRITERIA.put(WAN_LINKS_UTIL_2," SnmpInterface.PHYSMEDIA IN ("+IntfTemplatesDBUtil.getInstance().getAllWANTypes()+") ");
        // Codes 7 and 25 select complementary rows: INSTANCE IN ('Device','Packet_Loss') here, NOT
        // IN the same two values for response time.
        ADDNL_CRITERIA.put(OVERVIEW_REPORTS_1," INSTANCE IN ('Device','Packet_Loss') ");
        ADDNL_CRITERIA.put(OVERVIEW_REPORTS_2," PolledData.POLICYNAME like '%DiskUtilization%'");
        ADDNL_CRITERIA.put(OVERVIEW_REPORTS_3," PolledData.POLICYNAME like '%CPUUtilization%' ");
        ADDNL_CRITERIA.put(OVERVIEW_REPORTS_4," PolledData.POLICYNAME like '%MemoryUtilization%'");

        ADDNL_CRITERIA.put(RESPONSETIME_REPORTS, " INSTANCE NOT IN ('Device','Packet_Loss') " );
        ADDNL_CRITERIA.put(URL_RESPONSETIME_REPORTS, " PD.POLICYNAME = 'OpManagerUrlStatusPoll' ");
        
        // Both widget joins carry a ? placeholder, so a prepared statement using either must bind
        // one value for WidgetMOIDDetails.ID. The interface variant finds managed objects whose IP
        // address rows have a parent node linked to the widget, then joins those MOIDs back to
        // ManagedObject.
        ADDNL_JOIN.put(WIDGET_MOID_JOIN_INTERFACE, " INNER JOIN (select MOID FROM MANAGEDOBJECT MO INNER JOIN IPADDRESS IP ON MO.NAME=IP.NAME AND IP.PARENTNODE IN (SELECT NAME FROM MANAGEDOBJECT INNER JOIN WidgetMOIDDetails ON WidgetMOIDDetails.MOID = ManagedObject.MOID and WidgetMOIDDetails.ID=?)) AS INTFMOID ON INTFMOID.MOID = ManagedObject.MOID");
        ADDNL_JOIN.put(WIDGET_MOID_JOIN_DEVICE, " INNER JOIN WidgetMOIDDetails ON WidgetMOIDDetails.MOID = ManagedObject.MOID and WidgetMOIDDetails.ID=? ");
        ADDNL_JOIN.put(VPNREPORTS_JOIN_1, " INNER JOIN GraphDetails ON GraphDetails.GRAPHNAME = PD.POLICYNAME ");
        ADDNL_JOIN.put(VPNREPORTS_JOIN_2, " INNER JOIN VENDORSUBCATEGORYDETAILS vendor ON GraphDetails.GRAPHID = vendor.GRAPHID AND vendor.SUBCATEGORYNAME=('VPN Monitors')");
        // Limits interfaces to those whose PHYSMEDIA is in the WAN type list fixed at class load.
        // Code 14 joins SnmpInterface with no such filter.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_1," INNER JOIN SnmpInterface ON SnmpInterface.NAME = ManagedObject.NAME AND SnmpInterface.PHYSMEDIA in (" + IntfTemplatesDBUtil.getInstance().getAllWANTypes() + ")");
        // Drops rows whose TYPE is URLTEMPLATE.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_2," INNER JOIN UrlObject ON ManagedObject.NAME=UrlObject.NAME AND ManagedObject.TYPE!='URLTEMPLATE'");
        ADDNL_JOIN.put(AVAILABILITY_JOIN_3," INNER JOIN InetService ON ManagedObject.NAME=InetService.NAME ");
        ADDNL_JOIN.put(AVAILABILITY_JOIN_4," INNER JOIN SnmpInterface ON SnmpInterface.NAME = ManagedObject.NAME ");
        ADDNL_JOIN.put(AVAILABILITY_JOIN_5," INNER JOIN APDetails ON APDetails.NAME=ManagedObject.NAME ");
        // This and several joins below also filter ManagedObject.TYPE, so a row survives only when
        // the type text matches exactly, for example 'SWITCHSTACK'.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_6," INNER JOIN SwitchStackDetails ON ManagedObject.MOID = SwitchStackDetails.SWINSTANCEMOID AND " + "ManagedObject.TYPE='SWITCHSTACK' ");
        // Keeps only virtual services whose PARENTVSMOID is -1 and whose ENABLED is not 2; the
        // real-server join below applies the same ENABLED filter.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_7,"  INNER JOIN KempVSDetails KempVSDetails ON ManagedObject.MOID = KempVSDetails.VSMOID AND KempVSDetails.PARENTVSMOID=-1 AND KempVSDetails.ENABLED!=2 AND "+ "ManagedObject.TYPE='Virtual Service' ");
        ADDNL_JOIN.put(AVAILABILITY_JOIN_8,"  INNER JOIN KempRSDetails rs ON ManagedObject.MOID = rs.RSMOID AND rs.ENABLED!=2 AND "+ "ManagedObject.TYPE='Real Server' ");
        ADDNL_JOIN.put(AVAILABILITY_JOIN_9," INNER JOIN LBVirtualServerDetails vs ON ManagedObject.MOID=vs.VSMOID AND"+ " ManagedObject.TYPE='F5 LB Virtual Server' ");
        // Chains pool member to pool by POOLID and to node by NODEID with inner joins, so a member
        // lacking either row drops out of the result.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_10," INNER JOIN LBPoolMemberDetails PM ON ManagedObject.MOID=PM.PMMOID INNER JOIN LBPoolDetails POOL ON PM.POOLID=POOL.POOLID INNER JOIN LBNodeDetails NODE ON PM.NODEID=NODE.NODEID AND ManagedObject.TYPE='F5 LB Pool Member'");
        ADDNL_JOIN.put(AVAILABILITY_JOIN_11," INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME ");
        // PARENTDEVICENAME is unqualified, so it must name a column that exists in only one of the
        // joined tables, or the database rejects it as ambiguous.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_12," INNER JOIN Services AS tab ON ManagedObject.NAME = PARENTDEVICENAME"
                + " INNER JOIN ServicesDefinition AS sd ON tab.SERVICEDEFINITIONID=sd.SERVICEDEFINITIONID ");
        // The LEFT JOIN finds, per device, service names that occur more than once once
        // lowercased. For example, "Spooler" and "spooler" on one device give dupname "spooler"
        // with a count of 2. For unique names the dnts columns stay null and no row is dropped.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_13," INNER JOIN NTServices AS tab ON tab.deviceMoid=ManagedObject.MOID"
                + " INNER JOIN NTServicesDefinition AS nts ON tab.ntServiceID=nts.ID"
                + " LEFT JOIN (SELECT nt1.devicemoid,LOWER(name) AS dupname FROM ntServicesDefinition nts1 INNER JOIN ntservices nt1 ON nts1.id=nt1.ntserviceid GROUP BY nt1.devicemoid,LOWER(name) HAVING COUNT(*)>1) AS dnts ON dnts.devicemoid = tab.deviceMoid AND LOWER(nts.name)=dnts.dupname");
        // Links processes to their device where DEVICEID equals the device MOID.
        ADDNL_JOIN.put(AVAILABILITY_JOIN_14," INNER JOIN ProcessDetails AS tab ON tab.DEVICEID=ManagedObject.MOID ");
    }

    /**
     * A compile-time constant, so a branch on it in another class is fixed when that class is
     * compiled.
     */
    public static final boolean DEVICE_GROUP_IN_INTERFACE_REPORTS = true;
    /**
     * Data granularity labels as strings. LAST_POLLED_VALUE is stored as the short form "LPV", not
     * its full name.
     */
    public static final String HOURLY = "HOURLY";
    public static final String DAILY = "DAILY";
    public static final String RAW = "RAW";
    public static final String LAST_POLLED_VALUE = "LPV";
    
}
