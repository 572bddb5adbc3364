/*
 * Decides, per request, which menu and header tabs the client hides and which landing links,
 * labels and submenu flags tabs get. The per-request methods all read one requestDataMap:
 * productMeta and userMeta carry Boolean flags plus a permissions map, and reqData carries string
 * flags for the selected central or probe. The hiding methods only add identifiers to a new
 * HashSet, so no rule can bring back a tab that another rule hid. The URL methods fill a HashMap
 * where a later put wins, so step order matters there. Menu getters parse configuration XML on
 * first use and cache a non-null result in fields.
 */
package com.adventnet.me.itom.client;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.me.itom.ndm.conf.openfw.OpenFWUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable instance state is limited to the five cached menu maps below. Every tab decision is
 * recomputed from the requestDataMap argument of each call, so these methods keep no per-request
 * data in fields.
 */
public class OPMClientHandler implements ClientHandlerInterface {
    
    /**
     * Shared helper obtained once per instance. It supplies the APM details, parses the menu XML
     * files and merges parsed maps into one another.
     */
    ClientHandlerUtil clientHandlerUtil = ClientHandlerUtil.getInstance();
    
    /**
     * Filled by getHeaderMap on its first call. It stays null until a parse returns non-null, so a
     * failed parse is tried again on the next call.
     */
    LinkedHashMap<String, LinkedHashMap<String, String>> headerMap = null;
    /**
     * Outer keys are tab identifiers; the third-level getter renames a Virtualization key to
     * Server_Virtualization. LinkedHashMap keeps insertion order, so the order of parsing and
     * merging is the order callers see. getClientDataMap fills it lazily.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> clientDataMap = null;
    /**
     * The second, third and fourth levels follow the same lazy pattern in their own getters. Each
     * field is independent, so loading one level never loads another.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> secondaryLevelClientDataMap = null;
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> thirdLevelClientDataMap = null;
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> fourthLevelClientDataMap = null;

    /**
     * Relative paths are built with File.separator so they match the host platform. Each getter
     * prefixes its path with FileConstants.CONF_ACTUALDIR before parsing.
     */
    final String secondaryLevelMenuLink = "Client" + File.separator + "OPM" + File.separator + "secondaryLevelMenuTab.xml";
    final String thirdLevelMenuLink = "Client" + File.separator + "OPM" + File.separator + "thirdLevelMenuTab.xml";
    final String fourthLevelMenuLink = "Client" + File.separator + "OPM" + File.separator + "fourthLevelMenuTab.xml";
    /**
     * Read by both the second-level and the third-level getter. NmsUtil.isOPMPLUS decides which of
     * the two merges it, so the virtualization menu is loaded at one level only.
     */
    final String virtualLink = "Client" + File.separator + "OPM" + File.separator + "Virtualization.xml" ;

    /**
     * Builds the set of tab identifiers to hide for one request. After reading flags it derives a
     * few combined flags, then runs independent if-blocks that each add identifiers. Because no
     * block removes anything, a tab is hidden when any block names it, and reordering blocks does
     * not change the result. An empty set hides nothing. The result also depends on APM details, a
     * system setting, a server parameter, the OpenFW state and the current time, so two calls with
     * equal maps can differ.
     */
    @Override
    public Set<String> getNotApplicableTabIdentifiers(HashMap requestDataMap) {
        
        // All three maps must be present. The productMeta and userMeta flags below are cast to
        // Boolean and unboxed, so a missing flag throws NullPointerException instead of reading as
        // false.
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap requestMap = (HashMap) requestDataMap.get("reqData");

        //Boolean flags for the selected EE Central/Probe
        boolean isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
        // reqData values are strings. Boolean.parseBoolean is true only for "true" in any letter
        // case, so an absent key, null or any other text reads as false.
        boolean isAllCollSelected =  Boolean.parseBoolean((String) requestMap.get("isAllCollSelected"));
        boolean isEEProbeSelected = Boolean.parseBoolean((String) requestMap.get("isEEProbeSelected"));
        boolean isProbeSelected = Boolean.parseBoolean((String) requestMap.get("isProbeSelected"));

        boolean isOPMPlus = (Boolean) productMeta.get("isOPMPlus");
        boolean isProbe = (Boolean) productMeta.get("isProbe");
        boolean isOPMEEScalabilityMode = (Boolean) productMeta.get("isOPMEEScalabilityMode");
        boolean isOPMEELiteMode = (Boolean) productMeta.get("isOPMEELiteMode");
        boolean isRMMEdition = (Boolean) productMeta.get("isRMMEdition");
        boolean isOPMLiteEdition = (Boolean) productMeta.get("isOPMLiteEdition");
        boolean isMSPEdition = (Boolean) productMeta.get("isMSPEdition");
        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
        boolean isValidEEInstallation = (Boolean) productMeta.get("isValidEEInstallation");
        boolean isOPM = (Boolean) productMeta.get("isOPM");
        boolean isFreeEdition = (Boolean) productMeta.get("isFreeEdition");
        boolean isOPMStandardEdition = (Boolean) productMeta.get("isOPMStandardEdition");
        boolean isWindows = (Boolean) productMeta.get("isWindows");
        boolean isMSPProbe = (Boolean) productMeta.get("isMSPProbe");
        boolean isOPMCentral = (Boolean) productMeta.get("isOPMCentral");
        boolean isNBAAddOn = (Boolean) productMeta.get("isNBAAddOn");
        boolean isNDRAddOn = (Boolean) productMeta.get("isNDRAddOn");
        boolean isOpmFWAStand = (Boolean) productMeta.get("isOpmFWAStand");
        boolean isQueryReportEnabled = (Boolean) productMeta.get("isQueryReportEnabled");
        boolean isRMMCentral = (Boolean) productMeta.get("isRMMCentral");
        boolean showFWACompliance = (Boolean) productMeta.get("showFWACompliance");
        boolean isURLMonitoringRestricted = (Boolean) productMeta.get("isURLMonitoringRestricted");
        boolean SHOW_WANIP_TAB = (Boolean) productMeta.get("SHOW_WANIP_TAB");
        boolean isJointBV = (Boolean) productMeta.get("isJointBV");
        boolean isARM = (Boolean) productMeta.get("isARM");
        boolean isKingbaseDB = (Boolean) productMeta.get("isKingbaseDB");

        boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");
        boolean isNFAEnabled = (Boolean) userMeta.get("isNFAEnabled");
        boolean isNFAPlug = (Boolean) userMeta.get("isNFAPlug");
        boolean isNCMPlug = (Boolean) userMeta.get("isNCMPlug");
        boolean isFWAEnabled = (Boolean) userMeta.get("isFWAEnabled");
        boolean isFWAPlug = (Boolean) userMeta.get("isFWAPlug");
        boolean isEvalUser = (Boolean) userMeta.get("isEvalUser");
        boolean isOPUPlug = (Boolean) userMeta.get("isOPUPlug");
        boolean isOPUEnabled = (Boolean) userMeta.get("isOPUEnabled");
        boolean isCustomer = (Boolean) userMeta.get("isCustomer");
        boolean isDPIEnabled = (Boolean) userMeta.get("isDPIEnabled");
        boolean isDPIPlug = (Boolean) userMeta.get("isDPIPlug");
        boolean isStoragePlug = (Boolean) userMeta.get("isStoragePlug");
        boolean isAuthorized = (Boolean) userMeta.get("isAuthorized");
        boolean showOnlyNcmSecurityReports = (Boolean) userMeta.get("showOnlyNcmSecurityReports");
        boolean isAPMPlug = (Boolean) userMeta.get("isAPMPlug");
        boolean isOperator = (Boolean) userMeta.get("isOperator");
        boolean isAdministrator = (Boolean) userMeta.get("isAdministrator");
        boolean isCustomerUserType = (Boolean) userMeta.get("isCustomerUserType");
        boolean isOPUPlugAloneActive = (Boolean) userMeta.get("isOPUPlugAloneActive");
        boolean isDevGroupScopedUser = (Boolean) userMeta.get("isDevGroupScopedUser");
        boolean showOrgMap = (Boolean) userMeta.get("showOrgMap");
        boolean isAllModulesEnabled = (Boolean) userMeta.get("isAllModulesEnabled");
        boolean viewEEProbe = (Boolean) userMeta.get("viewEEProbe");
        boolean showMSPAllocation = (Boolean) userMeta.get("showMSPAllocation");
        boolean showCredentials = (Boolean) userMeta.get("showCredentials");
        boolean isDiscoveryPlugActive = (Boolean) userMeta.get("isDiscoveryPlugActive");
        boolean viewEECentral = (Boolean) userMeta.get("viewEECentral");
        boolean viewTrap = (Boolean) userMeta.get("viewTrap");
        boolean viewAlarmEscalation = (Boolean) userMeta.get("viewAlarmEscalation");
        boolean showConfig = (Boolean) userMeta.get("showConfig");
        boolean showWorkflow = (Boolean) userMeta.get("showWorkflow");
        boolean alarmProfileAllowed = (Boolean) userMeta.get("alarmProfileAllowed");
        boolean isOPMAddOnModeEnabled = (Boolean) userMeta.get("isOPMAddOnModeEnabled");
        boolean hideDownTimeSchedule = (Boolean) userMeta.get("hideDownTimeSchedule");
        boolean isOPMAdminAllDevices = (Boolean) userMeta.get("isOPMAdminAllDevices");
        boolean isOPMAllDevicesUser = (Boolean) userMeta.get("isOPMAllDevicesUser");
        HashMap permissions = (HashMap)userMeta.get("permissions");
        // Permissions use getOrDefault with false, so a permission missing from the map counts as
        // not granted, unlike the userMeta flags above. A value that is present must still be a
        // Boolean for the cast to succeed.
        boolean adminAccess = (Boolean)permissions.getOrDefault("adminAccess", false);
        boolean monitoringRead = (Boolean)permissions.getOrDefault("monitoringRead", false);
        boolean intfGroupRestricted = (Boolean)permissions.getOrDefault("intfGroupRestricted", false);
        boolean dashboardRead = (Boolean)permissions.getOrDefault("dashboardRead", false);
        boolean ipamWrite = (Boolean)permissions.getOrDefault("ipamWrite", false);
        boolean spmWrite = (Boolean)permissions.getOrDefault("spmWrite", false);
        boolean devGroupRestricted = (Boolean)permissions.getOrDefault("devGroupRestricted", false);
        boolean discoveryWrite = (Boolean)permissions.getOrDefault("discoveryWrite", false);
        boolean ncmRestricted = (Boolean)permissions.getOrDefault("ncmRestricted", false);
        boolean bvRestricted = (Boolean)permissions.getOrDefault("bvRestricted", false);
        boolean devGrouporBVRestricted = (Boolean)permissions.getOrDefault("devGrouporBVRestricted", false);
        boolean opuRestricted = (Boolean)permissions.getOrDefault("opuRestricted", false);
        boolean reportsRead = (Boolean)permissions.getOrDefault("reportsRead", false);
        boolean generalSettingsWrite = (Boolean)permissions.getOrDefault("generalSettingsWrite", false);
        boolean discoveryRead = (Boolean)permissions.getOrDefault("discoveryRead", false);
        boolean notificationProfileWrite = (Boolean)permissions.getOrDefault("notificationProfileWrite", false);
        boolean deviceAndInterfaceGroupsRead = (Boolean)permissions.getOrDefault("deviceAndInterfaceGroupsRead", false);
        boolean configurationRead = (Boolean)permissions.getOrDefault("configurationRead", false);
        boolean notificationProfileRead = (Boolean)permissions.getOrDefault("notificationProfileRead", false);
        boolean monitoringWrite = (Boolean)permissions.getOrDefault("monitoringWrite", false);
        boolean configurationWrite = (Boolean)permissions.getOrDefault("configurationWrite", false);
        boolean alarmsRead = (Boolean)permissions.getOrDefault("alarmsRead", false);
        boolean operatorAccess = (Boolean)permissions.getOrDefault("operatorAccess", false);
        boolean fwaSettingsRead = (Boolean)permissions.getOrDefault("fwaSettingsRead", false);
        boolean ruleManagementRead = (Boolean)permissions.getOrDefault("ruleManagementRead", false);
        boolean fwaComplianceRead = (Boolean)permissions.getOrDefault("fwaComplianceRead", false);
        boolean userMgmtRead = (Boolean)permissions.getOrDefault("userMgmtRead", false);
        boolean downtimeScheduleRead = (Boolean)permissions.getOrDefault("downtimeScheduleRead", false);
        boolean attacksRead = (Boolean)permissions.getOrDefault("attacksRead", false);

        //Derived Booleans
        boolean isOPMAloneActive = isOPM && isOPMPlug;
        // showAPM is derived once and reused in the checks below, so changing it moves
        // Inventory_Application, Virtualization_Containers, Reports_APM and
        // Settings_DiscoveryApmSettings together. isOPMAloneActive above needs both the OPM
        // product and the OPM plug; showCustomServer, Monitoring_IPSLA and Monitoring_WANVoIP
        // depend on it.
        boolean showAPM = isOPMPlug && isAPMPlug && !isMSPCentral && !isMSPProbe && !isOPMLiteEdition && !isARM && !isKingbaseDB;

        //APM Settings
        HashMap<String, String> apmDetails = clientHandlerUtil.getAPMDetails(requestDataMap);
        // getAPMDetails returns its values as strings. Each flag parses like the reqData ones, so
        // a key absent from the APM map reads as false.
        boolean isAPMProfInProbe = Boolean.parseBoolean(apmDetails.get("isAPMProfInProbe"));
        boolean apmInstalled = Boolean.parseBoolean(apmDetails.get("apmInstalled"));
        boolean isAPMFullAdmin = Boolean.parseBoolean(apmDetails.get("isAPMFullAdmin"));
        boolean isAPMOperator = Boolean.parseBoolean(apmDetails.get("isAPMOperator"));
        boolean isAPMCentralEdition = Boolean.parseBoolean(apmDetails.get("isAPMCentralEdition"));
        boolean isAPMAdmin = Boolean.parseBoolean(apmDetails.get("isAPMAdmin"));

        //Rack Floor
        String rackFloorEnabled = (String) OpManagerServerUtil.systemSettingsProps.get("rackFloorEnabled");
        // "true".equals accepts null and is case-sensitive. Only the exact lowercase "true"
        // enables the floor and rack maps, so "TRUE" disables them here even though parseBoolean
        // would accept it.
        boolean isRackFloorEnabled = "true".equals(rackFloorEnabled);

        //Derived boolean reports page
        boolean eeHideReport = isOPMEELiteMode && isCentralServer;
        // Every term must hold. The last two terms drop the query report in EE lite mode with the
        // central selected, and when APM is installed but the user is not an APM full admin. The
        // result is checked together with isQueryReportEnabled for Reports_OpManagerQueryreport.
        boolean showQueryReport = adminAccess && isOPMAllDevicesUser && !isOPMStandardEdition && !isOPMLiteEdition && !isFreeEdition && isAllModulesEnabled &&
                !opuRestricted && !ncmRestricted && !isCustomerUserType && !(isOPMEELiteMode && isEECentralSelected) && !(apmInstalled && !isAPMFullAdmin);

        //Derived custom device Boolean
        boolean enableCustomServer = NmsUtil.getParameter("ADD_CUSTOM_SERVER") != null && Boolean.parseBoolean(NmsUtil.getParameter("ADD_CUSTOM_SERVER"));
        // Queried on every call. Together with the ADD_CUSTOM_SERVER parameter it decides whether
        // showCustomServer can be true at all.
        boolean isOpenFWEnabled = OpenFWUtil.getInstance().isOpenFWEnabled();
        // This needs either the ADD_CUSTOM_SERVER parameter or OpenFW enabled, plus
        // isOPMAloneActive, discoveryWrite, not Lite and not a central server. Otherwise the check below
        // hides Settings_DiscoveryAddDeviceByType. An unset parameter counts as false.
        boolean showCustomServer = ((enableCustomServer || (isOpenFWEnabled)) && isOPMAloneActive && discoveryWrite && !isOPMLiteEdition && !isCentralServer);

        //Derived QCW Flag
        boolean showQCW = isMSPCentral ? notificationProfileRead : notificationProfileRead || (!isEECentralSelected && discoveryRead) || monitoringWrite || configurationWrite;

        //OPM Derived Variables
        boolean opm_hideNTemplateLink = !isOperator && (isMSPCentral || !notificationProfileWrite || isCentralServer || isCustomer || (!isOPMPlug && !isNFAPlug && !isFWAPlug)
                || (isOPM && isOperator && !isNFAPlug && !isFWAPlug));
        // For an OPM operator, this is true only when the user covers all devices and also has an
        // NFA, FWA or NCM plug or an interface-group restriction. For everyone else it equals
        // isOPMAllDevicesUser. It is read only by the Settings_Agent check.
        boolean opm_showSettings = (isOPM && isOperator) ? ( (isOPMAllDevicesUser) ? (isNFAPlug || isFWAPlug || isNCMPlug) || intfGroupRestricted : false) : (isOPMAllDevicesUser);
        // True only for an administrator with the NFA or DPI plug outside MSP edition.
        // handleURLConfiguration computes the same expression to set the Settings_Agent link, so
        // both copies must change together for the tab and its link to agree.
        boolean nfaShowAgent = isAdministrator && (isNFAPlug || isDPIPlug) && !isMSPEdition;

        // A HashSet, so an identifier added by several blocks appears once; Dashboard_IPAM, for
        // example, has four possible adds. The caller gets no defined iteration order.
        Set<String> notApplicableTabIdentifierSet = new HashSet<>();
        
        // OPU-only mode drops the dashboards and most settings of the other modules wholesale. The
        // two report conditions below are exact complements, so exactly one report family remains.
        // With the EE central selected on an OPM central, the IPAM, SPM, OPUSCH and OPUAudit
        // reports go and the others stay. In every other case it is the reverse.
        if (isOPUPlugAloneActive) {
            // In OPU-only mode every module dashboard and Probe_Details go. Dashboard_IPAM,
            // Dashboard_SPM and Dashboard_ROGUE are deliberately absent from this list.
            notApplicableTabIdentifierSet.add("Dashboard_Overview");
            notApplicableTabIdentifierSet.add("Dashboard_Network");
            notApplicableTabIdentifierSet.add("Dashboard_Server");
            notApplicableTabIdentifierSet.add("Dashboard_Virtualization");
            notApplicableTabIdentifierSet.add("Dashboard_Storage");
            notApplicableTabIdentifierSet.add("Dashboard_NFA");
            notApplicableTabIdentifierSet.add("Dashboard_NCM");
            notApplicableTabIdentifierSet.add("Dashboard_FWA");
            notApplicableTabIdentifierSet.add("Dashboard_OpUtils");
            notApplicableTabIdentifierSet.add("Dashboard_DPI");
            notApplicableTabIdentifierSet.add("Dashboard_Zia");
            notApplicableTabIdentifierSet.add("Probe_Details");
            notApplicableTabIdentifierSet.add("Settings_Discovery");
            notApplicableTabIdentifierSet.add("Settings_Configuration");
            notApplicableTabIdentifierSet.add("Settings_Monitoring");
            notApplicableTabIdentifierSet.add("Settings_Notifications");
            notApplicableTabIdentifierSet.add("Settings_NFA");
            notApplicableTabIdentifierSet.add("Settings_NCM");
            notApplicableTabIdentifierSet.add("Settings_FWA");
            notApplicableTabIdentifierSet.add("Settings_Agent");
            notApplicableTabIdentifierSet.add("Settings_DPI");
            // In OPU-only mode Settings_Basic stays for a user who holds generalSettingsWrite or
            // userMgmtRead. Outside this mode only the isAuthorized check decides it.
            if (!generalSettingsWrite && !userMgmtRead) {
                notApplicableTabIdentifierSet.add("Settings_Basic");
            }
            // OPU-only mode keeps Settings_OpUtils for administrators off a central server.
            // Outside this mode the OPU plug and isAuthorized decide instead. In OPU-only mode
            // handleURLConfiguration points this tab at the rogue settings page.
            if (!isAdministrator || isCentralServer) {
                notApplicableTabIdentifierSet.add("Settings_OpUtils");
            }
            // Differs from the non-OPU rule for Settings_Tools only in its last term. Here an MSP
            // central hides the tab; in the other mode an RMM edition does.
            if (!isAuthorized || isCentralServer || isOPMStandardEdition || isOPMLiteEdition || isMSPCentral) {
                notApplicableTabIdentifierSet.add("Settings_Tools");
            }
            if (isEECentralSelected && isOPMCentral) {
                notApplicableTabIdentifierSet.add("Reports_IPAM");
                notApplicableTabIdentifierSet.add("Reports_SPM");
                notApplicableTabIdentifierSet.add("Reports_OPUSCH");
                notApplicableTabIdentifierSet.add("Reports_OPUAudit");
            }
            if (!isEECentralSelected || !isOPMCentral) {
                notApplicableTabIdentifierSet.add("Reports_OpManager");
                notApplicableTabIdentifierSet.add("Reports_APM");
                notApplicableTabIdentifierSet.add("Reports_NFA");
                notApplicableTabIdentifierSet.add("Reports_NCM");
                notApplicableTabIdentifierSet.add("Reports_FWA");
                notApplicableTabIdentifierSet.add("Reports_OpUtils");
                notApplicableTabIdentifierSet.add("Reports_DPI");
                notApplicableTabIdentifierSet.add("Reports_Audit");
                notApplicableTabIdentifierSet.add("Reports_Settings");
            }
            if (isCentralServer) {
                notApplicableTabIdentifierSet.add("Settings_IPAM");
                notApplicableTabIdentifierSet.add("Settings_SPM");
            }
        }
        
        // Outside OPU-only mode, the IPAM, SPM, OPUSCH and OPUAudit tabs are always hidden,
        // whatever the permissions. They can appear only in OPU-only mode, where the block above still hides
        // the IPAM and SPM settings on a central server.
        if (!isOPUPlugAloneActive) {
            if (!isAuthorized) {
                notApplicableTabIdentifierSet.add("Settings_Basic");
            }
            // Example: viewEEProbe true and showMSPAllocation false keep Probe_Details, and
            // changing either one hides it. In OPU-only mode the tab is already hidden
            // unconditionally.
            if (!viewEEProbe || showMSPAllocation) {
                notApplicableTabIdentifierSet.add("Probe_Details");
            }
            if (!isOPUPlug || !isAuthorized || isCentralServer) {
                notApplicableTabIdentifierSet.add("Settings_OpUtils");
            }
            // Outside OPU-only mode Settings_Tools also drops in RMM edition.
            // handleURLConfiguration gives the tab its ping page only when toolsetWrite is held.
            if (!isAuthorized || isCentralServer || isOPMStandardEdition || isOPMLiteEdition || isRMMEdition) {
                notApplicableTabIdentifierSet.add("Settings_Tools");
            }
            notApplicableTabIdentifierSet.add("Settings_IPAM");
            notApplicableTabIdentifierSet.add("Settings_SPM");
            notApplicableTabIdentifierSet.add("Reports_IPAM");
            notApplicableTabIdentifierSet.add("Reports_SPM");
            notApplicableTabIdentifierSet.add("Reports_OPUSCH");
            notApplicableTabIdentifierSet.add("Reports_OPUAudit");
        }
        
        // Dashboard_IPAM, Dashboard_SPM and Dashboard_ROGUE survive only in OPU-only mode on a
        // non-central server. Even then, the group-restriction and EE central blocks below can
        // still add them.
        if (isCentralServer || !isOPUPlugAloneActive) {
            notApplicableTabIdentifierSet.add("Dashboard_IPAM");
            notApplicableTabIdentifierSet.add("Dashboard_SPM");
            notApplicableTabIdentifierSet.add("Dashboard_ROGUE");
        }
        
        // Example: isOPMPlug, isOPMEEScalabilityMode and isEECentralSelected all true hide
        // Dashboard_OverviewEnterprise and Dashboard_OverviewLive. The Dashboard_OverviewEE check
        // lets that tab stay, so the EE overview takes their place.
        if (!isOPMPlug || (isOPMEEScalabilityMode && isEECentralSelected)) {
            notApplicableTabIdentifierSet.add("Dashboard_OverviewEnterprise");
        }
        
        // Dashboard_OverviewLive has two hide cases beyond those of Dashboard_OverviewEnterprise:
        // an MSP central, and EE lite mode while no EE probe is selected.
        if (!isOPMPlug || isMSPCentral || (isOPMEEScalabilityMode && isEECentralSelected) || (isOPMEELiteMode && !isEEProbeSelected)) {
            notApplicableTabIdentifierSet.add("Dashboard_OverviewLive");
        }
        
        // Without the OPM plug, the OPM overview sub-tabs and the configuration, monitoring and
        // discovery settings listed here go. This block hides Dashboard_Overview only when
        // isOPMAddOnModeEnabled is also set.
        if (!isOPMPlug) {
            notApplicableTabIdentifierSet.add("Dashboard_OverviewMSP");
            notApplicableTabIdentifierSet.add("Dashboard_OverviewSystemPerformance");
            notApplicableTabIdentifierSet.add("Settings_ConfigurationElementsGroupIndex");
            notApplicableTabIdentifierSet.add("Settings_ConfigurationCategories");
            notApplicableTabIdentifierSet.add("Settings_ConfigurationAdditionalFields");
            notApplicableTabIdentifierSet.add("Settings_MonitoringPerformance");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddDevice");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryProfile");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryTestCredentials");
            if (isOPMAddOnModeEnabled) {
                notApplicableTabIdentifierSet.add("Dashboard_Overview");
            }
        }
        
