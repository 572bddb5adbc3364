/*
 * Tests the BusinessViewDevices widget against rows for two business views, their devices, probes
 * and a widget association, all with ids in 200–2999 or names starting "wt-" so tearDown can
 * remove them. generate sets the logged-in user and fills WidgetParams as the dashboard would.
 * request is a proxy that serves parameters from a map and records setAttribute calls in
 * attributes. stored reads the saved widget row back as NAME|REPORTID|BVIEW.
 */
package com.adventnet.me.opmanager.server.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The widget as the dashboard calls it: report 200 shows view wt-bv (a Cisco router on probe 200
 * and a server with no vendor on probe 201), report 201 the empty view wt-bv-empty. User 200 is
 * unscoped, user 201 is scoped to probe 201.
 */
public class BusinessViewDevicesTest {

    /**
     * Request attributes the widget has set, fresh for each test instance.
     */
    private final Map<String, Object> attributes = new HashMap<>();

    @Before
    public void setUp() throws SQLException {
        // Clears leftovers first, since the fixed ids would otherwise collide.
        tearDown();
        // Status 1 shows as Critical and 2 as Trouble; the router has vendor Cisco and the server
        // has none. ReportDefaultBV ties report 200 to wt-bv and report 201 to wt-bv-empty.
        sql("INSERT INTO AaaUser (USER_ID, PROBESCOPED) VALUES (200, FALSE), (201, TRUE)",
            "INSERT INTO ProbeDetails (PROBEID, PROBENAME) VALUES (200, 'wt-probe-a'), (201, 'wt-probe-b')",
            "INSERT INTO UserProbeMapping (USER_ID, PROBEID) VALUES (201, 201)",
            "INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, STATUS, PROBEID) VALUES (2000, 'wt-bv', 'WT View', 'BusinessView', 5, NULL),"
                + " (2001, 'wt-bv-empty', 'WT Empty', 'BusinessView', 5, NULL), (2002, 'wt-rtr', 'WT Router', 'Router', 1, 200),"
                + " (2003, 'wt-srv', 'WT Server', 'Server', 2, 201)",
            "INSERT INTO VENDORDETAILS (VENDORID, NAME) VALUES (200, 'Cisco')",
            "INSERT INTO OpManagerObject (NAME, VENDORID) VALUES ('wt-rtr', 200), ('wt-srv', NULL)",
            "INSERT INTO MapDB (NAME, LABEL) VALUES ('wt-bv', 'WT View'), ('wt-bv-empty', 'WT Empty')",
            "INSERT INTO MapSymbol (NAME, MAPNAME, OBJNAME, LABEL) VALUES ('wt-bv', 'wt-top', 'wt-bv', 'WT View label'),"
                + " ('wt-rtr', 'wt-bv', 'wt-rtr', 'WT Router'), ('wt-srv', 'wt-bv', 'wt-srv', 'WT Server')",
            "INSERT INTO ReportDefaultBV (REPORTID, BVNAME) VALUES (200, 'wt-bv'), (201, 'wt-bv-empty')",
            "INSERT INTO WidgetAssoc (WIDGETASSOCID, REPORTID, NAME, BVIEW) VALUES (200, 200, 'WT devices', 'wt-bv')");
    }

    @After
    public void tearDown() throws SQLException {
        // Logs out first; the deletes then remove association and map rows before the devices,
        // probes and users.
        APIUtil.getInstance().setUserId(null);
        sql("DELETE FROM WidgetAssoc WHERE WIDGETASSOCID BETWEEN 200 AND 299",
            "DELETE FROM ReportDefaultBV WHERE REPORTID BETWEEN 200 AND 299",
            "DELETE FROM MapSymbol WHERE MAPNAME LIKE 'wt-%'",
            "DELETE FROM MapDB WHERE NAME LIKE 'wt-%'",
            "DELETE FROM OpManagerObject WHERE NAME LIKE 'wt-%'",
            "DELETE FROM VENDORDETAILS WHERE VENDORID BETWEEN 200 AND 299",
            "DELETE FROM ManagedObject WHERE MOID BETWEEN 2000 AND 2999",
            "DELETE FROM UserProbeMapping WHERE USER_ID BETWEEN 200 AND 299",
            "DELETE FROM ProbeDetails WHERE PROBEID BETWEEN 200 AND 299",
            "DELETE FROM AaaUser WHERE USER_ID BETWEEN 200 AND 299");
    }

