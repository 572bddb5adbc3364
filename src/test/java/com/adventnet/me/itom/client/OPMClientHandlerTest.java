/*
 * Checks OPMClientHandler's tab visibility, routing and menu-tree methods against request maps
 * built from flag names, so each test names only the flags it turns on. request() fills
 * productMeta, userMeta and reqData with every known flag and nests a permissions map inside
 * userMeta; hidden() feeds that to getNotApplicableTabIdentifiers. setUp seeds saved views for
 * user 400 and sets that user through APIUtil. tearDown deletes the rows and puts back the system
 * properties, the NmsUtil.isOPMPLUS switch and the rackFloorEnabled setting that tests change,
 * since all of these are shared static state.
 */
package com.adventnet.me.itom.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OPMClientHandlerTest {

    /**
     * Split on single spaces, so one extra space would add an empty flag name; these become
     * Booleans in productMeta.
     */
    private static final String[] PRODUCT_FLAGS = ("isOPM isOPMPlus isProbe isCentralServer isOPMCentral isValidEEInstallation "
            + "isOPMEEScalabilityMode isOPMEELiteMode isOPMEEUnifiedConsoleView isRMMEdition isRMMCentral isOPMLiteEdition "
            + "isOPMStandardEdition isFreeEdition isMSPEdition isMSPCentral isMSPProbe isWindows isNBAAddOn isNDRAddOn isOpmFWAStand "
            + "isFWAAuditEdition isQueryReportEnabled showFWACompliance isURLMonitoringRestricted SHOW_WANIP_TAB isJointBV isARM isKingbaseDB").split(" ");

    /**
     * These become Booleans in userMeta; a name passed to request() that is in none of the three
     * lists becomes a permission instead.
     */
    private static final String[] USER_FLAGS = ("isAdministrator isOperator isAuthorized isEvalUser isCustomer isCustomerUserType "
            + "isOPMAllDevicesUser isOPMAdminAllDevices isDevGroupScopedUser isOPMPlug isNFAPlug isNFAEnabled isNCMPlug isNCMPowerUser "
            + "isFWAPlug isFWAEnabled isOPUPlug isOPUEnabled isOPUPlugAloneActive isDPIPlug isDPIEnabled isStoragePlug isAPMPlug "
            + "isDiscoveryPlugActive isAllModulesEnabled isOPMAddOnModeEnabled showOnlyNcmSecurityReports showOrgMap showMSPAllocation "
            + "showCredentials showConfig showWorkflow viewEEProbe viewEECentral viewTrap viewAlarmEscalation alarmProfileAllowed "
            + "hideDownTimeSchedule").split(" ");

    /**
     * Stored as the strings "true" and "false", unlike the Booleans of the other two maps.
     */
    private static final String[] REQUEST_FLAGS = {"isEECentralSelected", "isEEProbeSelected", "isProbeSelected", "isAllCollSelected"};

    /**
     * tearDown clears each of these, so a property that a new test sets must be listed here or it
     * carries into later tests.
     */
    private static final String[] PROPERTIES = {"apmInstalled", "apmBuildNumber", "apmInstalledTime", "ADD_CUSTOM_SERVER", "openFWEnabled"};

    /**
     * JUnit builds a fresh instance per test, so this captures the value before each test for
     * tearDown to restore.
     */
    private final boolean opmPlus = NmsUtil.isOPMPLUS;

    private final String rackFloorEnabled = OpManagerServerUtil.systemSettingsProps.getProperty("rackFloorEnabled");

    private OPMClientHandler handler = new OPMClientHandler();

    @Before
    public void setUp() throws SQLException {
        // Clears the whole 400 to 499 range first, so rows left by an interrupted run can't clash
        // with the inserts.
        run("DELETE FROM NCMClientProps WHERE USER_ID BETWEEN ? AND ?", 400L, 499L);
        // User 400 gets opm_mapView with oldSelSub Routers and ncm_mapView with selSub Compliance;
        // savedViewsRouteTheLoggedInUsersHeaders expects routes ending in those sub-tabs.
        run("INSERT INTO NCMClientProps (USER_ID, PROPKEY, PROPVALUE) VALUES (400, 'opm_mapView', ?), (400, 'ncm_mapView', ?)",
                "{\"oldSelSub\":\"Routers\"}", "{\"selSub\":\"Compliance\"}");
        APIUtil.getInstance().setUserId(400L);
    }

    @After
    public void tearDown() throws SQLException {
        run("DELETE FROM NCMClientProps WHERE USER_ID BETWEEN ? AND ?", 400L, 499L);
        // Reset so later tests start with no user on the thread.
        APIUtil.getInstance().setUserId(null);
        for (String property : PROPERTIES) {
            // Clears rather than restores, so a value set before the test is lost.
            System.clearProperty(property);
        }
        NmsUtil.isOPMPLUS = opmPlus;
        OpManagerServerUtil.systemSettingsProps.setProperty("rackFloorEnabled", rackFloorEnabled);
    }

    /** A request with the named flags and permissions true, every other false; "name=value" sets a userMeta value. */
    private static HashMap request(String... on) {
        // For request("isOPM", "spmRead", "apmRole=Operator"): productMeta.isOPM is true and every
        // other flag false, reqData holds only "false", userMeta.apmRole is "Operator" and
        // permissions holds only spmRead.
        List<String> onList = Arrays.asList(on);
        HashMap productMeta = new HashMap(), userMeta = new HashMap(), reqData = new HashMap(), permissions = new HashMap();
        Arrays.stream(PRODUCT_FLAGS).forEach(flag -> productMeta.put(flag, onList.contains(flag)));
        Arrays.stream(USER_FLAGS).forEach(flag -> userMeta.put(flag, onList.contains(flag)));
        Arrays.stream(REQUEST_FLAGS).forEach(flag -> reqData.put(flag, String.valueOf(onList.contains(flag))));
        for (String flag : on) {
            if (flag.contains("=")) {
                // Only the text between the first and second '=' becomes the value.
                userMeta.put(flag.split("=")[0], flag.split("=")[1]);
            } else if (!productMeta.containsKey(flag) && !userMeta.containsKey(flag) && !reqData.containsKey(flag)) {
                // Known flag names were set above, so only the rest become permissions;
                // permissions that are not named are absent, not false.
                permissions.put(flag, true);
            }
        }
        userMeta.put("permissions", permissions);
        HashMap request = new HashMap();
        request.put("productMeta", productMeta);
        request.put("userMeta", userMeta);
        request.put("reqData", reqData);
        return request;
    }

    private Set<String> hidden(String... on) {
        return handler.getNotApplicableTabIdentifiers(request(on));
    }

    private static void run(String sql, Object... values) throws SQLException {
        // Values bind by setObject in order, starting at 1, and the statement closes on leaving
        // the block.
        try (PreparedStatement ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    @Test
    public void hiddenTabsFollowThePlugs() {
        // With isOPMPlug and isAuthorized on, Dashboard_Network shows while Dashboard_NFA stays
        // hidden because isNFAPlug is false; with only isOPM, Dashboard_Network is hidden too.
        Set<String> hidden = hidden("isOPM", "isOPMPlug", "isAuthorized");
        assertFalse(hidden.contains("Dashboard_Network"));
        assertTrue(hidden.contains("Dashboard_NFA"));
        assertTrue(hidden("isOPM").contains("Dashboard_Network"));
    }

    @Test
    public void syslogAndNotificationsSettingsAreForAllDevicesUsers() {
        Set<String> hidden = hidden("isOPM", "isOPMPlug", "isAuthorized", "notificationProfileRead", "isOPMAllDevicesUser");
        assertFalse(hidden.contains("Settings_MonitoringSubMonitorsSysLogs"));
        assertFalse(hidden.contains("Settings_Notifications"));
        // Only isOPMAllDevicesUser differs from the request above, so both settings tabs hinge on
        // that user flag, with notificationProfileRead granted both times.
        hidden = hidden("isOPM", "isOPMPlug", "isAuthorized", "notificationProfileRead");
        assertTrue(hidden.contains("Settings_MonitoringSubMonitorsSysLogs"));
        assertTrue(hidden.contains("Settings_Notifications"));
    }

    @Test
    public void tabRoutesTakeTheFirstMatchingPermission() {
        // Both NCM permissions are granted, yet the expected route is the device groups grid;
        // Monitoring_OpUtils maps to an empty string, not a missing key, when nothing matches.
        HashMap<String, String> routes = handler.handleURLConfiguration(request("ncmDevGroupsRead", "ncmComplianceRead"));
        assertEquals("/Inventory/List/ConfigMgmt/DGroupGrid", routes.get("Monitoring_NCM"));
        assertEquals("", routes.get("Monitoring_OpUtils"));
        // Same permission, but scalability mode with isEECentralSelected swaps the NCM route for
        // the summary dashboard.
        routes = handler.handleURLConfiguration(request("ncmDevGroupsRead", "isNCMPlug", "isEECentralSelected", "isOPMEEScalabilityMode"));
        assertEquals("/Home/Dashboard/Overview/ncmee.summary.dashboard", routes.get("Monitoring_NCM"));
    }

    @Test
    public void extraDataRenamesTabsAndGivesAPMUrls() {
        JSONObject opUtils = new JSONObject();
        // name is expected as the text dashboard.name.ipam, and hasSubMenu as the string "true".
        handler.appendAdditionalClientData("Dashboard_OpUtils", opUtils, request("isOPUPlug"));
        assertEquals("dashboard.name.ipam", opUtils.get("name"));
        assertEquals("true", opUtils.get("hasSubMenu"));
        JSONObject networkMap = new JSONObject();
        // An empty request still gets the literal map name, so the rename needs no flag.
        handler.appendAdditionalClientData("Maps_NetworkMap", networkMap, request());
        assertEquals("Observability Map (Beta)", networkMap.get("name"));

        // apmInstalled has not been set in this test yet, and a URL is still expected; setting it
        // to "false" below removes apmUrl, and each call gets a fresh object so an earlier key
        // can't linger.
        System.setProperty("apmBuildNumber", "16000");
        JSONObject monitorGroups = new JSONObject();
        handler.appendAdditionalClientData("APM_MonitorGroups", monitorGroups, request());
        assertTrue(monitorGroups.getString("apmUrl").startsWith("/showresource.do?method=showResourceTypes&monitor_viewtype=categoryview"));
        System.setProperty("apmInstalled", "false");
        monitorGroups = new JSONObject();
        handler.appendAdditionalClientData("APM_MonitorGroups", monitorGroups, request());
        assertFalse(monitorGroups.has("apmUrl"));
    }

    @Test
    public void menuTreesComeFromConfWithThePlugInMerges() {
        // Set before any tree is read; tearDown restores it.
        NmsUtil.isOPMPLUS = false;
        assertTrue(handler.getHeaderMap().containsKey("OPM"));
        assertTrue(handler.getClientDataMap().get("OPM").keySet().containsAll(Arrays.asList("Settings", "Alarms", "Workflows")));
        assertEquals("Virtualization", handler.getSecondaryLevelClientDataMap().get("Server").get("Server_Virtualization").get("name"));
        assertTrue(handler.getSecondaryLevelClientDataMap().get("Virtualization").containsKey("Virtualization_VMware"));
        // Comparing keySet().toArray() as a list checks order as well as members: OPM_Agent must
        // come first.
        assertEquals(Arrays.asList("OPM_Agent", "NFA_Network_Packet_Sensor"),
                Arrays.asList(handler.getThirdLevelClientDataMap().get("Settings_Agent").keySet().toArray()));
        assertTrue(handler.getThirdLevelClientDataMap().get("APM_Alarms").containsKey("APM_AlarmsThresholdActions"));
        // Without OPM plus, Virtualization stays a second-level group of its own, so
        // Server_Virtualization has no third level.
        assertFalse(handler.getThirdLevelClientDataMap().containsKey("Server_Virtualization"));
        assertTrue(handler.getFourthLevelClientDataMap().get("Settings_NotificationsProfiles").containsKey("Settings_NotificationsProfilesAdd"));
    }

    @Test
    public void opmPlusMovesVirtualizationUnderServerAndDropsWorkflows() {
        // The reverse of the test above: Workflows leave the OPM tree and the Virtualization group
        // moves under Server_Virtualization.
        NmsUtil.isOPMPLUS = true;
        assertFalse(handler.getClientDataMap().get("OPM").containsKey("Workflows"));
        assertFalse(handler.getSecondaryLevelClientDataMap().containsKey("Virtualization"));
        assertTrue(handler.getThirdLevelClientDataMap().get("Server_Virtualization").containsKey("Virtualization_VMware"));
        assertFalse(handler.getThirdLevelClientDataMap().containsKey("Virtualization"));
    }

    @Test
    public void secondLevelLinkIsTheFirstChildsLink() {
        JSONArray configuration = new JSONArray();
        // Each third-level tab map becomes a JSONObject, giving the children array that the link
        // methods take.
        handler.getThirdLevelClientDataMap().get("Settings_Configuration").values().forEach(tab -> configuration.put(new JSONObject(tab)));
        assertEquals("/Settings/Configurations/ElementsGroup/Index", handler.getSecondLevelLink("Settings_Configuration", configuration, request()));
        // MSP central with a customer user type gets no link, and so does an unrelated tab ID.
        assertNull(handler.getSecondLevelLink("Settings_Configuration", configuration, request("isMSPCentral", "isCustomerUserType")));
        assertNull(handler.getSecondLevelLink("Dashboard_Overview", configuration, request()));
        assertTrue(handler.isSecondLevelTabApplicable("Settings_Configuration", configuration, request()));
        // An empty children array makes Settings_Discovery not applicable, while a null one leaves
        // Dashboard_NFA applicable.
        assertFalse(handler.isSecondLevelTabApplicable("Settings_Discovery", new JSONArray(), request()));
        assertTrue(handler.isSecondLevelTabApplicable("Dashboard_NFA", null, request()));
        JSONObject model = new JSONObject().put("link", "/Settings/Basic/Proxy");
        // assertSame: the model itself is expected back, not a copy.
        assertSame(model, handler.processRouteLinkModel("Settings_Basic", model, request()));
    }

    @Test
    public void hiddenHeaderTabsFollowThePlugs() {
        // With every flag off, all four header tabs are hidden; the next request keeps Inventory,
        // Monitoring, Settings and APM.
        assertTrue(handler.getNotApplicableHeaderTab(request()).containsAll(Arrays.asList("Inventory", "Monitoring", "Alarms", "Settings")));
        Set<String> hidden = handler.getNotApplicableHeaderTab(request("isOPMPlug", "isOPMAllDevicesUser", "showWorkflow", "isAPMPlug"));
        assertFalse(hidden.contains("Inventory") || hidden.contains("Monitoring") || hidden.contains("Settings") || hidden.contains("APM"));
        // isARM hides APM even with the APM plug on.
        assertTrue(handler.getNotApplicableHeaderTab(request("isOPMPlug", "isAPMPlug", "isARM")).contains("APM"));
    }

    @Test
    public void operatorsAreRoutedToTheirModulesSettings() {
        // An operator with NFA and NCM plugs goes to the NFA settings page; on a central server
        // the NCM page is expected instead, FWA alone gives the FWA page, and a non-operator gets
        // no Settings route.
        assertEquals("/Settings/NetflowConfig/Map/AppList",
                handler.handleHeaderURLConfiguration(request("isOperator", "isNFAPlug", "isNCMPlug")).get("Settings"));
        assertEquals("/Settings/NcmConfig/Admin/CustomTemplate",
                handler.handleHeaderURLConfiguration(request("isOperator", "isNFAPlug", "isNCMPlug", "isCentralServer")).get("Settings"));
        assertEquals("/Settings/FirewallConfig/FWA/DeviceRule", handler.handleHeaderURLConfiguration(request("isOperator", "isFWAPlug")).get("Settings"));
        assertNull(handler.handleHeaderURLConfiguration(request("isNCMPlug")).get("Settings"));
        // An operator keeps the Settings header only where one of those routes applies.
        assertFalse(handler.getNotApplicableHeaderTab(request("isOperator", "isOPMAllDevicesUser", "isNCMPlug")).contains("Settings"));
        // NFA alone on a central server, or NCM on a central server with a valid EE installation,
        // leaves the operator no route, so Settings is hidden.
        assertTrue(handler.getNotApplicableHeaderTab(request("isOperator", "isOPMAllDevicesUser", "isNFAPlug", "isCentralServer")).contains("Settings"));
        assertTrue(handler.getNotApplicableHeaderTab(request("isOperator", "isOPMAllDevicesUser", "isNCMPlug", "isCentralServer",
                "isValidEEInstallation")).contains("Settings"));
    }

    @Test
    public void savedViewsRouteTheLoggedInUsersHeaders() {
        // User 400's saved views pick the sub-tab: Routers when isOPMPlug is on, Compliance from
        // ncm_mapView when only NCM is.
        assertEquals("/Inventory/List/Monitoring/Routers", handler.getLocalStorageValues("Monitoring", request("isOPMPlug", "isNCMPlug")));
        assertEquals("/Inventory/List/ConfigMgmt/Compliance", handler.getLocalStorageValues("Monitoring", request("isNCMPlug")));
        assertNull(handler.getLocalStorageValues("Server", request()));
        // User 401 has no rows, so the defaults apply: Devices for OPM, and Switches for the OPU
        // plug with spmRead.
        APIUtil.getInstance().setUserId(401L);
        assertEquals("/Inventory/List/Monitoring/Devices", handler.getLocalStorageValues("Monitoring", request("isOPMPlug")));
        assertEquals("/Inventory/List/OpUtils/Switches", handler.getLocalStorageValues("Monitoring", request("isOPUPlug", "spmRead")));
    }

    @Test
    public void eeCentralSelectedInScalabilityModeShowsTheSummaries() {
        // Scalability mode with isEECentralSelected hides the per-device tabs, shows
        // Dashboard_OverviewEE and routes both headers to summary dashboards.
        String[] eeCentral = {"isOPMPlug", "isOPMEEScalabilityMode", "isEECentralSelected"};
        Set<String> hidden = hidden(eeCentral);
        assertTrue(hidden.containsAll(Arrays.asList("Inventory_Devices", "Server_All", "Virtualization_VMware", "Dashboard_Network")));
        assertFalse(hidden.contains("Dashboard_OverviewEE"));
        assertEquals("/Home/Dashboard/Overview/opmee.summary.network", handler.getLocalStorageValues("Monitoring", request(eeCentral)));
        assertEquals("/Home/Dashboard/Overview/opmee.summary.servers", handler.getLocalStorageValues("Server", request(eeCentral)));
        // Without scalability mode the same selection keeps the device tabs and hides the EE
        // overview.
        assertFalse(hidden("isOPMPlug", "isEECentralSelected").contains("Inventory_Devices"));
        assertTrue(hidden("isOPMPlug", "isEECentralSelected").contains("Dashboard_OverviewEE"));
    }

    @Test
    public void opuOnlyModeKeepsOneReportFamily() {
        // With OPU alone active, general tabs are hidden and the IPAM report family is kept.
        Set<String> hidden = hidden("isOPUPlugAloneActive", "isOPUPlug");
        assertTrue(hidden.containsAll(Arrays.asList("Dashboard_Overview", "Settings_Discovery", "Reports_Audit")));
        assertFalse(hidden.contains("Reports_IPAM") || hidden.contains("Dashboard_IPAM"));
        // Adding isOPMCentral with isEECentralSelected flips this: IPAM is hidden and the audit
        // reports are kept.
        hidden = hidden("isOPUPlugAloneActive", "isOPUPlug", "isOPMCentral", "isEECentralSelected");
        assertTrue(hidden.containsAll(Arrays.asList("Reports_IPAM", "Dashboard_IPAM")));
        assertFalse(hidden.contains("Reports_Audit"));
        // The OPU plug without alone mode hides all the IPAM tabs.
        assertTrue(hidden("isOPUPlug").containsAll(Arrays.asList("Reports_IPAM", "Settings_IPAM", "Dashboard_IPAM")));
    }

    @Test
    public void apmTabsFollowTheInstallAndTheRole() {
        // While not installed, an operator still sees the APM tabs while Reports_APM is hidden.
        System.setProperty("apmInstalled", "false");
        Set<String> hidden = hidden("isOPMPlug", "isAPMPlug", "apmRole=Operator");
        assertFalse(hidden.contains("APM_AppLogs") || hidden.contains("APM_Intro") || hidden.contains("APM_Applications_Servers"));
        assertTrue(hidden.contains("Reports_APM"));
        System.setProperty("apmInstalled", "true");
        System.setProperty("apmBuildNumber", "177800");
        // Installed with this build, the operator role hides those tabs; FullAdmin keeps
        // APM_Admin, with these properties still set.
        hidden = hidden("isOPMPlug", "isAPMPlug", "apmRole=Operator");
        assertTrue(hidden.containsAll(Arrays.asList("APM_AppLogs", "APM_Admin", "APM_Applications_Servers", "APM_Intro")));
        assertFalse(hidden("apmRole=FullAdmin").contains("APM_Admin"));
        // 86400000 ms is one day, so the install counts as a day old: an evaluation user sees
        // APM_Intro and an empty request doesn't.
        System.setProperty("apmInstalledTime", String.valueOf(System.currentTimeMillis() - 86400000L));
        assertFalse(hidden("isEvalUser").contains("APM_Intro"));
        assertTrue(hidden().contains("APM_Intro"));
    }

    @Test
    public void switchesFromTheSettingsShowTheirTabs() {
        String[] discovery = {"isOPM", "isOPMPlug", "discoveryWrite", "isOPMAllDevicesUser"};
        // Custom servers off hides add-by-type; turning the open framework on shows it again.
        System.setProperty("ADD_CUSTOM_SERVER", "false");
        assertTrue(hidden(discovery).contains("Settings_DiscoveryAddDeviceByType"));
        System.setProperty("openFWEnabled", "true");
        assertFalse(hidden(discovery).contains("Settings_DiscoveryAddDeviceByType"));
        OpManagerServerUtil.systemSettingsProps.setProperty("rackFloorEnabled", "true");
        assertFalse(hidden("isOPMPlug").contains("Maps_FloorMap"));
        // Only lowercase "true" is expected to show the floor map; "TRUE" hides it, unlike
        // Boolean.parseBoolean.
        OpManagerServerUtil.systemSettingsProps.setProperty("rackFloorEnabled", "TRUE");
        assertTrue(hidden("isOPMPlug").contains("Maps_FloorMap"));
    }
}