        // Exact complement of the EE term used for the two overview tabs above.
        // Dashboard_OverviewEE stays only in EE scalability mode with the EE central selected.
        if (!isOPMEEScalabilityMode || !isEECentralSelected) {
            notApplicableTabIdentifierSet.add("Dashboard_OverviewEE");
        }
        
        // A later check hides the same six maps for any user on an MSP central or probe. For this
        // customer case, hiding Settings_Notifications is therefore the effect that matters.
        if (isMSPCentral && isCustomerUserType) {
            notApplicableTabIdentifierSet.add("Maps_BView");
            notApplicableTabIdentifierSet.add("Maps_GoogleMap");
            notApplicableTabIdentifierSet.add("Maps_FloorMap");
            notApplicableTabIdentifierSet.add("Maps_RackMap");
            notApplicableTabIdentifierSet.add("Maps_LayerMap");
            notApplicableTabIdentifierSet.add("Maps_NetworkMap");
            notApplicableTabIdentifierSet.add("Settings_Notifications");
        }
        
        // Together with the plug check above and the EE check below, Dashboard_OverviewMSP stays
        // only on an MSP central with the OPM plug, outside EE scalability mode with the central
        // selected.
        if (!isMSPCentral) {
            notApplicableTabIdentifierSet.add("Dashboard_OverviewMSP");
        }
        
        // With the EE central selected in scalability mode, the per-device inventory, server,
        // virtualization and storage lists go. In the same mode getLocalStorageValues sends the
        // matching header tabs to EE summary dashboards. getNotApplicableHeaderTab hides those
        // headers when dashboardRead is also missing.
        if (isOPMEEScalabilityMode && isEECentralSelected) {
            notApplicableTabIdentifierSet.add("Dashboard_OverviewMSP");
            notApplicableTabIdentifierSet.add("Virtualization_All");
            notApplicableTabIdentifierSet.add("Virtualization_VMware");
            notApplicableTabIdentifierSet.add("Virtualization_HyperV");
            notApplicableTabIdentifierSet.add("Virtualization_Nutanix");
            notApplicableTabIdentifierSet.add("Virtualization_Proxmox");
            notApplicableTabIdentifierSet.add("Virtualization_Xen");
            notApplicableTabIdentifierSet.add("Virtualization_Containers");
            notApplicableTabIdentifierSet.add("Inventory_Devices");
            notApplicableTabIdentifierSet.add("Inventory_Application");
            notApplicableTabIdentifierSet.add("Inventory_Interfaces");
            notApplicableTabIdentifierSet.add("Inventory_Subnets");
            notApplicableTabIdentifierSet.add("Inventory_BV");
            notApplicableTabIdentifierSet.add("Inventory_Group");
            notApplicableTabIdentifierSet.add("Inventory_AddDevice");
            notApplicableTabIdentifierSet.add("Server_All");
            notApplicableTabIdentifierSet.add("Server_PhysicalServers");
            notApplicableTabIdentifierSet.add("Server_Virtualization");
            notApplicableTabIdentifierSet.add("Server_Windows");
            notApplicableTabIdentifierSet.add("Server_Linux");
            notApplicableTabIdentifierSet.add("Server_DomainController");
            notApplicableTabIdentifierSet.add("Server_Exchange");
            notApplicableTabIdentifierSet.add("Server_MSSQL");
            notApplicableTabIdentifierSet.add("Server_Agent");
            notApplicableTabIdentifierSet.add("Server_IPMI");
            notApplicableTabIdentifierSet.add("Server_OS");
            notApplicableTabIdentifierSet.add("Server_Applications");
            notApplicableTabIdentifierSet.add("Storage_RAID");
            notApplicableTabIdentifierSet.add("Storage_FCSWITCH");
            notApplicableTabIdentifierSet.add("Storage_TAPE");
        }

        // Dashboard_ServerAPM needs the APM plug and authorization. It is dropped for customers,
        // when an EE probe is selected, and when isKingbaseDB is set.
        if(!isAPMPlug || !isAuthorized || isCustomer || isEEProbeSelected || isKingbaseDB) {
            notApplicableTabIdentifierSet.add("Dashboard_ServerAPM");
        }

        // When isWindows is false, Dashboard_VirtualizationHyperV, Virtualization_HyperV, the two
        // Server_Applications sub-tabs named here and the event-log sub-monitor all go.
        if (!isWindows) {
            notApplicableTabIdentifierSet.add("Dashboard_VirtualizationHyperV");
            notApplicableTabIdentifierSet.add("Virtualization_HyperV");
            notApplicableTabIdentifierSet.add("Server_ApplicationsExchange");
            notApplicableTabIdentifierSet.add("Server_ApplicationsMSSQL");
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsEventLogs");
        }

        // Either group restriction drops the module dashboards and Dashboard_NOC. Dashboard_Custom
        // and Overview sub-tabs such as Dashboard_OverviewLive are not named here, so other rules
        // decide them.
        if(intfGroupRestricted || devGroupRestricted) {
            notApplicableTabIdentifierSet.add("Dashboard_IPAM");
            notApplicableTabIdentifierSet.add("Dashboard_SPM");
            notApplicableTabIdentifierSet.add("Dashboard_ROGUE");
            notApplicableTabIdentifierSet.add("Dashboard_Overview");
            notApplicableTabIdentifierSet.add("Dashboard_Network");
            notApplicableTabIdentifierSet.add("Dashboard_Server");
            notApplicableTabIdentifierSet.add("Dashboard_Virtualization");
            notApplicableTabIdentifierSet.add("Dashboard_Storage");
            notApplicableTabIdentifierSet.add("Dashboard_NFA");
            notApplicableTabIdentifierSet.add("Dashboard_NCM");
            notApplicableTabIdentifierSet.add("Dashboard_FWA");
            notApplicableTabIdentifierSet.add("Dashboard_OpUtils");
            notApplicableTabIdentifierSet.add("Dashboard_DPI");
            notApplicableTabIdentifierSet.add("Dashboard_Zia");
            notApplicableTabIdentifierSet.add("Dashboard_NOC");
        }
        
        // Selecting the EE central on an OPM central removes the IPAM, SPM and rogue dashboards
        // under both identifier forms, including Dashboard_OpUtilsIPAM, Dashboard_OpUtilsSPM and
        // Dashboard_OpUtilsROGUE.
        if (isEECentralSelected && isOPMCentral) {
            notApplicableTabIdentifierSet.add("Dashboard_IPAM");
            notApplicableTabIdentifierSet.add("Dashboard_SPM");
            notApplicableTabIdentifierSet.add("Dashboard_ROGUE");
            notApplicableTabIdentifierSet.add("Dashboard_OpUtilsIPAM");
            notApplicableTabIdentifierSet.add("Dashboard_OpUtilsSPM");
            notApplicableTabIdentifierSet.add("Dashboard_OpUtilsROGUE");
        }
                