    @Test
    public void generateWidgetListsTheDevicesOfTheReportsView() throws Exception {
        // Unscoped user 200 sees both devices, with the router on probe 200 first.
        WidgetResponse response = generate(200L, 200);

        List<?> devices = (List<?>) response.reportData;
        assertEquals(2, devices.size());
        Properties router = (Properties) devices.get(0);
        assertEquals("WT Router", router.getProperty("displayname"));
        // Status 1 gives the label Critical, number 1 and image status1.gif, and vendor Cisco with
        // type Router gives the Cisco router icon.
        assertEquals("Critical", router.getProperty("status"));
        assertEquals("1", router.getProperty("statusNum"));
        assertEquals("/webclient/devices/images/status1.gif", router.getProperty("statusimage"));
        assertEquals("wt-rtr", router.getProperty("name"));
        assertEquals("webclient/common/images/cisco-router-small.png", router.getProperty("typeimage"));
        // The same list object is also set as the devList request attribute.
        assertSame(devices, attributes.get("devList"));
        // displayName is the view's MapSymbol label, not its MapDB label WT View.
        assertEquals("WT View label", response.additionalRespData.get("displayName"));
        assertEquals("wt-bv", response.additionalRespData.get("mapName"));
        assertEquals("BV", response.additionalRespData.get("type"));
        assertEquals("BusinessViewDevices", response.forward);
    }

    @Test
    public void showEditPutsTheStoredWidgetInTheRequest() throws Exception {
        HttpServletRequest request = request(new HashMap<>());
        EditWidgetResponse response = new BusinessViewDevices().showEdit(200L, request, null, new EditWidgetResponse());

        assertEquals("editBusiness", response.getPage());
        assertEquals("WT devices", attributes.get("NAME"));
        assertEquals("wt-bv", attributes.get("BVIEW"));
        // REPORTID is set as a Long.
        assertEquals(200L, attributes.get("REPORTID"));
    }

    @Test
    public void saveEditStoresTheRequestValues() throws Exception {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("NAME", "WT renamed");
        parameters.put("REPORTID", "201");
        new BusinessViewDevices().saveEdit(200L, request(parameters), null);

        // Only NAME and REPORTID are sent, so BVIEW keeps its stored value wt-bv.
        assertEquals("WT renamed|201|wt-bv", stored());
    }

    /** The scoped user sees only the server of probe 201, which has no vendor: it gets its type's icon. */
    @Test
    public void probeScopedUserSeesOnlyTheirProbesDevices() throws Exception {
        // User 201 is scoped to probe 201.
        List<?> devices = (List<?>) generate(201L, 200).reportData;

        assertEquals(1, devices.size());
        Properties server = (Properties) devices.get(0);
        assertEquals("wt-srv", server.getProperty("name"));
        assertEquals("Trouble", server.getProperty("statusStr"));
        assertEquals("webclient/common/images/server-small.png", server.getProperty("typeimage"));
    }

    @Test
    public void emptyViewGivesDataNotFound() {
        try {
            // params.bview stays wt-bv, yet report 201's default view is the empty one, so the
            // view follows the report id.
            generate(200L, 201);
            fail("an empty view gives no widget");
        } catch (DataNotFoundException e) {
            assertTrue(e.getMessage().contains("Empty vector."));
        }
    }

    @Test
    public void failedSaveGivesWidgetExceptionAndKeepsTheRow() throws Exception {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("NAME", "WT renamed");
        parameters.put("REPORTID", "not a number");
        try {
            new BusinessViewDevices().saveEdit(200L, request(parameters), null);
            fail("a value the row cannot hold is not saved");
        } catch (WidgetException e) {
            // The row still holds its earlier values.
            assertEquals("WT devices|200|wt-bv", stored());
        }
    }

    /** Fills the parameters as the widget framework does for the logged-in user. */
    private WidgetResponse generate(Long userId, long reportID) throws DataNotFoundException {
        // The user id must be set before isProbeScopedUser is read, because it decides that value.
        APIUtil.getInstance().setUserId(userId);
        WidgetParams params = new WidgetParams();
        params.reportID = reportID;
        params.name = "WT devices";
        params.bview = "wt-bv";
        params.request = request(new HashMap<>());
        params.isProbeScopedUser = UserUtil.getInstance().isProbeScopedUser();
        return new BusinessViewDevices().generateWidget(params);
    }

    private String stored() throws SQLException {
        // Reads the widget row back, binding 200 as a LONG.
        return TopoDBUtil.getInstance().getDataAsString("SELECT NAME || '|' || REPORTID || '|' || BVIEW FROM WidgetAssoc WHERE WIDGETASSOCID=?",
                Arrays.asList(200L), Arrays.asList("LONG"));
    }

    private HttpServletRequest request(Map<String, String> parameters) {
        // Only getParameter and setAttribute are answered; any other method throws
        // UnsupportedOperationException.
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, a) -> {
                    switch (method.getName()) {
                        case "getParameter": return parameters.get((String) a[0]);
                        case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static void sql(String... statements) throws SQLException {
        try (Statement statement = ConnectionPool.getInstance().getRestAPIConnection().createStatement()) {
            for (String sql : statements) {
                // executeUpdate fits because every statement here is an insert or a delete.
                statement.executeUpdate(sql);
            }
        }
    }
}