        // The only check that hides Dashboard_Custom. It needs the OPM plug in EE scalability mode
        // with the EE central selected, outside OPU-only mode. Dashboard_Overview is not in its
        // list.
        if (!isOPUPlugAloneActive && isOPMPlug && isOPMEEScalabilityMode && isEECentralSelected) {
            notApplicableTabIdentifierSet.add("Dashboard_IPAM");
            notApplicableTabIdentifierSet.add("Dashboard_SPM");
            notApplicableTabIdentifierSet.add("Dashboard_ROGUE");
            notApplicableTabIdentifierSet.add("Dashboard_Network");
            notApplicableTabIdentifierSet.add("Dashboard_Server");
            notApplicableTabIdentifierSet.add("Dashboard_Virtualization");
            notApplicableTabIdentifierSet.add("Dashboard_Storage");
            notApplicableTabIdentifierSet.add("Dashboard_NFA");
            notApplicableTabIdentifierSet.add("Dashboard_NCM");
            notApplicableTabIdentifierSet.add("Dashboard_FWA");
            notApplicableTabIdentifierSet.add("Dashboard_OpUtils");
            notApplicableTabIdentifierSet.add("Dashboard_DPI");
            notApplicableTabIdentifierSet.add("Dashboard_Zia");
            notApplicableTabIdentifierSet.add("Dashboard_Custom");
            notApplicableTabIdentifierSet.add("Dashboard_NOC");
        }

        // Without the OPM plug, or in EE lite mode with no EE probe selected, the network, server
        // and virtualization dashboards go. The edition rules for all other cases follow.
        if (!isOPMPlug || (isOPMEELiteMode && !isEEProbeSelected)) {
            notApplicableTabIdentifierSet.add("Dashboard_Network");
            notApplicableTabIdentifierSet.add("Dashboard_Server");
            notApplicableTabIdentifierSet.add("Dashboard_Virtualization");
        }

        // This is the negation of the second half of the check above, with the OPM plug active. Lite drops all
        // three dashboards, while Standard (when not Lite) drops only virtualization.
        if (isOPMPlug && !(isOPMEELiteMode && !isEEProbeSelected)) {
            if (isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Dashboard_Network");
                notApplicableTabIdentifierSet.add("Dashboard_Server");
                notApplicableTabIdentifierSet.add("Dashboard_Virtualization");
            }
            if (!isOPMLiteEdition && isOPMStandardEdition) {
                notApplicableTabIdentifierSet.add("Dashboard_Virtualization");
            }
        }

        // The storage dashboard needs the storage plug, is never shown in Lite, and follows the
        // same EE lite rule as the dashboards above.
        if (!isStoragePlug || isOPMLiteEdition  || (isOPMEELiteMode && !isEEProbeSelected)) {
            notApplicableTabIdentifierSet.add("Dashboard_Storage");
        }

        // Without the NFA plug its dashboard and settings go. Monitoring_NFA is decided separately
        // by isNFAEnabled, and it checks this plug only when isOPMPlus is true.
        if (!isNFAPlug) {
            notApplicableTabIdentifierSet.add("Dashboard_NFA");
            notApplicableTabIdentifierSet.add("Settings_NFA");            
        }

        if (!isDPIPlug) {
            notApplicableTabIdentifierSet.add("Settings_DPI");
        }

        // The NCM dashboard also follows the EE lite rule: with no EE probe selected in that mode
        // it is hidden even when the NCM plug is active.
        if (!isNCMPlug || (isOPMEELiteMode && !isEEProbeSelected)) {
            notApplicableTabIdentifierSet.add("Dashboard_NCM");
        }

        // Without the FWA plug its dashboard and settings go. Monitoring_FWA checks the plug only
        // for evaluation users or when isOPMPlus is true.
        if (!isFWAPlug) {
            notApplicableTabIdentifierSet.add("Dashboard_FWA");
            notApplicableTabIdentifierSet.add("Settings_FWA");
        }

        // Dashboard_OpUtils needs the OPU plug and no MSP central. When the OPU plug is active off
        // a central server, appendAdditionalClientData renames this tab and handleURLConfiguration
        // gives it the IPAM dashboard link.
        if (!isOPUPlug || isMSPCentral) {
            notApplicableTabIdentifierSet.add("Dashboard_OpUtils");
        }

        // On a central server, or with DPI disabled or unplugged, the DPI dashboard, reports and
        // settings go together.
        if (isCentralServer || !isDPIEnabled || !isDPIPlug) {
            notApplicableTabIdentifierSet.add("Dashboard_DPI");
            notApplicableTabIdentifierSet.add("Reports_DPI");
            notApplicableTabIdentifierSet.add("Settings_DPI");
        }

        // Same condition as the one that hides Alarms_Anomalies near the end of this method, so
        // the two tabs are shown or hidden together.
        if (!isOPMPlug || isOPMLiteEdition || isOPMStandardEdition || (isCentralServer && isOPMEELiteMode)) {
            notApplicableTabIdentifierSet.add("Dashboard_Zia");
        }

        if(isOPMStandardEdition) {
            notApplicableTabIdentifierSet.add("Dashboard_NOC");
        }

        // Both tabs follow showAPM. An APM profile on a probe (isAPMProfInProbe) hides them even
        // when showAPM is true.
        if (!showAPM || isAPMProfInProbe) {
            notApplicableTabIdentifierSet.add("Inventory_Application");
            notApplicableTabIdentifierSet.add("Virtualization_Containers");
        }

        if (isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Inventory_Interfaces");
        }

        // Inventory_Subnets and Inventory_Group need the OPM plug and no MSP central, and Subnets
        // also drops in Lite. Inventory_BV additionally drops for an interface-group restriction
        // or a device-group scoped user.
        if (!isOPMPlug || isOPMLiteEdition || isMSPCentral) {
            notApplicableTabIdentifierSet.add("Inventory_Subnets");
        }

        if (!isOPMPlug || isMSPCentral || intfGroupRestricted || isDevGroupScopedUser) {
            notApplicableTabIdentifierSet.add("Inventory_BV");
        }

        if (!isOPMPlug || isMSPCentral) {
            notApplicableTabIdentifierSet.add("Inventory_Group");
        }

        // Inventory_LiteDevices is hidden only in RMM edition. No other rule here names it.
        if (isRMMEdition) {
            notApplicableTabIdentifierSet.add("Inventory_LiteDevices");
        }

        // Adding devices needs discoveryWrite and no central or MSP central server. This matches
        // the central-server discovery block further down, which strips the add-device discovery
        // tabs.
        if (!discoveryWrite || isCentralServer || isMSPCentral) {
            notApplicableTabIdentifierSet.add("Inventory_AddDevice");
        }

        // Monitoring_All stays only with the OPM plug and outside EE scalability mode with the
        // central selected. When isOPMPlus is true, appendAdditionalClientData gives it the
        // devices label.
        if (!isOPMPlug || (isOPMPlus && !isOPMPlug) || (isOPMEEScalabilityMode && isEECentralSelected)) {
            notApplicableTabIdentifierSet.add("Monitoring_All");
        }

        // The per-type monitoring lists need the OPM plug. Unlike Monitoring_All, they also
        // disappear whenever isOPMPlus is true.
        if (!isOPMPlug || isOPMPlus || (isOPMEEScalabilityMode && isEECentralSelected)) {
            notApplicableTabIdentifierSet.add("Monitoring_Routers");
            notApplicableTabIdentifierSet.add("Monitoring_Switches");
            notApplicableTabIdentifierSet.add("Monitoring_Printers");
            notApplicableTabIdentifierSet.add("Monitoring_Firewalls");
            notApplicableTabIdentifierSet.add("Monitoring_Wireless");
        }

        // Monitoring_WanLinks needs SHOW_WANIP_TAB and goes when isOPMPlus is true or in EE
        // scalability mode with the central selected. It does not look at the OPM plug.
        if (isOPMPlus || (isOPMEEScalabilityMode && isEECentralSelected) || !(SHOW_WANIP_TAB)) {
            notApplicableTabIdentifierSet.add("Monitoring_WanLinks");
        }

        // Monitoring_NFA needs isNFAEnabled. When isOPMPlus is true it also needs the NFA plug;
        // otherwise the plug is not checked here. RMM, Lite, and EE scalability mode with the
        // central selected all drop it.
        if (!isNFAEnabled || (!isNFAPlug && isOPMPlus) || (isOPMEEScalabilityMode && isEECentralSelected) || isRMMEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_NFA");
        }

        // On a central server or MSP central, Monitoring_NCM also needs a valid EE installation.
        // Without the NCM plug, or in Lite, it goes everywhere.
        if (!isNCMPlug || (!isValidEEInstallation && (isCentralServer || isMSPCentral)) || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_NCM");
        }

        // Monitoring_FWA needs isFWAEnabled outside MSP, RMM and Lite. For an evaluation user, or
        // when isOPMPlus is true, the FWA plug is also required.
        if (!isFWAEnabled || isMSPEdition || isRMMEdition || isOPMLiteEdition || (!isFWAPlug && (isEvalUser || isOPMPlus)) || (isOPMEEScalabilityMode && isEECentralSelected)) {
            notApplicableTabIdentifierSet.add("Monitoring_FWA");
        }

        // The edition test in the first group matters only without the OPU plug. Example: free
        // edition, OPU plug active, isOPUEnabled true and not Lite make the first group false, so
        // Monitoring_OpUtils stays.
        if(((!isOPM || isFreeEdition || isMSPEdition || isOPMPlus) && !isOPUPlug) || !isOPUEnabled || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_OpUtils");
        }

        // Besides isOPMAloneActive, IPSLA needs monitoringRead. It is dropped when isOPMPlus is
        // true, in Lite, and for customers.
        if ((isOPMPlus || (!isOPMPlug && !isNFAPlug)) || isCustomer || isOPMLiteEdition || !monitoringRead || !isOPMAloneActive) {
            notApplicableTabIdentifierSet.add("Monitoring_IPSLA");
        }

        // Monitoring_WAN exists only when isOPMPlus is true outside Lite.
        // isSecondLevelTabApplicable also drops it when it has no third-level entries.
        if (!isOPMPlus || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_WAN");
        }

        if ((!isOPMPlug && !isNFAPlug) || isCustomer || !monitoringRead || !isOPMAloneActive) {
            notApplicableTabIdentifierSet.add("Monitoring_WANVoIP");
        }

        // The WAN list needs the OPM plug, isWindows and monitoringRead. It is dropped in Standard
        // and MSP editions.
        if (!isOPMPlug || !isWindows || isOPMStandardEdition || !monitoringRead || isMSPEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_WANList");
        }

        // WAN overview links need the OPM plug and SHOW_WANIP_TAB, and customers never see them.
        if (!isOPMPlug || isCustomer || !SHOW_WANIP_TAB) {
            notApplicableTabIdentifierSet.add("Monitoring_WANOverviewLinks");
        }

        // Monitoring_DPI follows the DPI rule above and additionally drops in Lite, MSP and RMM
        // editions.
        if (isCentralServer || !isDPIEnabled || !isDPIPlug || isOPMLiteEdition || isMSPEdition || isRMMEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_DPI");
        }

        // Monitoring_NDR needs NFA enabled, attacksRead and the NDR add-on, off a central server
        // and outside MSP, RMM and Lite. When isOPMPlus is true it also needs the NFA plug.
        if (!isNFAEnabled || !attacksRead || (!isNFAPlug && isOPMPlus) || !isNDRAddOn || isCentralServer || isMSPEdition || isRMMEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Monitoring_NDR");
        }

        // A central server loses the NFA group and AS views, the NCM compliance, notification and
        // upload lists, the rogue list, and the module settings named here.
        if (isCentralServer) {
            notApplicableTabIdentifierSet.add("Monitoring_NFAGroups");            
            notApplicableTabIdentifierSet.add("Monitoring_NFAASView");
            notApplicableTabIdentifierSet.add("Monitoring_NCMCompliance");
            notApplicableTabIdentifierSet.add("Monitoring_NCMNotification");
            notApplicableTabIdentifierSet.add("Monitoring_NCMUploadRequests");
            notApplicableTabIdentifierSet.add("Monitoring_OpUtilsRogue");
            notApplicableTabIdentifierSet.add("Settings_MonitoringMonitorSettings");
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsVmwareEvents");
            notApplicableTabIdentifierSet.add("Settings_MonitoringIPSLAVoipCallSettings");
            notApplicableTabIdentifierSet.add("Settings_NFA");
            notApplicableTabIdentifierSet.add("Settings_FWA");
            notApplicableTabIdentifierSet.add("Settings_Agent");
            notApplicableTabIdentifierSet.add("Settings_DPI");
        }

        // NFA application statistics and QoS need an administrator off a central server. When
        // isOPMPlus is false, a later check hides them anyway.
        if (isCentralServer || !isAdministrator) {
            notApplicableTabIdentifierSet.add("Monitoring_NFAAppsStats");
            notApplicableTabIdentifierSet.add("Monitoring_NFAQOS");
        }

        // NFA attacks need the NBA add-on and a non-central server.
        if (isCentralServer || !isNBAAddOn) {
            notApplicableTabIdentifierSet.add("Monitoring_NFAAttacks");
        }

        // Holders of ncmRestricted lose the NCM device template list.
        if (ncmRestricted) {
            notApplicableTabIdentifierSet.add("Monitoring_NCMDeviceTemplate");
        }

        // FWA rule management and compliance lists drop on a central server and whenever
        // isOpmFWAStand is set.
        if (isCentralServer || (isOpmFWAStand)) {
            notApplicableTabIdentifierSet.add("Monitoring_FWARuleManagement");
            notApplicableTabIdentifierSet.add("Monitoring_FWACompliance");
        }

        // When isOPMPlus is false, all of these module sub-lists go, whatever the plugs and
        // permissions. When it is true, the narrower checks above decide each one.
        if (!isOPMPlus) {
            notApplicableTabIdentifierSet.add("Monitoring_NFADevices");
            notApplicableTabIdentifierSet.add("Monitoring_NFAInterfaces");           
            notApplicableTabIdentifierSet.add("Monitoring_NFAGroups");
            notApplicableTabIdentifierSet.add("Monitoring_NFAAppsStats");            
            notApplicableTabIdentifierSet.add("Monitoring_NFAQOS");
            notApplicableTabIdentifierSet.add("Monitoring_NFAASView");            
            notApplicableTabIdentifierSet.add("Monitoring_NFAAttacks");
            notApplicableTabIdentifierSet.add("Monitoring_NCMDevices");
            notApplicableTabIdentifierSet.add("Monitoring_NCMDeviceTemplate");
            notApplicableTabIdentifierSet.add("Monitoring_NCMFirmwareVulnerability");
            notApplicableTabIdentifierSet.add("Monitoring_NCMCompliance");
            notApplicableTabIdentifierSet.add("Monitoring_NCMAllSchedules");
            notApplicableTabIdentifierSet.add("Monitoring_NCMNotification");
            notApplicableTabIdentifierSet.add("Monitoring_NCMUploadRequests");
            notApplicableTabIdentifierSet.add("Monitoring_FWADevices");
            notApplicableTabIdentifierSet.add("Monitoring_FWARuleManagement");
            notApplicableTabIdentifierSet.add("Monitoring_FWACompliance");
            notApplicableTabIdentifierSet.add("Monitoring_OpUtilsSubnets");
            notApplicableTabIdentifierSet.add("Monitoring_OpUtilsSwitches");
            notApplicableTabIdentifierSet.add("Monitoring_OpUtilsRogue");
            notApplicableTabIdentifierSet.add("Monitoring_WANVoIP");
            notApplicableTabIdentifierSet.add("Monitoring_WANList");
            notApplicableTabIdentifierSet.add("Monitoring_WANOverviewLinks");
        }

        // When isOPMPlus is true without the OPM plug, Server_All and Server_PhysicalServers go
        // here, and Server_Agent and Server_IPMI go below.
        if (isOPMPlus && !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Server_All");
            notApplicableTabIdentifierSet.add("Server_PhysicalServers");            
        }

        // Server_Virtualization needs isOPMPlus with the OPM plug, outside Standard and Lite. In
        // EE scalability mode with the central selected it drops only when dashboardRead is false.
        // When NmsUtil.isOPMPLUS is set, the third-level getter files the virtualization menu
        // under this key.
        if (!isOPMPlus || isOPMStandardEdition || isOPMLiteEdition || !isOPMPlug || (isOPMEEScalabilityMode && !dashboardRead && isEECentralSelected)) {
            notApplicableTabIdentifierSet.add("Server_Virtualization");
        }

        // With the OPM plug, this rule and the Server_OS rule are mirror images. When isOPMPlus is
        // false, Server_Windows and Server_Linux stay and Server_OS goes; when it is true, the
        // reverse holds. Example: isOPMPlus and isOPMPlug both true leave only Server_OS.
        if (isOPMPlus || !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Server_Windows");
            notApplicableTabIdentifierSet.add("Server_Linux");
        }

        if (isOPMPlus || !isOPMPlug || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Server_DomainController");            
        }

        // These two application lists also need isWindows. Like the domain controller list, they
        // exist only when isOPMPlus is false and are absent in Standard and Lite.
        // Server_Applications plays the same part when isOPMPlus is true.
        if (isOPMPlus || !isOPMPlug || isOPMStandardEdition || !isWindows || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Server_Exchange");            
            notApplicableTabIdentifierSet.add("Server_MSSQL");
        }

        if (isOPMPlus && !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Server_Agent");
        }

        // IPMI goes in Standard and Lite, and when isOPMPlus is true without the OPM plug.
        if ((isOPMPlus && !isOPMPlug) || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Server_IPMI");
        }

        if (!isOPMPlus || !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Server_OS");
        }

        // Server_Applications is the OPM Plus counterpart of the application lists above, with the
        // same Standard and Lite exclusions. isSecondLevelTabApplicable also requires it to have
        // third-level entries.
        if (!isOPMPlus || !isOPMPlug || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Server_Applications");
        }

        // The storage lists need the storage plug outside Lite. The EE lite rule that applies to
        // the storage dashboard is not applied here.
        if (!isStoragePlug || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Storage_RAID");
            notApplicableTabIdentifierSet.add("Storage_FCSWITCH");
            notApplicableTabIdentifierSet.add("Storage_TAPE");
        }

        if (!showWorkflow) {
            notApplicableTabIdentifierSet.add("Automation_Workflow");
        }

        // Configlets need the NCM plug outside Lite. The Automation header has a similar NCM rule
        // in getNotApplicableHeaderTab.
        if (!isNCMPlug || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Automation_Configlets");
        }

        // Without the OPM plug, business views and the APM add, discover, monitor group, end-user
        // and alarm sub-tabs go.
        if (!isOPMPlug) {
            notApplicableTabIdentifierSet.add("Maps_BView");
            notApplicableTabIdentifierSet.add("APM_Applications_ServersApache");
            notApplicableTabIdentifierSet.add("APM_Applications_ServersIIS");
            notApplicableTabIdentifierSet.add("APM_Applications_ServersNginx");
            notApplicableTabIdentifierSet.add("APM_Applications_ServersOtherApplicationServer");
            notApplicableTabIdentifierSet.add("APM_DB_ServersAddMSSQL");
            notApplicableTabIdentifierSet.add("APM_DB_ServersAddmysql");
            notApplicableTabIdentifierSet.add("APM_DB_ServersAddoracle");
            notApplicableTabIdentifierSet.add("APM_DB_ServersAddpgsql");
            notApplicableTabIdentifierSet.add("APM_DB_ServersAddOtherDB");
            notApplicableTabIdentifierSet.add("APM_WebsitesAddWebsite");
            notApplicableTabIdentifierSet.add("APM_WebsitesAddWebsiteOther");
            notApplicableTabIdentifierSet.add("APM_MonitorGroupsAddMonitor");
            notApplicableTabIdentifierSet.add("APM_MonitorGroupsDiscoverMonitor");
            notApplicableTabIdentifierSet.add("APM_MonitorGroupsMonitorGroup");
            notApplicableTabIdentifierSet.add("APM_EUMRealUserMonitoring");
            notApplicableTabIdentifierSet.add("APM_EUMBrowserMonitoring");
            notApplicableTabIdentifierSet.add("APM_AlarmsConfigureAlarms");
            notApplicableTabIdentifierSet.add("APM_AlarmsThresholdProfiles");
            notApplicableTabIdentifierSet.add("APM_AlarmsThresholdActions");
        }

        // Maps_GoogleMap needs the OPM or NFA plug and is dropped in Standard.
        if ((!isOPMPlug && !isNFAPlug) || isOPMStandardEdition) {
            notApplicableTabIdentifierSet.add("Maps_GoogleMap");
        }

        // Floor and rack maps need the rackFloorEnabled system setting read above, plus the OPM
        // plug outside Standard and Lite.
        if (!isOPMPlug || !isRackFloorEnabled || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Maps_FloorMap");
            notApplicableTabIdentifierSet.add("Maps_RackMap");
        }

        // The layer map needs the OPM plug and authorization, off a central server, for
        // non-customers, outside Standard and Lite.
        if (!isOPMPlug || !isAuthorized || isCentralServer || isCustomer || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Maps_LayerMap");
        }

        // The network map here follows showOrgMap alone, before the MSP check below.
        // appendAdditionalClientData builds its label from two looked-up strings.
        if (!showOrgMap) {
            notApplicableTabIdentifierSet.add("Maps_NetworkMap");
        }

        // On an MSP central or MSP probe, all six map tabs go for every user.
        if (isMSPCentral || isMSPProbe) {
            notApplicableTabIdentifierSet.add("Maps_BView");
            notApplicableTabIdentifierSet.add("Maps_GoogleMap");
            notApplicableTabIdentifierSet.add("Maps_FloorMap");
            notApplicableTabIdentifierSet.add("Maps_RackMap");
            notApplicableTabIdentifierSet.add("Maps_LayerMap");
            notApplicableTabIdentifierSet.add("Maps_NetworkMap");
        }

        // Exactly one of Maps_BView_AddNew and Maps_BView_Editor is hidden: the add-new tab when
        // isJointBV is true, and the editor when it is false.
        if(isJointBV) {
            notApplicableTabIdentifierSet.add("Maps_BView_AddNew");
        }

        if(!isJointBV) { 
            notApplicableTabIdentifierSet.add("Maps_BView_Editor");
        }

        // Unauthorized users lose the NOC add tab and the FWA device, admin, availability,
        // security, host and user configuration settings.
        if (!isAuthorized) {
            notApplicableTabIdentifierSet.add("Dashboard_NOC_Add");
            notApplicableTabIdentifierSet.add("Settings_FWAAddDevice");
            notApplicableTabIdentifierSet.add("Settings_FWAAdmin");
            notApplicableTabIdentifierSet.add("Settings_FWAHighAvailability");
            notApplicableTabIdentifierSet.add("Settings_FWASecurity");
            notApplicableTabIdentifierSet.add("Settings_FWAIphost");
            notApplicableTabIdentifierSet.add("Settings_FWAUserConfiguration");
        }

        // The OPU schedule report needs write access to IPAM or SPM. Outside OPU-only mode it is
        // hidden anyway.
        if(!ipamWrite && !spmWrite) {
            notApplicableTabIdentifierSet.add("Reports_OPUSCH");
        }

        // Non-administrators lose the OPU audit report and the FWA network object, rule alert and
        // configuration backup reports.
        if(!isAdministrator) {
            notApplicableTabIdentifierSet.add("Reports_OPUAudit");
            notApplicableTabIdentifierSet.add("Reports_FWANetworkObjects");
            notApplicableTabIdentifierSet.add("Reports_FWARuleMgmtAlert");
            notApplicableTabIdentifierSet.add("Reports_FWAConfigBackup");
        }          


        // Reports_OpManager needs the OPM plug and goes when only NCM security reports are to be
        // shown. In OPU-only mode it also follows the central-selection split made there.
        if (!isOPMPlug || showOnlyNcmSecurityReports) {
            notApplicableTabIdentifierSet.add("Reports_OpManager");
        }

        // eeHideReport (EE lite mode on a central server) drops Reports_OpManagerHealthPerf,
        // Reports_OpManagerAvailResponse, Reports_OpManagerCPReports and
        // Reports_OpManagerPeriodicReports. The checks after this one reuse it alongside edition
        // rules.
        if (eeHideReport) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerHealthPerf");
            notApplicableTabIdentifierSet.add("Reports_OpManagerAvailResponse");
            notApplicableTabIdentifierSet.add("Reports_OpManagerCPReports");
            notApplicableTabIdentifierSet.add("Reports_OpManagerPeriodicReports");
        }

        // The WAN IP report also needs SHOW_WANIP_TAB, like the WAN link monitor and the WAN link
        // discovery tab.
        if (eeHideReport || isOPMLiteEdition || isOPMStandardEdition || !(SHOW_WANIP_TAB)) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerWANIP");
        }

        if (eeHideReport || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerWANRTT");
            notApplicableTabIdentifierSet.add("Reports_OpManagerVoIP");
        }

        // The virtual, Nutanix, forecast and load balancer reports need the OPM plug. They drop
        // under eeHideReport and in Standard and Lite.
        if (isOPMStandardEdition || eeHideReport || !isOPMPlug || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerVirtualReport");
            notApplicableTabIdentifierSet.add("Reports_OpManagerNutanixReport");
            notApplicableTabIdentifierSet.add("Reports_OpManagerForecastReports");
            notApplicableTabIdentifierSet.add("Reports_OpManagerLoadBalancerReports");
        }

        // The storage report needs the storage plug, outside Lite and not under eeHideReport.
        if (!isStoragePlug || eeHideReport || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerStorageReport");
        }

        // The WLC and Meraki reports need authorization, outside Standard and Lite and not under
        // eeHideReport.
        if (!isAuthorized || isOPMStandardEdition || isOPMLiteEdition || eeHideReport) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerWlcReports");
            notApplicableTabIdentifierSet.add("Reports_OpManagerMerakiReports");
        }

        // The advanced and add-report tabs need an all-devices user without an interface-group
        // restriction. Scheduling additionally excludes Standard.
        if (!isOPMAllDevicesUser || intfGroupRestricted) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerAdvanced");
            notApplicableTabIdentifierSet.add("Reports_OpManagerAddReport");
        }

        if (!isOPMAllDevicesUser || isOPMStandardEdition || intfGroupRestricted) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerScheduleReports");
        }

        if (!isQueryReportEnabled || !showQueryReport) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerQueryreport");
        }

        // Business hour rules under the OpManager reports need an all-devices user and are dropped
        // in Standard, on an RMM central and for customer user types. The Settings variant below
        // checks only isOPMAllDevicesUser.
        if (!isOPMAllDevicesUser || isOPMStandardEdition || isRMMCentral || isCustomerUserType) {
            notApplicableTabIdentifierSet.add("Reports_OpManagerBusinessHourRules");
        }

        // Reports_APM requires showAPM and an installed APM without an APM profile on a probe. In
        // OPU-only mode it also follows the central-selection split.
        if (!showAPM || !apmInstalled || isAPMProfInProbe) {
            notApplicableTabIdentifierSet.add("Reports_APM");
        }

        // NFA reports need the NFA plug off a central server and go when only NCM security reports
        // are shown.
        if (isCentralServer || !isNFAPlug || showOnlyNcmSecurityReports) {
            notApplicableTabIdentifierSet.add("Reports_NFA");
        }

        // The last group requires !isProbe, which makes isProbe false in the middle group. The
        // condition therefore reduces to: the NCM plug missing, or isOPM on a central server
        // without a valid EE installation. Example: isOPM and isCentralServer true with
        // isValidEEInstallation and isProbe false hide Reports_NCM; with isProbe true this group
        // never hides it.
        if (!isNCMPlug || (isOPM && (isCentralServer || isProbe) && (!isValidEEInstallation && !isProbe))) {
            notApplicableTabIdentifierSet.add("Reports_NCM");
        }

        // FWA reports need the FWA plug and a non-central server.
        if (isCentralServer || !isFWAPlug) {
            notApplicableTabIdentifierSet.add("Reports_FWA");
        }

        // Without showFWACompliance all FWA compliance and policy reports go. That includes
        // Reports_FWANetworkObjects and Reports_FWAConfigBackup, which the administrator check
        // above also controls.
        if (!showFWACompliance) {
            notApplicableTabIdentifierSet.add("Reports_FWAPolicyOverview");
            notApplicableTabIdentifierSet.add("Reports_FWAPolicyOptimization");
            notApplicableTabIdentifierSet.add("Reports_FWAUnused");
            notApplicableTabIdentifierSet.add("Reports_FWAReorder");
            notApplicableTabIdentifierSet.add("Reports_FWAAnalysis");
            notApplicableTabIdentifierSet.add("Reports_FWANetworkObjects");
            notApplicableTabIdentifierSet.add("Reports_FWARuleComp");
            notApplicableTabIdentifierSet.add("Reports_FWARuleExpiry");
            notApplicableTabIdentifierSet.add("Reports_FWARiskAnalysis");
            notApplicableTabIdentifierSet.add("Reports_FWAStandards");
            notApplicableTabIdentifierSet.add("Reports_FWASecurityAudit");
            notApplicableTabIdentifierSet.add("Reports_FWAAuditLogs");
            notApplicableTabIdentifierSet.add("Reports_FWAConfigBackup");
        }

        // OpUtils reports need the OPU plug and reportsRead. handleURLConfiguration picks their
        // landing page only when reportsRead comes with IPAM or SPM read.
        if(!isOPUPlug || !reportsRead) {
            notApplicableTabIdentifierSet.add("Reports_OpUtils");
        }

        // Reports_Settings needs an all-devices user with the OPM plug and goes for customers and
        // operators. Reports_SettingsConfig below appears only on a central server.
        if (!isOPMAllDevicesUser || isCustomer || isOperator || !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Reports_Settings");
        }

        if(!isCentralServer) {
            notApplicableTabIdentifierSet.add("Reports_SettingsConfig");
        }

        if(!isOPMAllDevicesUser) {
            notApplicableTabIdentifierSet.add("Reports_SettingsBusinessHourRules");
        }

        //APM Related Submenus
        if (isAPMOperator) {
            // APM operators lose the server, database and website entries and the add, discover
            // and configure-alarm actions. appendAdditionalClientData still gives them apmUrl
            // links for the threshold profile and action tabs.
            notApplicableTabIdentifierSet.add("APM_Applications_Servers");
            notApplicableTabIdentifierSet.add("APM_DB_Servers");
            notApplicableTabIdentifierSet.add("APM_Websites");
            notApplicableTabIdentifierSet.add("APM_MonitorGroupsAddMonitor");
            notApplicableTabIdentifierSet.add("APM_MonitorGroupsDiscoverMonitor");
            notApplicableTabIdentifierSet.add("APM_AlarmsConfigureAlarms");
        }

        // APM_ManagedServers appears only in APM central edition. isAPMCentralEdition also decides
        // the monitor parameter of the configure-alarms link in appendAdditionalClientData.
        if (!isAPMCentralEdition) {
            notApplicableTabIdentifierSet.add("APM_ManagedServers");
        }

        // Without APM installed this block is skipped and APM_Intro is not hidden here. With APM
        // installed, the intro stays only for an evaluation user within 15 whole days of
        // installation.
        if (apmInstalled) {
            String apmInstalledTime = apmDetails.get("apmInstalledTime");
            // apmInstalledTime is read as milliseconds since the epoch and compared with the
            // current clock. The division below keeps whole days and drops the remainder. Example:
            // 14.9 days gives 14 and keeps the intro for an evaluation user; 15.0 days gives 15
            // and hides it.
            long timeDiff = new Date().getTime() - Long.parseLong(apmInstalledTime);
            long timeDiffInDays = timeDiff / (1000 * 60 * 60 * 24);
            boolean showIntroTab = false;
            if (timeDiffInDays < 15 && isEvalUser) {
                showIntroTab = true;
            }
            if (!showIntroTab) {
                notApplicableTabIdentifierSet.add("APM_Intro");
            }
        }

        // With the discovery plug inactive, the whole Settings_Discovery tab goes, whatever the
        // role checks below would allow.
        if(!isDiscoveryPlugActive) {
            notApplicableTabIdentifierSet.add("Settings_Discovery");
        }

        // This block applies on a central server, or on an MSP central with no probe selected.
        // There, all device-adding discovery tabs go, and what remains depends on the role. A user
        // without isOPMAdminAllDevices and without discoveryRead loses Settings_Discovery
        // entirely. A discovery reader without isOPMAdminAllDevices loses the rule engine, which
        // a later check also drops. handleURLConfiguration chooses the landing page on the same
        // split.
        if(isCentralServer || (isMSPCentral && !isProbeSelected) ) {

            if(!isOPMAdminAllDevices && !discoveryRead) {
                notApplicableTabIdentifierSet.add("Settings_Discovery");
                notApplicableTabIdentifierSet.add("Settings_DiscoveryCredentialsMonitors");
                notApplicableTabIdentifierSet.add("Settings_DiscoveryDiscSettings");
            }
            if (!isOPMAdminAllDevices && discoveryRead) {
                notApplicableTabIdentifierSet.add("Settings_DiscoveryRuleEngine");
            }
            // All discovery sub-tabs named in this method are in this list except the three
            // role-dependent ones above. On a central server, or an MSP central without a probe
            // selected, only CredentialsMonitors, DiscSettings and RuleEngine can therefore
            // remain.
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddDevice");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryDeployAgent");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryProfile");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryApmSettings");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddStorage");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryInterfaceDiscovery");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryVmware");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryNutanix");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryWireless");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddMeraki");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddWanLink");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddIPMI");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddUcs");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddCiscoACI");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddSDWAN");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddDeviceByType");                        
            notApplicableTabIdentifierSet.add("Settings_DiscoveryLayer2Discovery");                    
            notApplicableTabIdentifierSet.add("Settings_DiscoveryTestCredentials");                    
            notApplicableTabIdentifierSet.add("Settings_DiscoveryExportFlow");                    
            notApplicableTabIdentifierSet.add("Settings_DiscoveryCloudFlow");                    
            notApplicableTabIdentifierSet.add("Settings_DiscoveryNFASimulator");                    
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAutoSNMP");
        }

        // APM discovery settings need an installed APM, an APM admin, showAPM, and no EE probe
        // selected.
        if(!apmInstalled || !isAPMAdmin || !showAPM || isEEProbeSelected) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryApmSettings");
        }

        // The downtime schedule needs the OPM plug and downtimeScheduleRead.
        if(!isOPMPlug || !downtimeScheduleRead) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationDowntimeSchedule");
        }

        // Device availability settings and the process and service sub-monitors need the OPM plug
        // off a central server. URL monitors below also respect isURLMonitoringRestricted.
        if(!isOPMPlug || isCentralServer) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationDevAvailSettings");
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsProcesses");
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsServices");
        }

        if(!isOPMPlug || isCentralServer || isURLMonitoringRestricted) {
            notApplicableTabIdentifierSet.add("Settings_MonitoringUrlMonitorsMonitor");
        }

        // Deploying agents needs isOPM and the OPM plug, outside Standard and Lite.
        if(!isOPM || !isOPMPlug || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryDeployAgent"); 
        }

        // Storage discovery needs the storage and OPM plugs outside Lite.
        if(!isOPMPlug || isOPMLiteEdition || !isStoragePlug) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddStorage");
        }
        
        if(isOPMLiteEdition || !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryInterfaceDiscovery");
        }
        
        // Standard and Lite both exclude these discovery types. The wireless and Meraki tabs below
        // are excluded only in Standard.
        if(!isOPMPlug || isOPMStandardEdition || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryVmware");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryNutanix");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddIPMI");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddUcs");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddCiscoACI");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddSDWAN");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryLayer2Discovery");                    
        }
        
        if(!isOPMPlug || isOPMStandardEdition) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryWireless");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddMeraki");
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsVmwareEvents");
        }

        // WAN link discovery needs SHOW_WANIP_TAB, the same flag the WAN link monitor and WAN IP
        // report depend on.
        if(!isOPMPlug || isOPMStandardEdition || !(SHOW_WANIP_TAB)) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddWanLink");
        }

        if (!showCustomServer) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAddDeviceByType");
        }

        // Credential monitors need showCredentials, isOPM and the OPM plug.
        if(!showCredentials || !isOPM || !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryCredentialsMonitors");
        }

        // The rule engine needs isOPMAdminAllDevices in every case. This matches
        // handleURLConfiguration, which lands Settings_Discovery on the rule engine only for that
        // role.
        if(!isOPMPlug || isOPMStandardEdition || !isOPMAdminAllDevices) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryRuleEngine");
        }

        // The device template and the discovery settings need the OPM plug outside Lite. On a
        // central server DiscSettings also follows the role check above.
        if(!isOPMPlug || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationDeviceTemplate");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryDiscSettings");
        }

        // Flow export, the NFA simulator and auto SNMP need an administrator with the NFA plug.
        // Cloud flow below also excludes MSP edition.
        if(!isNFAPlug || !isAdministrator) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryExportFlow");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryNFASimulator");
            notApplicableTabIdentifierSet.add("Settings_DiscoveryAutoSNMP");
        }

        if(!isNFAPlug || !isAdministrator || isMSPEdition) {
            notApplicableTabIdentifierSet.add("Settings_DiscoveryCloudFlow");
        }

        // The customer index appears only when showMSPAllocation is set. The same flag hides
        // Probe_Details outside OPU-only mode.
        if(!showMSPAllocation) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationCustomerIndex");
        }

        // Alarm escalation needs the OPM plug, viewAlarmEscalation and an all-devices user.
        if(!isOPMPlug || !viewAlarmEscalation || !isOPMAllDevicesUser) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationAlarmEscalation");
        }

        // Group readers off a central server lose the interface template only without the OPM plug
        // or in Lite. Everyone else needs configurationRead to keep it. The first condition is the
        // same one that gives the tab its group URL in handleURLConfiguration.
        if(deviceAndInterfaceGroupsRead && !isCentralServer) {
            if(!isOPMPlug || isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Settings_ConfigurationIntTemplate");
            }
        } else if (!configurationRead || isOPMLiteEdition) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationIntTemplate");
        }

        // Quick configuration follows showQCW, computed at the top. Example: on an MSP central, a
        // user with notificationProfileRead false and monitoringWrite true loses it, because only
        // notificationProfileRead counts there; off an MSP central the same user keeps it.
        if(!isOPMPlug || !showQCW) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationQuickConfig");
        }

        if(!viewEECentral) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationCentralDetails");
        }

        // showConfig alone decides the whole Settings_Configuration tab here. getSecondLevelLink
        // also returns null for it for MSP customers.
        if(!showConfig) {
            notApplicableTabIdentifierSet.add("Settings_Configuration");
        }

        if (!alarmProfileAllowed) {
            notApplicableTabIdentifierSet.add("Settings_ConfigurationAlarmProfiles");
            notApplicableTabIdentifierSet.add("Settings_ConfigurationAlarmSuppression");
        }

        // Settings_Monitoring goes for holders of operatorAccess and for customers, as well as
        // without the OPM plug or in Lite.
        if(!isOPMPlug || isOPMLiteEdition || operatorAccess || isCustomer) {
            notApplicableTabIdentifierSet.add("Settings_Monitoring");
        }

        // Application monitoring settings need isWindows off a central server, outside Standard.
        if(!isWindows || isCentralServer || isOPMStandardEdition) {
            notApplicableTabIdentifierSet.add("Settings_MonitoringApplications");   
            notApplicableTabIdentifierSet.add("Settings_MonitoringApplicationServices");   
        }

        // OPM_Agent needs the OPM plug off a central server.
        if(!isOPMPlug || isCentralServer) {
            notApplicableTabIdentifierSet.add("OPM_Agent");
        }       
        
        // The Windows service, file and folder sub-monitors need isWindows off a central server.
        if (!isWindows || isCentralServer) { 
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsWindowsServices"); 
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsFiles");
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsFolders");
        }
        
        // Network path analysis is dropped only in Standard and RMM editions.
        if (isOPMStandardEdition || isRMMEdition) {
            notApplicableTabIdentifierSet.add("Settings_MonitoringNetworkPathAnalysis");
        }

        // Trap sub-monitors need viewTrap and the OPM plug.
        if(!viewTrap || !isOPMPlug) {
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsTraps");
        }

        // The syslog sub-monitor is shown only when isOPMAllDevicesUser is true, with isOPM and
        // the OPM plug active and outside Lite.
        if(!isOPM || !isOPMPlug || isOPMLiteEdition || !isOPMAllDevicesUser) {
            notApplicableTabIdentifierSet.add("Settings_MonitoringSubMonitorsSysLogs");
        }

        // Adaptive thresholds appear only off a central server, outside Lite and Standard.
        if(isCentralServer || isOPMLiteEdition || isOPMStandardEdition) {
            notApplicableTabIdentifierSet.add("Settings_MonitoringAdaptiveThreshold"); 
        }
       
        // Both halves must hold. opm_hideNTemplateLink starts with !isOperator, so it is always
        // false for operators. This block therefore never hides Settings_Notifications for an
        // operator, though the OPU-only and MSP customer blocks still can. For a non-operator, any one of its listed
        // conditions sets it, for example running on a central server or lacking
        // notificationProfileWrite.
        if((!isAuthorized || !notificationProfileRead || !isOPMPlug || !isOPMAllDevicesUser) && opm_hideNTemplateLink) {
            notApplicableTabIdentifierSet.add("Settings_Notifications");
        }

        // For the reason given above, the template list and template types are never hidden for
        // operators.
        if(opm_hideNTemplateLink) {
            notApplicableTabIdentifierSet.add("Settings_NotificationsTemplateList");
            notApplicableTabIdentifierSet.add("Settings_NotificationsTemplateTypes");            
        }

        // Operators never get the notification profile tabs, and neither does a user without the
        // OPM plug or isOPM.
        if(isOperator || !isOPMPlug || !isOPM) {
            notApplicableTabIdentifierSet.add("Settings_NotificationsProfiles");
            notApplicableTabIdentifierSet.add("Settings_NotificationsProfilesAdd");
        }            

        // Settings_NCM needs the NCM plug in all cases.
        if(!isNCMPlug) {
            notApplicableTabIdentifierSet.add("Settings_NCM");
        }     

        // On a central server, Settings_NCM also needs a valid EE installation and authorization.
        // handleURLConfiguration sets no Settings_NCM link on a central server at all.
        if(isCentralServer) {
            if(!isValidEEInstallation) {
                notApplicableTabIdentifierSet.add("Settings_NCM");
            }
            if(!isAuthorized) {
                notApplicableTabIdentifierSet.add("Settings_NCM");
            }
        }

        // The FWA settings sub-tabs are trimmed here only for authorized users; unauthorized users
        // lose the FWA admin tabs in the !isAuthorized block instead. Settings_FWAServer stays if the user holds any
        // one of the three FWA read permissions.
        if(isAuthorized) {            
            if(!fwaSettingsRead && !ruleManagementRead && !fwaComplianceRead) {
                notApplicableTabIdentifierSet.add("Settings_FWAServer");   
            }
            // Authorized non-administrators lose the FWA system and admin tabs.
            // handleURLConfiguration still sets a Settings_FWASystem link for any authorized user
            // outside isFWAAuditEdition.
            if(!isAdministrator) {
                notApplicableTabIdentifierSet.add("Settings_FWASystem");   
                notApplicableTabIdentifierSet.add("Settings_FWAAdmin"); 
                notApplicableTabIdentifierSet.add("Settings_FWAHighAvailability");
                notApplicableTabIdentifierSet.add("Settings_FWASecurity");
                notApplicableTabIdentifierSet.add("Settings_FWAIphost");  
            } 
            if(!fwaSettingsRead) {
                notApplicableTabIdentifierSet.add("Settings_FWASNMP");   
            }    
            // The FWA alert profile needs alarmsRead, the same permission that can give
            // Settings_FWA its alert-profile link in handleURLConfiguration.
            if(!alarmsRead) {
                notApplicableTabIdentifierSet.add("Settings_FWAAlertProfile");   
            }          
        }                 

        // Settings_Agent is added here only when nfaShowAgent is false. An administrator with an
        // NFA or DPI plug outside MSP therefore keeps it as far as this block goes. Earlier adds
        // still hide it in OPU-only mode and on a central server, since nothing
        // removes entries.
        if((!opm_showSettings || isOperator) || !isOPM || !isOPMPlug || isCentralServer || (!monitoringRead && !discoveryRead)) {
            if(!nfaShowAgent) {
                notApplicableTabIdentifierSet.add("Settings_Agent");
            }            
        }

        // The packet sensor tab needs an administrator with the NFA or DPI plug and no
        // all-collectors selection, outside Lite, MSP, RMM and ARM.
        if(!isAdministrator || isAllCollSelected || !(isNFAPlug || isDPIPlug) || isOPMLiteEdition || isMSPEdition || isRMMEdition || isARM ) {
            notApplicableTabIdentifierSet.add("NFA_Network_Packet_Sensor");
        }

        if(!isOPMPlug || isOPMLiteEdition || isOPMStandardEdition || (isCentralServer && isOPMEELiteMode)) {           
            notApplicableTabIdentifierSet.add("Alarms_Anomalies");
        }
        
        // Both APM build checks run only when getAPMDetails returned a non-empty map with a
        // non-empty build number. Example: build 178000 hides APM_AppLogs (below 179400) but keeps
        // APM_Admin even for an APM operator (above 177800). For an operator, build 177800 hides
        // both.
        if (apmDetails != null && !apmDetails.isEmpty()) {
            String apmBuildNumber = apmDetails.get("apmBuildNumber");
            if (apmBuildNumber != null && !apmBuildNumber.isEmpty()) {
                if (Integer.parseInt(apmBuildNumber) < 179400) {
                    notApplicableTabIdentifierSet.add("APM_AppLogs");
                }
                
                if (Integer.parseInt(apmBuildNumber) <= 177800 && isAPMOperator) {
                    notApplicableTabIdentifierSet.add("APM_Admin");
                }
            }
        }
        return notApplicableTabIdentifierSet;
    }

    /**
     * Builds landing links keyed by tab identifier for tabs whose target depends on role or
     * permissions. Later puts overwrite earlier ones; for Monitoring_NCM, for example, the EE
     * central rule wins over the permission chain. Many links mirror hide rules in
     * getNotApplicableTabIdentifiers, so the two methods must be changed together.
     */
    @Override
    public HashMap<String, String> handleURLConfiguration(HashMap requestDataMap) {
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap requestMap = (HashMap) requestDataMap.get("reqData");

        //Boolean flags for the selected EE Central/Probe
        boolean isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
        boolean isEEProbeSelected = Boolean.parseBoolean((String) requestMap.get("isEEProbeSelected"));
        boolean isProbeSelected = Boolean.parseBoolean((String) requestMap.get("isProbeSelected"));

        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
        boolean isOPMEEScalabilityMode = (Boolean) productMeta.get("isOPMEEScalabilityMode");
        boolean isValidEEInstallation = (Boolean) productMeta.get("isValidEEInstallation");
        boolean isOPMPlus = (Boolean) productMeta.get("isOPMPlus");
        boolean isMSPEdition = (Boolean) productMeta.get("isMSPEdition");
        boolean isFWAAuditEdition = (Boolean) productMeta.get("isFWAAuditEdition");
        
        boolean isOPUPlugAloneActive = (Boolean) userMeta.get("isOPUPlugAloneActive");
        boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");
        boolean isOPUPlug = (Boolean) userMeta.get("isOPUPlug");
        boolean isNCMPlug = (Boolean) userMeta.get("isNCMPlug");
        boolean isAuthorized = (Boolean) userMeta.get("isAuthorized");
        boolean isAdministrator = (Boolean) userMeta.get("isAdministrator");
        boolean isNFAPlug = (Boolean) userMeta.get("isNFAPlug");
        boolean isDPIPlug = (Boolean) userMeta.get("isDPIPlug");
        boolean isCustomerUserType = (Boolean) userMeta.get("isCustomerUserType");        
        boolean isOPMAdminAllDevices = (Boolean) userMeta.get("isOPMAdminAllDevices");
        boolean isOPMAllDevicesUser = (Boolean) userMeta.get("isOPMAllDevicesUser");
        
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean ipamRead = (Boolean)permissions.getOrDefault("ipamRead",false);
        boolean spmRead = (Boolean)permissions.getOrDefault("spmRead",false);
        boolean rougueDetectionRead = (Boolean)permissions.getOrDefault("rougueDetectionRead",false);        
        boolean reportsRead = (Boolean)permissions.getOrDefault("reportsRead",false);
        boolean ruleManagementRead = (Boolean)permissions.getOrDefault("ruleManagementRead",false);
        boolean fwaComplianceRead = (Boolean)permissions.getOrDefault("fwaComplianceRead",false);
        boolean adminAccess = (Boolean)permissions.getOrDefault("adminAccess",false);
        boolean operatorAccess = (Boolean)permissions.getOrDefault("operatorAccess",false);
        boolean ncmRestricted = (Boolean)permissions.getOrDefault("ncmRestricted",false);
        boolean ncmDevMgmtRead = (Boolean)permissions.getOrDefault("ncmDevMgmtRead",false);
        boolean ncmDevGroupsRead = (Boolean)permissions.getOrDefault("ncmDevGroupsRead",false);
        boolean ncmComplianceRead = (Boolean)permissions.getOrDefault("ncmComplianceRead",false);
        boolean ncmFirmwareVulnerabilityRead = (Boolean)permissions.getOrDefault("ncmFirmwareVulnerabilityRead",false);
        boolean ncmConfigAutomationRead = (Boolean)permissions.getOrDefault("ncmConfigAutomationRead",false);
        boolean toolsetWrite = (Boolean)permissions.getOrDefault("toolsetWrite",false);
        boolean deviceAndInterfaceGroupsRead = (Boolean)permissions.getOrDefault("deviceAndInterfaceGroupsRead", false);
        boolean notificationProfileRead = (Boolean)permissions.getOrDefault("notificationProfileRead", false);
        boolean devGrouporBVRestricted = (Boolean)permissions.getOrDefault("devGrouporBVRestricted",false);
        boolean discoveryWrite =(Boolean)permissions.getOrDefault("discoveryWrite",false);
        boolean fwaSettingsRead =(Boolean)permissions.getOrDefault("fwaSettingsRead",false);
        boolean alarmsRead =(Boolean)permissions.getOrDefault("alarmsRead",false);
        boolean discoveryRead =(Boolean)permissions.getOrDefault("discoveryRead",false);
        // Same expression as in getNotApplicableTabIdentifiers, where a true value stops the agent
        // block from hiding Settings_Agent. Here it sets that tab's link.
        boolean nfaShowAgent = isAdministrator && (isNFAPlug || isDPIPlug) && !isMSPEdition;
        
        HashMap<String, String> urlMap = new HashMap<>();        
        // Dashboard_NFA points at the probe statistics dashboard on a central server with no EE
        // probe selected, and on any MSP central. Dashboard_FWA gets its probe summary only in the
        // first case.
        if((isCentralServer && !isEEProbeSelected) || isMSPCentral) {
            urlMap.put("Dashboard_NFA","/Home/Dashboard/NFA/dashboard.name.nfaprobestats");
        }
        if(isCentralServer && !isEEProbeSelected) {
            urlMap.put("Dashboard_FWA", "/Home/Dashboard/FWA/dashboard.fwaee.probesummary");
        }
        // These three keys always exist in the result and keep the empty string when no rule below
        // sets them. Reports_NCM stays empty only on a central or MSP central server for a user
        // without reportsRead.
        urlMap.put("Monitoring_OpUtils", "");
        urlMap.put("Monitoring_NCM", "");
        urlMap.put("Reports_NCM", "");
        
        // Dashboard_NCM gets the EE summary on a central server or MSP central with a valid EE
        // installation.
        if ((isCentralServer || isMSPCentral) && isValidEEInstallation) {
            urlMap.put("Dashboard_NCM", "/Home/Dashboard/NCM/dashboard.name.nwconfigee");
        }

        // Same condition under which appendAdditionalClientData renames Dashboard_OpUtils and
        // marks it as having a submenu.
        if (isOPUPlug && !isCentralServer) {
            urlMap.put("Dashboard_OpUtils", "/Home/Dashboard/OPUTILS/dashboard.name.ipam");
        } 
        
        // The first matching permission picks the NCM landing list. Example: a user with only
        // ncmComplianceRead and ncmFirmwareVulnerabilityRead lands on Compliance, because
        // compliance is tested first. The schedules page is reached only when isOPMPlus is true,
        // with ncmConfigAutomationRead and none of the earlier permissions.
        if (adminAccess || operatorAccess || ncmRestricted) {
            urlMap.put("Monitoring_NCM", "/Inventory/List/ConfigMgmt/Devices");
        } else if (ncmDevMgmtRead) {
            urlMap.put("Monitoring_NCM", "/Inventory/List/ConfigMgmt/Devices");            
        } else if (ncmDevGroupsRead) {
            urlMap.put("Monitoring_NCM", "/Inventory/List/ConfigMgmt/DGroupGrid");
        } else if (ncmComplianceRead) {
            urlMap.put("Monitoring_NCM", "/Inventory/List/ConfigMgmt/Compliance");
        } else if (ncmFirmwareVulnerabilityRead) {
            urlMap.put("Monitoring_NCM", "/Inventory/List/ConfigMgmt/FirmwareVulnerability");
        } else if (isOPMPlus && ncmConfigAutomationRead) {
            urlMap.put("Monitoring_NCM", "/NCMConfigAutomation/Schedules/AllSchedules");
        }

        // Runs after the permission chain. In EE scalability mode with the central selected and
        // the NCM plug active, the EE summary dashboard therefore replaces whatever the chain
        // chose.
        if (isEECentralSelected && isOPMEEScalabilityMode && isNCMPlug) {
            urlMap.put("Monitoring_NCM", "/Home/Dashboard/Overview/ncmee.summary.dashboard");
        }

        // Same preference as the OpUtils fallback in getLocalStorageValues: IPAM, then SPM, then
        // rogue. A user with none of the three keeps the empty string here, while
        // getLocalStorageValues falls back to the rogue list.
        if(ipamRead) {
            urlMap.put("Monitoring_OpUtils","/Inventory/List/OpUtils/Subnets");
        } else if (spmRead) {
            urlMap.put("Monitoring_OpUtils","/Inventory/List/OpUtils/Switches");
        } else if (rougueDetectionRead) {
            urlMap.put("Monitoring_OpUtils","/Inventory/List/OpUtils/Rogue");
        }
        
        // Reports_OpUtils gets a link only with reportsRead plus IPAM or SPM read; otherwise no
        // key is added.
        if(ipamRead && reportsRead) {
            urlMap.put("Reports_OpUtils","/Reports/Reports.IPAM/UnUsedIPsViewBySubnet");
        } else if (spmRead && reportsRead) {
            urlMap.put("Reports_OpUtils","/Reports/Reports.SPM/SwitchesByUsage");
        }
        
        // With reportsRead, NCM reports open the hardware inventory report off central servers and
        // the OS version report on a central or MSP central. FWA reports then open the saved
        // profiles. Without reportsRead, NCM lands on configuration analysis off central servers,
        // and FWA falls back to rule management, then compliance standards, then no entry.
        if(reportsRead) {            
            if(!isCentralServer && !isMSPCentral) {
                urlMap.put("Reports_NCM","/Reports/NCM/HwInvReport");
            } else {
                urlMap.put("Reports_NCM","/Reports/NCM/OSVersion");
            }

            urlMap.put("Reports_FWA","/Reports/Reports.FWAReports/MyReports/Profiles");
        } else {
            if(!isCentralServer && !isMSPCentral) {
                urlMap.put("Reports_NCM","/Reports/NCM/ConfigAnalysis");
            }
            if (ruleManagementRead) {
                urlMap.put("Reports_FWA","/FWANewCompliance/RuleManagement/Overview");
            } else if (fwaComplianceRead) {
                urlMap.put("Reports_FWA","/FWACompliance/Standards");
            }
        }
        
        // Settings_Tools lands on the ping page only with toolsetWrite; otherwise it gets no
        // entry.
        if(toolsetWrite) {
            urlMap.put("Settings_Tools", "/Settings/Tools/Diagnostic/Ping");
        }
        
        // On a central server, or an MSP central without a probe selected, the discovery landing
        // page follows the role: the rule engine for isOPMAdminAllDevices, and credential monitors
        // for other discovery readers. Other users get no entry, and
        // getNotApplicableTabIdentifiers hides the tab for them.
        if(isCentralServer || (isMSPCentral && !isProbeSelected) ) {
            if (isOPMAdminAllDevices) {
                urlMap.put("Settings_Discovery", "/Settings/Discovery/RuleEngine");
            } else if (discoveryRead) {
                urlMap.put("Settings_Discovery", "/Settings/Discovery/Credentials/Monitors");
            }
        }

        if(deviceAndInterfaceGroupsRead && !isCentralServer) {
            urlMap.put("Settings_ConfigurationIntTemplate", "/Settings/Configurations/InterfaceTemplate/Groups");
        } 

        // These four conditions are the negation of the first half of the Settings_Notifications
        // hide rule in getNotApplicableTabIdentifiers. When this link is set, that rule cannot
        // hide the tab.
        if(isAuthorized && notificationProfileRead && isOPMPlug && isOPMAllDevicesUser) {
            urlMap.put("Settings_Notifications", "/Settings/Notification/Index");
        }
        // Off a central server Settings_NCM always gets a key. Admins without ncmRestricted land
        // on the client-server page. Otherwise, holders of ncmRestricted, ncmConfigAutomationRead
        // or operatorAccess land on the custom template page. The rest go to SNMP mapping with
        // ncmDevMgmtRead, to compliance policy with ncmComplianceRead, or get an empty string.
        // Example: operatorAccess without adminAccess gives the custom template page.
        if(!isCentralServer) {
            String url = "";
            if(adminAccess && !ncmRestricted) {
                url = "/Settings/NcmConfig/Basic/ClientServer";
            } else if (!ncmRestricted && !ncmConfigAutomationRead && !operatorAccess) {
                if(ncmDevMgmtRead) {
                    url = "/Settings/NcmConfig/DeviceSNMPMapping";
                } else if(ncmComplianceRead) {
                    url = "/Settings/NcmConfig/Compliance/Policy";
                }
            } else {
                url = "/Settings/NcmConfig/Admin/CustomTemplate";
            }
            
            urlMap.put("Settings_NCM",url);
        }

        // The FWA add-device tab opens its CLI page only for holders of discoveryWrite.
        if (discoveryWrite) {
            urlMap.put("Settings_FWAAddDevice", "/Settings/FirewallConfig/AddDevice/CLI");
        }

        // The syslog link needs fwaSettingsRead, while getNotApplicableTabIdentifiers keeps
        // Settings_FWAServer for any of three FWA read permissions. A user with only rule
        // management or compliance read keeps the tab without an entry here.
        if (isAuthorized && fwaSettingsRead) {
            urlMap.put("Settings_FWAServer", "/Settings/FirewallConfig/FWA/SysLog");
        }

        // The FWA system link is set for any authorized user outside isFWAAuditEdition.
        // Administrator status is not checked here.
        if (isAuthorized && !isFWAAuditEdition) {
            urlMap.put("Settings_FWASystem", "/Settings/FirewallConfig/System/ImportedLog");   
        } 

        // Settings_FWA lands on syslog settings for an authorized holder of fwaSettingsRead. It
        // lands on the alert profile page for a user with alarmsRead but none of the three FWA
        // read permissions. An unauthorized holder of fwaSettingsRead matches neither branch and
        // gets no entry.
        if(fwaSettingsRead && isAuthorized){
            urlMap.put("Settings_FWA", "/Settings/FirewallConfig/FWA/SysLog");
        } else if(!fwaSettingsRead && !ruleManagementRead && !fwaComplianceRead && alarmsRead) {
            urlMap.put("Settings_FWA", "/Settings/FirewallConfig/FWAlertProfile");
        }  

        
        // In OPU-only mode Settings_OpUtils opens the rogue page. In the same mode
        // getSecondLevelLink returns null for Settings_Basic.
        if(isOPUPlugAloneActive) {
            urlMap.put("Settings_OpUtils", "/Settings/OpUtils/Rogue");
        }
        
        if(nfaShowAgent) {
            urlMap.put("Settings_Agent","/Settings/Agents/NPS");
        }

        // For a customer user on an MSP central, Settings_Basic opens proxy settings and
        // Settings_Configuration opens the elements group index. In this case getSecondLevelLink
        // returns null for both tabs.
        if(isMSPCentral && isCustomerUserType) {
            urlMap.put("Settings_Basic","/Settings/Basic/Proxy");
            urlMap.put("Settings_Configuration","/Settings/Configurations/ElementsGroup/Index");
        }
        
        return urlMap;
    }

    /**
     * Adds per-tab fields to clientResultData in place: a display name, a hasSubMenu flag stored
     * as the string "true", or an apmUrl. Tabs without a case are left untouched, and several
     * cases add nothing when their condition fails.
     */
    @Override
    public void appendAdditionalClientData(String tabIdentifier, JSONObject clientResultData, HashMap requestDataMap) {
        // Locals declared in one case, such as productMeta, userMeta, apmDetails and name, stay in
        // scope in later cases, which therefore assign them instead of redeclaring them. Moving a
        // declaring case below a case that assigns its variable, or redeclaring the variable,
        // breaks compilation.
        switch(tabIdentifier) {
            case "Dashboard_OpUtils":
                HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
                HashMap userMeta = (HashMap) requestDataMap.get("userMeta");

                boolean isOPUPlug = (Boolean) userMeta.get("isOPUPlug");
                boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
                
                // Same condition as the Dashboard_OpUtils link in handleURLConfiguration, so the
                // renamed tab and its IPAM dashboard link appear together.
                if (isOPUPlug && !isCentralServer) {
                    clientResultData.put("name", "dashboard.name.ipam");
                    clientResultData.put("hasSubMenu", "true");
                }
                break;
            case "Monitoring_All":
                productMeta = (HashMap) requestDataMap.get("productMeta");
                boolean isOPMPlus = (Boolean) productMeta.get("isOPMPlus");
                
                // When isOPMPlus is true, Monitoring_All takes the devices label. Otherwise its
                // name is left as defined.
                if(isOPMPlus){
                    clientResultData.put("name", "NFAWidget.devices");
                }
                break;
            case "Maps_NetworkMap":
                // The label is the first looked-up string followed by the second in parentheses.
                String name = NmsUtil.GetString("webclient.opm.obserMap.header") +" (" + NmsUtil.GetString("webclient.opm.feature.beta")+")";
                clientResultData.put("name", name);
                break;
            case "APM_MonitorGroups":
                HashMap<String, String> apmDetails = clientHandlerUtil.getAPMDetails(requestDataMap);
                if (apmDetails != null && !apmDetails.isEmpty()) {
                    String apmBuildNumber = apmDetails.get("apmBuildNumber");
                    String url = "method=showResourceTypesAll&oldtab=6&viewmontype=All&showmanage=true&group=All";
                    // The build number selects between two resource view URLs: below 16250 the
                    // category view, otherwise the all-types view. Both get the same suffix in the
                    // put. Example: "16000" gives the category view and "16250" gives the
                    // all-types view.
                    if(Integer.parseInt(apmBuildNumber) < 16250) {
                        url = "method=showResourceTypes&monitor_viewtype=categoryview&group=All";
                    }                    
                    clientResultData.put("apmUrl", "/showresource.do?"+url+"&plugin_view=true&PRINTER_FRIENDLY=true&opm_user=");
                }
                break;
            case "APM_AlarmsConfigureAlarms":                
                apmDetails = clientHandlerUtil.getAPMDetails(requestDataMap);
                if (apmDetails != null && !apmDetails.isEmpty()) {
                    boolean isAPMCentralEdition = Boolean.parseBoolean(apmDetails.get("isAPMCentralEdition"));
                    // &monitor=true is inserted only when isAPMCentralEdition is false. The rest
                    // of the link is fixed.
                    String apmUrl = "/showActionProfiles.do?method=getResourceProfiles&admin=true"+(!isAPMCentralEdition ? "&monitor=true" : "")+"&plugin_view=true&PRINTER_FRIENDLY=true&opm_user=";                    
                    clientResultData.put("apmUrl", apmUrl);
                }
                break;
            case "APM_AlarmsThresholdProfiles":
                apmDetails = clientHandlerUtil.getAPMDetails(requestDataMap);
                if (apmDetails != null && !apmDetails.isEmpty()) {
                    // Threshold profile and action links are set only for APM operators. Other
                    // users get no apmUrl for these two tabs.
                    boolean isAPMOperator = Boolean.parseBoolean(apmDetails.get("isAPMOperator"));
                    if(isAPMOperator) {
                        clientResultData.put("apmUrl", "/common/viewThreshold.do?PRINTER_FRIENDLY=true&plugin_view=true&opm_user=");
                    }
                }
                break;
            case "APM_AlarmsThresholdActions":
                apmDetails = clientHandlerUtil.getAPMDetails(requestDataMap);
                if (apmDetails != null && !apmDetails.isEmpty()) {
                    boolean isAPMOperator = Boolean.parseBoolean(apmDetails.get("isAPMOperator"));
                    if (isAPMOperator) {
                        clientResultData.put("apmUrl", "/common/viewActions.do?PRINTER_FRIENDLY=true&plugin_view=true&opm_user=");
                    }
                }
                break;
            // These four report tabs share one case. All of them get hasSubMenu except on an MSP
            // central, and only Reports_OpManager is renamed to the Monitoring label in RMM
            // edition.
            case "Reports_OpUtils":
            case "Reports_OpManager":
            case "Reports_APM":
            case "Reports_Settings":
                productMeta = (HashMap) requestDataMap.get("productMeta");
                boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
                boolean isRMMEdition = (Boolean) productMeta.get("isRMMEdition");
                
                if (!isMSPCentral) {
                    clientResultData.put("hasSubMenu", "true");
                }

                if (isRMMEdition && tabIdentifier.equals("Reports_OpManager")) {
                    clientResultData.put("name", "webclient.tabname.Monitoring");
                }
                break;
            // Each of these labels joins two looked-up strings with a space, except the URL and
            // web apps label, which uses " / ".
            case "Reports_APMCapacityPlanning":
                name = NmsUtil.GetString("webclient.capacityplanning") +" "+ NmsUtil.GetString("nfa.report.name");
                clientResultData.put("name", name);
                break;
            case "Reports_APMCloudApps":
                name = NmsUtil.GetString("webclient.tabname.Cloud") +" "+ NmsUtil.GetString("NFADB.Apps");
                clientResultData.put("name", name);
                break;
            case "Reports_APMForecast":
                name = NmsUtil.GetString("nfa.reports.forecast") +" "+ NmsUtil.GetString("nfa.report.name");
                clientResultData.put("name", name);
                break;
            case "Reports_APMInventory":
                name = NmsUtil.GetString("webclient.tabname.inventory") +" "+ NmsUtil.GetString("nfa.report.name");
                clientResultData.put("name", name);
                break;
            case "Reports_APMUrlWebApps":
                name = NmsUtil.GetString("dpi.urls")+" / "+NmsUtil.GetString("webclient.reports.apm.webappsreport");
                clientResultData.put("name", name);
                break;
            case "Reports_FWAPolicyOverview":
                name = NmsUtil.GetString("widget.name.compPolicy") +" "+ NmsUtil.GetString("dashboard.name.overview");
                clientResultData.put("name", name);
                break;
            case "Reports_FWAUnused":
                name = NmsUtil.GetString("widget.name.compRule") +" "+ NmsUtil.GetString("fwa.policy.cleanup");
                clientResultData.put("name", name);
                break;
            case "Reports_FWAReorder":
                name = NmsUtil.GetString("widget.name.compRule") +" "+ NmsUtil.GetString("fwa.policy.reorder");
                clientResultData.put("name", name);
                break;
            // Settings_FWA gets a submenu only with fwaSettingsRead, the permission that also
            // gives it the syslog link in handleURLConfiguration. As the last case it needs no
            // break.
            case "Settings_FWA":
                userMeta = (HashMap) requestDataMap.get("userMeta");
                HashMap permissions = (HashMap)userMeta.get("permissions");
                boolean fwaSettingsRead =(Boolean)permissions.getOrDefault("fwaSettingsRead",false);
                
                if (fwaSettingsRead) {
                    clientResultData.put("hasSubMenu", "true");
                }
        }
    }

    /**
     * Parses the header definition once, and later calls share the result. If parseHeaderXml
     * returns null, the field stays null and the next call parses again.
     */
    @Override
    public LinkedHashMap<String, LinkedHashMap<String, String>> getHeaderMap() {
        if (headerMap == null) {
            String headerPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_OPMHEADER;
            headerMap = clientHandlerUtil.parseHeaderXml(headerPath);
        }
        return headerMap;
    }

    /**
     * Loads the top-level menu from the OPM definition, then merges the alarm definition and, when
     * NmsUtil.isOPMPLUS is false, the workflow definition. An extra file whose parse returns null
     * is skipped. If the base parse fails, nothing is merged and the next call starts over.
     */
    @Override
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getClientDataMap() {
        if (clientDataMap == null) {
            
            String opmClientPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_OPM;
            clientDataMap = clientHandlerUtil.clientXMLParser(opmClientPath);
            
            if (clientDataMap != null) {
                String alarmPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_ALARM;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> alarmMap = clientHandlerUtil.clientXMLParser(alarmPath);
                if(alarmMap != null) {
                    clientHandlerUtil.mergeMap(clientDataMap, alarmMap);
                }
                // Uses the static NmsUtil.isOPMPLUS rather than a request flag, so the cached map
                // reflects that setting as it was at first load.
                if(!NmsUtil.isOPMPLUS) {
                    String workFlowPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_WORKFLOW;
                    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> workFlowMap = clientHandlerUtil.clientXMLParser(workFlowPath);
                    if(workFlowMap != null) {
                        clientHandlerUtil.mergeMap(clientDataMap, workFlowMap);
                    }
                }
            }
        }
        return clientDataMap;
    }

    /**
     * Second-level map built from the secondary menu file. Outside OPM Plus it also includes the
     * virtualization definition.
     */
    @Override
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getSecondaryLevelClientDataMap() {
        if(secondaryLevelClientDataMap == null) {
            String secondLevelPath = FileConstants.CONF_ACTUALDIR + secondaryLevelMenuLink;
            secondaryLevelClientDataMap = clientHandlerUtil.clientXMLParser(secondLevelPath);
            // Virtualization entries join the second level only outside OPM Plus. In OPM Plus the
            // same file is merged into the third level by getThirdLevelClientDataMap under Server_Virtualization, so the
            // menu appears at exactly one level.
            if(secondaryLevelClientDataMap != null && !NmsUtil.isOPMPLUS){
                String virtualPath = FileConstants.CONF_ACTUALDIR + virtualLink;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> virtualMap = clientHandlerUtil.clientXMLParser(virtualPath);
                if(virtualMap != null) {
                    clientHandlerUtil.mergeMap(secondaryLevelClientDataMap, virtualMap);
                }
            }
        }
        return secondaryLevelClientDataMap;
    }

    /**
     * Third-level map: the base file, then the NFA, NCM, virtualization (only when
     * NmsUtil.isOPMPLUS is set), OPU, audit, basic settings, tools and third-level alarm
     * definitions. Each is merged only when its parse returned non-null, in this written order,
     * and nothing is merged if the base parse fails.
     */
    @Override
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getThirdLevelClientDataMap() {
       
        if (thirdLevelClientDataMap == null) {
            
            String thirdLevelPath = FileConstants.CONF_ACTUALDIR + thirdLevelMenuLink;
            thirdLevelClientDataMap = clientHandlerUtil.clientXMLParser(thirdLevelPath);
            
            if(thirdLevelClientDataMap != null){
                
                String nfaPluginPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_NFAPLUGIN;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> nfaPluginMap = clientHandlerUtil.clientXMLParser(nfaPluginPath);

                if (nfaPluginMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, nfaPluginMap);
                }

                String ncmPluginPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_NCMPLUGIN;

                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> ncmPluginMap = clientHandlerUtil.clientXMLParser(ncmPluginPath);

                if (ncmPluginMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, ncmPluginMap);
                }
                
                if(NmsUtil.isOPMPLUS) {
                    String virtualPath = FileConstants.CONF_ACTUALDIR + virtualLink;
                    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> virtualMap = clientHandlerUtil.clientXMLParser(virtualPath);
                    if(virtualMap != null) {
                        // Renames the parsed Virtualization entry to Server_Virtualization, the
                        // tab getNotApplicableTabIdentifiers keeps only for OPM Plus with the OPM
                        // plug. The renamed key moves to the end of the LinkedHashMap. If the file
                        // has no Virtualization key, remove returns null and that null is stored
                        // under the new key.
                        virtualMap.put("Server_Virtualization", virtualMap.remove("Virtualization"));
                        clientHandlerUtil.mergeMap(thirdLevelClientDataMap, virtualMap);
                    }
                }

                String thirdLevelOPUPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_OPUPLUGIN;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> thirdLevelOPUMap = clientHandlerUtil.clientXMLParser(thirdLevelOPUPath);
                if(thirdLevelOPUMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, thirdLevelOPUMap);
                }

                String auditPluginPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_AUDIT;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> auditPluginMap = clientHandlerUtil.clientXMLParser(auditPluginPath);
                if(auditPluginMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, auditPluginMap);
                }

                String basicSettingPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_BASICSETTING;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> basicSettingsMap = clientHandlerUtil.clientXMLParser(basicSettingPath);
                if(basicSettingsMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, basicSettingsMap);
                }
                
                String toolsTabPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_TOOLS;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> toolsTabMap = clientHandlerUtil.clientXMLParser(toolsTabPath);
                if(toolsTabMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, toolsTabMap);
                }
                
                String alarmsTabPath = FileConstants.CONF_ACTUALDIR + ITOMMenuClientHandler.ITOMMENULINK_ALARMTHIRDLEVEL;
                LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> alarmsMap = clientHandlerUtil.clientXMLParser(alarmsTabPath);
                if(alarmsMap != null) {
                    clientHandlerUtil.mergeMap(thirdLevelClientDataMap, alarmsMap);
                }
            }           
        }
        return thirdLevelClientDataMap;
    }

    /**
     * Fourth-level map: a single file with no merges, cached the same lazy way.
     */
    @Override
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getFourthLevelClientDataMap() {
        
        if (fourthLevelClientDataMap == null) {
            String fourthPath = FileConstants.CONF_ACTUALDIR + fourthLevelMenuLink;
            fourthLevelClientDataMap = clientHandlerUtil.clientXMLParser(fourthPath);
        }
        
        return fourthLevelClientDataMap;
    }

    /**
     * Eight container tabs count as applicable only when they have at least one third-level entry;
     * a null or empty array returns false. Every other tab identifier returns true and leaves the
     * decision to the other methods.
     */
    @Override
    public boolean isSecondLevelTabApplicable(String tabIdentifier, JSONArray thirdLevelArray, HashMap requestDataMap) {
        
        switch (tabIdentifier) {
            case "Reports_Audit":
            case "Monitoring_WAN":
            case "Server_OS":
            case "Server_Applications":
            case "Settings_Basic":
            case "Settings_Discovery":
            case "Settings_Configuration":
            case "Settings_Agent":
                if (thirdLevelArray != null && !thirdLevelArray.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
        }
        
        return true;
    }


    /**
     * Returns the link of the first third-level entry for a few container tabs, so they open on
     * their first child. For any other tab, an empty array or an excluded case, it returns null.
     * The first entry must be a JSONObject that has a link.
     */
    @Override
    public String getSecondLevelLink(String tabIdentifier, JSONArray thirdLevelArray, HashMap requestDataMap) {
        
        JSONObject subMenu;
        
        switch (tabIdentifier) {
                case "Dashboard_Overview":
                    HashMap userMeta = (HashMap) requestDataMap.get("userMeta");

                    boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");

                    // Dashboard_Overview links to its first child only with the OPM plug.
                    if(isOPMPlug && thirdLevelArray != null && !thirdLevelArray.isEmpty()) {
                        subMenu = (JSONObject) thirdLevelArray.get(0);
                        return (String) subMenu.get("link");
                    } else {
                        return null;
                    }
                case "Monitoring_WAN":
                case "Server_OS":
                case "Server_Applications":
                    if(thirdLevelArray != null && !thirdLevelArray.isEmpty()) {
                        subMenu = (JSONObject) thirdLevelArray.get(0);
                        return (String) subMenu.get("link");
                    } else {
                        return null;
                    }
                case "Settings_Basic":
                    userMeta = (HashMap) requestDataMap.get("userMeta");
                    HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
                    
                    boolean isOPUPlugAloneActive = (Boolean) userMeta.get("isOPUPlugAloneActive");
                    boolean isCustomerUserType = (Boolean) userMeta.get("isCustomerUserType");
                    boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");

                    // Returns null in OPU-only mode and for an MSP customer.
                    // handleURLConfiguration supplies the proxy link for Settings_Basic in the MSP
                    // customer case.
                    if(!isOPUPlugAloneActive && !(isMSPCentral && isCustomerUserType)) {
                        if (thirdLevelArray != null && !thirdLevelArray.isEmpty()) {
                            subMenu = (JSONObject) thirdLevelArray.get(0);
                            return (String) subMenu.get("link");
                        }
                    } else {
                        return null;
                    }
                    // Reached when the case applies but the array is empty. Control then falls
                    // through to the final return null.
                    break;

                case "Settings_Configuration":
                    userMeta = (HashMap) requestDataMap.get("userMeta");
                    productMeta = (HashMap) requestDataMap.get("productMeta");
                    
                    isCustomerUserType = (Boolean) userMeta.get("isCustomerUserType");
                    isMSPCentral = (Boolean) productMeta.get("isMSPCentral");

                    // Same MSP customer exclusion as Settings_Basic, without the OPU-only case.
                    if(!(isMSPCentral && isCustomerUserType)) {
                        if(thirdLevelArray != null && !thirdLevelArray.isEmpty()) {
                            subMenu = (JSONObject) thirdLevelArray.get(0);
                            return (String) subMenu.get("link");
                        } 
                    } else {
                        return null;
                    }
                    break;

        }
        
        return null;
    }

    /**
     * Builds the set of header tab names to hide. Like the tab method it only adds, so a header is
     * hidden if any rule matches.
     */
    @Override
    public Set<String> getNotApplicableHeaderTab(HashMap requestDataMap) {
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap requestMap = (HashMap) requestDataMap.get("reqData");
        
        //product meta derived boolean
        boolean isOPMPlus = (Boolean) productMeta.get("isOPMPlus");
        boolean isOPMEEScalabilityMode = (Boolean) productMeta.get("isOPMEEScalabilityMode");
        boolean isOPMStandardEdition = (Boolean) productMeta.get("isOPMStandardEdition");
        boolean isOPMLiteEdition = (Boolean) productMeta.get("isOPMLiteEdition");
        boolean isOPMEEUnifiedConsoleView = (Boolean) productMeta.get("isOPMEEUnifiedConsoleView");
        boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isValidEEInstallation = (Boolean)productMeta.get("isValidEEInstallation");
        boolean isRMMCentral = (Boolean)productMeta.get("isRMMCentral");
        boolean isARM = (Boolean) productMeta.get("isARM");
        boolean isKingbaseDB = (Boolean) productMeta.get("isKingbaseDB");

        //user meta derived boolean
        boolean isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
        boolean isEEProbeSelected = Boolean.parseBoolean((String) requestMap.get("isEEProbeSelected"));
        boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");
        boolean isStoragePlug = (Boolean) userMeta.get("isStoragePlug");
        boolean isAPMPlug = (Boolean) userMeta.get("isAPMPlug");
        boolean isNCMPlug = (Boolean)userMeta.get("isNCMPlug");
        boolean isCustomer = (Boolean) userMeta.get("isCustomer");
        boolean isNCMPowerUser = (Boolean)userMeta.get("isNCMPowerUser");
        boolean isOperator = (Boolean)userMeta.get("isOperator");
        boolean isNFAPlug = (Boolean)userMeta.get("isNFAPlug");
        boolean isFWAPlug = (Boolean)userMeta.get("isFWAPlug");
        boolean isOPUPlug = (Boolean)userMeta.get("isOPUPlug");
        boolean isDPIPlug = (Boolean)userMeta.get("isDPIPlug");
        boolean showWorkflow = (Boolean)userMeta.get("showWorkflow");
        boolean isOPMAllDevicesUser = (Boolean)userMeta.get("isOPMAllDevicesUser");
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean dashboardRead = (Boolean)permissions.getOrDefault("dashboardRead",false);
        boolean intfGroupRestricted = (Boolean)permissions.getOrDefault("intfGroupRestricted",false);
        boolean operatorAccess = (Boolean)permissions.getOrDefault("operatorAccess",false);
        boolean ncmConfigAutomationRead = (Boolean)permissions.getOrDefault("ncmConfigAutomationRead",false);
        boolean devGrouporBVRestricted = (Boolean)permissions.getOrDefault("devGrouporBVRestricted",false);

        //Derived Booleans
        boolean showAPM = !isARM && !isKingbaseDB;
        
        Set<String> notApplicableHeaderTab = new HashSet<>();
        
        // Without the OPM plug, the Inventory, Maps and Server headers go.
        if(!isOPMPlug) {
            notApplicableHeaderTab.add("Inventory");
            notApplicableHeaderTab.add("Maps");           
            notApplicableHeaderTab.add("Server");           
        }
        if(isOPMPlus && !isOPMPlug && !isStoragePlug) {
            notApplicableHeaderTab.add("Server");
        }
        // In EE scalability mode with the central selected, these five headers are hidden only for
        // users without dashboardRead. Users who hold it keep them, and getLocalStorageValues
        // routes each one to its EE summary dashboard.
        if(isOPMEEScalabilityMode && !dashboardRead && isEECentralSelected) {
            notApplicableHeaderTab.add("Inventory");
            notApplicableHeaderTab.add("Monitoring");
            notApplicableHeaderTab.add("Server");
            notApplicableHeaderTab.add("Virtualization");
            notApplicableHeaderTab.add("Storage");
        }
        // An interface-group restriction keeps Inventory, whose landing page getLocalStorageValues
        // sets to the interface summary. It hides Monitoring, Server and APM here, and
        // Virtualization below.
        if ( intfGroupRestricted ) {
            notApplicableHeaderTab.add("Monitoring");
            notApplicableHeaderTab.add("Server");            
            notApplicableHeaderTab.add("APM");
        }
        if ( isOPMStandardEdition || !isOPMPlug || intfGroupRestricted){
            notApplicableHeaderTab.add("Virtualization");
        }
        if (  isOPMLiteEdition || !isStoragePlug ) {
            notApplicableHeaderTab.add("Storage");
        }
        // isOPMEEUnifiedConsoleView is read only here. When it is set, selecting an EE probe hides
        // the APM header.
        if ( isOPMEEUnifiedConsoleView  && isEEProbeSelected ) {
            notApplicableHeaderTab.add("APM");            
        }
        if (!isAPMPlug) {
            notApplicableHeaderTab.add("APM");
        }
        if(!showWorkflow) {
            notApplicableHeaderTab.add("Workflows");
        }
        // Exact complement of the two Automation puts in handleHeaderURLConfiguration. The header
        // is hidden just when neither the workflow link nor the NCM configlet link would be set.
        if(!showWorkflow && (!isNCMPlug || (!operatorAccess && !ncmConfigAutomationRead) || isOPMLiteEdition)) {
            notApplicableHeaderTab.add("Automation");
        }
        // Settings needs an all-devices user. A customer additionally needs both the NCM plug and
        // NCM power-user status.
        if (!isOPMAllDevicesUser || ((isCustomer) && (!isNCMPlug || !isNCMPowerUser)) ) {
            notApplicableHeaderTab.add("Settings");
        }
        // For operators, Settings goes on a valid EE central server, and when no operator-usable
        // plug remains. The second condition is the complement of the three branches in
        // handleHeaderURLConfiguration that pick an operator Settings link. Example: an operator
        // on a central server with only the NFA plug loses Settings.
        if (isOperator) {
            if(isValidEEInstallation && isCentralServer) {
                notApplicableHeaderTab.add("Settings");
            }
            if((!isNFAPlug || isCentralServer) && !isNCMPlug && !isFWAPlug) {
                notApplicableHeaderTab.add("Settings");
            }
        }
        // MSP and RMM centrals hide Workflows and APM. Only the RMM central also hides Settings.
        if(isMSPCentral || isRMMCentral) {
            notApplicableHeaderTab.add("Workflows");
            notApplicableHeaderTab.add("APM");
            if (isRMMCentral) {
                notApplicableHeaderTab.add("Settings");
            }
        }
        // Monitoring stays while any one of these six plugs is active. Alarms, below, needs one of
        // four.
        if (!isOPMPlug && !isNFAPlug && !isNCMPlug && !isFWAPlug && !isOPUPlug && !isDPIPlug) {
            notApplicableHeaderTab.add("Monitoring");
        }
        
         if (!isOPMPlug && !isFWAPlug && !isNCMPlug && !isNFAPlug) {
            notApplicableHeaderTab.add("Alarms");
        }
         // showAPM here depends only on isARM and isKingbaseDB. The tab-level showAPM also needs
         // the OPM and APM plugs and excludes MSP and Lite. The APM header is dropped as well by
         // the four checks above.
         if(!showAPM){
            notApplicableHeaderTab.add("APM");
         }

        return notApplicableHeaderTab;
    }

    /**
     * Supplies header landing links that depend on plugs and permissions: Automation for anyone,
     * and Settings for operators only. A later put replaces an earlier one.
     */
    @Override
    public HashMap<String, String> handleHeaderURLConfiguration(HashMap requestDataMap) {
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap requestMap = (HashMap) requestDataMap.get("reqData");
        boolean isOPMLiteEdition = (Boolean) productMeta.get("isOPMLiteEdition");
        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isOPMEEScalabilityMode = (Boolean) productMeta.get("isOPMEEScalabilityMode");
        boolean isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
        boolean isNCMPlug = (Boolean) userMeta.get("isNCMPlug");
        boolean isOperator = (Boolean) userMeta.get("isOperator");
        boolean isNFAPlug = (Boolean) userMeta.get("isNFAPlug");
        boolean isFWAPlug = (Boolean) userMeta.get("isFWAPlug");
        boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");        
        boolean showWorkflow = (Boolean)userMeta.get("showWorkflow");
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean operatorAccess = (Boolean)permissions.getOrDefault("operatorAccess",false);
        boolean ncmConfigAutomationRead = (Boolean)permissions.getOrDefault("ncmConfigAutomationRead",false);

        HashMap<String, String> headerURLMap = new HashMap<String, String>();
        if(showWorkflow){
            headerURLMap.put("Automation", "/Workflows/AllWorkflows");
        }
        // Runs after the workflow put, so a user who qualifies for both lands on NCM configlets
        // rather than on workflows.
        if(isNCMPlug && (operatorAccess || ncmConfigAutomationRead) && !isOPMLiteEdition){
            headerURLMap.put("Automation", "/NCMConfigAutomation/Configlets/CustomTemplate");
        }
        // Priority for the operator Settings link: NFA network settings off a central server, then
        // NCM custom templates, then FWA device rules.
        if(isOperator) {
            if (isNFAPlug && !isCentralServer) {
                headerURLMap.put("Settings", "/Settings/NetflowConfig/Map/AppList");
            } else if (isNCMPlug) {
                headerURLMap.put("Settings", "/Settings/NcmConfig/Admin/CustomTemplate");
            } else if (isFWAPlug) {
                headerURLMap.put("Settings", "/Settings/FirewallConfig/FWA/DeviceRule");
            }
        }
        return headerURLMap;
    }

    /**
     * Returns a header tab's landing path, taken from the user's last stored view or a default.
     * null means no path was decided. Only Inventory, Monitoring, Server, Virtualization and
     * Storage are handled. In EE scalability mode with the central selected, each of these returns
     * its EE summary dashboard before any stored value is read.
     */
    @Override
    public String getLocalStorageValues(String tabIdentifier, HashMap requestDataMap) {
        
        JSONObject result;
        // Looked up before the switch, so the lookup runs even for tab identifiers the switch does
        // not handle.
        long userID = APIUtil.getInstance().getUserId();
        
        switch (tabIdentifier) {
            case "Inventory":
                HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
                HashMap requestMap = (HashMap) requestDataMap.get("reqData");
                HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
                boolean isOPMEEScalabilityMode = (Boolean)productMeta.get("isOPMEEScalabilityMode");
                boolean isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
                HashMap permissions = (HashMap)userMeta.get("permissions");
                boolean intfGroupRestricted =(Boolean)permissions.getOrDefault("intfGroupRestricted",false);
                
                if(isEECentralSelected && isOPMEEScalabilityMode) {
                    return "/Home/Dashboard/Overview/opmee.summary.inventory";
                }

                if(intfGroupRestricted) {
                    return "/Inventory/List/Summary/Interfaces";
                }
                
                // The stored selSub is appended as it is to form the path. Without a stored object
                // or selSub, this case returns null.
                result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID, "opmInv_mapView");
                if (result != null && result.has("selSub")) {
                    return "/Inventory/List/Summary/" + result.get("selSub");
                }   
                break;
            case "Monitoring":
                userMeta = (HashMap) requestDataMap.get("userMeta");
                requestMap = (HashMap) requestDataMap.get("reqData");
                productMeta = (HashMap) requestDataMap.get("productMeta");
                isOPMEEScalabilityMode = (Boolean) productMeta.get("isOPMEEScalabilityMode");
                isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
                boolean isNCMPlug = (Boolean) userMeta.get("isNCMPlug");
                boolean isOPUPlug = (Boolean) userMeta.get("isOPUPlug");
                boolean isNFAPlug = (Boolean) userMeta.get("isNFAPlug");
                boolean isFWAPlug = (Boolean) userMeta.get("isFWAPlug");
                boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");
                boolean isDPIPlug = (Boolean) userMeta.get("isDPIPlug");
                permissions = (HashMap)userMeta.get("permissions");
                boolean ipamRead =(Boolean)permissions.getOrDefault("ipamRead",false);
                boolean spmRead =(Boolean)permissions.getOrDefault("spmRead",false);

                if(isEECentralSelected && isOPMEEScalabilityMode) {
                    return "/Home/Dashboard/Overview/opmee.summary.network";
                }

                // Only the first active plug in this order is used: OPM, NFA, NCM, FWA, OPU, DPI.
                // Each reads its own stored key and has a fixed default, so any user with one of
                // these plugs gets a path. The OPM branch reads oldSelSub rather than selSub. With
                // none of the plugs, null is returned, the same case in which
                // getNotApplicableHeaderTab hides Monitoring.
                if (isOPMPlug) {
                    result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID,"opm_mapView");
                    if (result != null && result.has("oldSelSub")) {
                        return "/Inventory/List/Monitoring/" + result.get("oldSelSub");
                    } else {
                        return "/Inventory/List/Monitoring/Devices";
                    }
                } else if (isNFAPlug) {
                    result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID,"FlowAnalysis");
                    if (result != null && result.has("selSub")) {
                        return "/Inventory/List/FlowAnalysis/" + result.get("selSub");
                    } else {
                        return "/Inventory/List/FlowAnalysis/Devices";
                    }   
                } else if (isNCMPlug) {
                    result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID,"ncm_mapView");
                    if (result != null && result.has("selSub")) {
                        return "/Inventory/List/ConfigMgmt/" + result.get("selSub");
                    } else {
                        return "/Inventory/List/ConfigMgmt/Devices";
                    }  
                } else if (isFWAPlug) {
                    result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID,"fwa_mapView");
                    if (result != null && result.has("selSub")) {
                        return "/Inventory/List/LogMgmt/" + result.get("selSub");
                    } else {
                        return "/Inventory/List/LogMgmt/Devices";
                    }  
                } else if (isOPUPlug) {
                    result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID,"opu_mapView");
                    if (result != null && result.has("selSub")) {
                        return "/Inventory/List/OpUtils/" + result.get("selSub");
                    } else {
                        // With no stored selection, OpUtils lands on subnets for ipamRead,
                        // switches for spmRead, and otherwise the rogue list.
                        if(ipamRead) {
                            return "/Inventory/List/OpUtils/Subnets";
                        } else if (spmRead) {
                            return "/Inventory/List/OpUtils/Switches";
                        } else {
                            return "/Inventory/List/OpUtils/Rogue";
                        }
                    } 
                } else if (isDPIPlug) {
                    result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID,"PacketAnalysis");
                    if (result != null && result.has("selSub")) {
                        return "/Inventory/List/PacketAnalysis/" + result.get("selSub");
                    } else {
                        return "/Inventory/List/PacketAnalysis/TCP/apps";
                    } 
                }
                break;
            case "Server":
                requestMap = (HashMap) requestDataMap.get("reqData");
                productMeta = (HashMap) requestDataMap.get("productMeta");
                isOPMEEScalabilityMode = (Boolean)productMeta.get("isOPMEEScalabilityMode");
                isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
                if(isEECentralSelected && isOPMEEScalabilityMode) {
                    return "/Home/Dashboard/Overview/opmee.summary.servers";
                }
                // Like the OPM branch of Monitoring, Server reads oldSelSub, not selSub. Without
                // it the case returns null.
                result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID, "opmServer_mapView");
                if (result != null && result.has("oldSelSub")) {
                    return "/Inventory/List/Server/" + result.get("oldSelSub");
                }
                break;
            case "Virtualization":
                productMeta = (HashMap) requestDataMap.get("productMeta");
                requestMap = (HashMap) requestDataMap.get("reqData");
                isOPMEEScalabilityMode = (Boolean)productMeta.get("isOPMEEScalabilityMode");
                isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
                if(isEECentralSelected && isOPMEEScalabilityMode) {
                    return "/Home/Dashboard/Overview/opmee.summary.virtualization";
                }
                result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID, "opmVirt_mapView");
                if (result != null && result.has("selSub")) {
                    return "/Inventory/List/Virtualization/" + result.get("selSub");
                }
                break;   
            case "Storage":
               productMeta = (HashMap) requestDataMap.get("productMeta");
               requestMap = (HashMap) requestDataMap.get("reqData");
               isOPMEEScalabilityMode = (Boolean)productMeta.get("isOPMEEScalabilityMode");
               isEECentralSelected = Boolean.parseBoolean((String) requestMap.get("isEECentralSelected"));
               if(isEECentralSelected && isOPMEEScalabilityMode) {
                   return "/Home/Dashboard/Overview/opmee.summary.storage";
               }
               result = NCMClientPropsUtil.getInstance().getStorageValueObject(userID, "opstor_mapView");
               if (result != null && result.has("selSub")) {
                   return "/Inventory/List/OpStor/" + result.get("selSub");
               }
        }
        return null;
    }    

    /**
     * Returns the given menu JSON unchanged; no route change is applied for any tab.
     */
    @Override
    public JSONObject processRouteLinkModel(String tabIdentifier, JSONObject menuTabJson, HashMap requestData) {
        return menuTabJson;
    }    
}
