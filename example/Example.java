/*
 * A command-line driver that acts as the host server: it takes a subcommand, builds the real
 * server classes and prints what they return. main dispatches on the first argument, and each
 * handler checks its argument count, printing USAGE and returning when it is short. Most handlers
 * call logIn first, which exits the process on a refused login, so the component calls after it
 * only run with a validated subject. request supplies a proxy HttpServletRequest whose parameters
 * come from a map and whose request and session attributes live in plain HashMaps, so attributes a
 * component sets can be printed afterwards.
 */
import com.adventnet.me.opmanager.server.util.OpmPAMImpl;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.widgets.BusinessViewDevices;
import com.adventnet.me.opmanager.server.widgets.EditWidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetException;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.server.widgets.WidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.me.opmanager.server.util.UserScopeUtil;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Plays the host server: creates the real classes and calls them, one subcommand a component.
 */
public class Example {

    /**
     * One line per subcommand; printed for an unknown subcommand and whenever a handler gets too
     * few arguments.
     */
    private static final String USAGE = String.join("\n",
            "usage: Example <subcommand> ...",
            "  menu <login> <password> <request file>",
            "  login <login> <password> [name=value ...]",
            "  crypt encrypt|decrypt <text> [tag]",
            "  scope <login> <password> <prefix> [alias] [join column]",
            "  widget <login> <password> <widget id>",
            "  widget-edit <login> <password> <widget id>",
            "  widget-save <login> <password> <widget id> name=value ...",
            "  archive <report file>");

    public static void main(String[] args) throws Exception {
        // With no arguments the command is "", which reaches the default branch and prints the
        // usage.
        String command = args.length == 0 ? "" : args[0];
        switch (command) {
            case "menu": menu(args); break;
            case "login": login(args); break;
            case "crypt": crypt(args); break;
            case "scope": scope(args); break;
            case "widget": widget(args); break;
            case "widget-edit": widgetEdit(args); break;
            case "widget-save": widgetSave(args); break;
            case "archive": archive(args); break;
            default: System.out.println(USAGE);
        }
    }

    /**
     * A request as the web server hands it in: the given parameters, its own attributes and one
     * session with attributes.
     */
    public static HttpServletRequest request(Map<String, String> parameters) {
        // Created once per request, so every getSession call on that request returns the same
        // session, and attributes a login stores there stay visible for login to print.
        Map<String, Object> sessionAttributes = new HashMap<>();
        // The session answers only the attribute methods and toString; any other HttpSession
        // method ends in UnsupportedOperationException from attributes.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {HttpSession.class}, (proxy, method, a) -> attributes(sessionAttributes, method.getName(), a));
        Map<String, Object> requestAttributes = new HashMap<>();
        // Dispatch goes by method name only, so getSession() and getSession(boolean) both return
        // the one session, and getParameterMap hands out the caller's map itself.
        return (HttpServletRequest) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, a) -> {
                    switch (method.getName()) {
                        // An absent name gives null, as Map.get does.
                        case "getParameter": return parameters.get((String) a[0]);
                        case "getParameterMap": return parameters;
                        case "getParameterNames": return Collections.enumeration(parameters.keySet());
                        case "getSession": return session;
                        // Everything else goes to the attribute handler, so a call such as
                        // getHeader throws UnsupportedOperationException.
                        default: return attributes(requestAttributes, method.getName(), a);
                    }
                });
    }

    /**
     * Shared by request and session proxies; the argument array is read by position, as the
     * servlet attribute methods order it (name first, then value).
     */
    private static Object attributes(Map<String, Object> attributes, String method, Object[] a) {
        switch (method) {
            case "setAttribute": attributes.put((String) a[0], a[1]); return null;
            case "getAttribute": return attributes.get((String) a[0]);
            case "removeAttribute": attributes.remove((String) a[0]); return null;
            case "getAttributeNames": return Collections.enumeration(attributes.keySet());
            // Proxy routes Object's toString through the handler, so without this branch printing
            // a request or session would throw; equals and hashCode still reach the default
            // branch.
            case "toString": return attributes.toString();
            default: throw new UnsupportedOperationException(method);
        }
    }

    /** The name=value arguments from the given one on. */
    private static Map<String, String> parameters(String[] args, int from) {
        // Splitting with limit 2 keeps later '=' in the value: "q=a=b" gives q to "a=b", "flag"
        // gives flag to "", and a repeated name keeps its last value.
        Map<String, String> parameters = new HashMap<>();
        for (int i = from; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return parameters;
    }

    /** Logs in as the server would; exits when the login is refused. */
    static Subject logIn(String loginName, String password) throws Exception {
        // validate gets the "System" argument and an empty request; a LoginException is printed
        // and then handled like a null subject.
        Subject subject = null;
        try {
            subject = new OpmPAMImpl().validate(loginName, password, "System", request(new HashMap<>()));
        } catch (javax.security.auth.login.LoginException e) {
            System.out.println(e.getMessage());
        }
        if (subject == null) {
            System.out.println("login refused for " + loginName);
            // Exits with status 1, so callers never receive a null subject.
            System.exit(1);
        }
        return subject;
    }

    /**
     * Builds the menus of one request as the web client's menu framework does: the hidden tabs and
     * routes, each menu level with its extra data, the second-level links and the saved views.
     */
    private static void menu(String[] args) throws Exception {
        // Needs exactly login, password and request file.
        if (args.length != 4) {
            System.out.println(USAGE);
            return;
        }
        logIn(args[1], args[2]);
        // The cast relies on org.json's toMap building HashMaps, nested objects included, which is
        // the form the handler takes and the form getAPMDetails casts "userMeta" to.
        HashMap request = (HashMap) new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[3])))).toMap();
        com.adventnet.me.itom.client.OPMClientHandler handler = new com.adventnet.me.itom.client.OPMClientHandler();
        // Computed once and reused below to drop hidden third-level tabs.
        java.util.Set<String> hidden = handler.getNotApplicableTabIdentifiers(request);
        // Sets and maps are copied into sorted collections so the output order does not depend on
        // the handler's ordering and runs can be compared line by line.
        System.out.println("hidden header tabs: " + new java.util.TreeSet<>(handler.getNotApplicableHeaderTab(request)));
        System.out.println("hidden tabs: " + new java.util.TreeSet<>(hidden));
        System.out.println("header routes: " + new java.util.TreeMap<>(handler.handleHeaderURLConfiguration(request)));
        System.out.println("tab routes: " + new java.util.TreeMap<>(handler.handleURLConfiguration(request)));
        System.out.println("header: " + handler.getHeaderMap());
        // Insertion order keeps the levels printed first to fourth.
        Map<String, Map<String, java.util.LinkedHashMap<String, java.util.LinkedHashMap<String, String>>>> levels = new java.util.LinkedHashMap<>();
        levels.put("first level", handler.getClientDataMap());
        levels.put("second level", handler.getSecondaryLevelClientDataMap());
        levels.put("third level", handler.getThirdLevelClientDataMap());
        levels.put("fourth level", handler.getFourthLevelClientDataMap());
        levels.forEach((level, levelMap) -> {
            System.out.println(level + ":");
            levelMap.forEach((parent, tabs) -> tabs.forEach((tab, tabData) -> {
                // The tab's attributes are copied into a new JSONObject, so
                // appendAdditionalClientData adds to that copy and the level map returned by the
                // handler is left as it was.
                org.json.JSONObject clientData = new org.json.JSONObject(tabData);
                handler.appendAdditionalClientData(tab, clientData, request);
                System.out.println("  " + parent + " > " + tab + " " + clientData);
            }));
        });
        System.out.println("second-level tabs (applicable, link):");
        // A second-level tab's children are looked up in the third-level map under the tab's own
        // id; with children a and b where b is hidden, thirdLevel holds only a's attributes.
        handler.getSecondaryLevelClientDataMap().values().forEach(tabs -> tabs.keySet().forEach(tab -> {
            org.json.JSONArray thirdLevel = new org.json.JSONArray();
            handler.getThirdLevelClientDataMap().getOrDefault(tab, new java.util.LinkedHashMap<>()).forEach((child, childData) -> {
                if (!hidden.contains(child)) {
                    thirdLevel.put(new org.json.JSONObject(childData));
                }
            });
            // The link is wrapped as {"link": ...} so processRouteLinkModel can rewrite it; opt
            // gives null when the returned object has no link.
            org.json.JSONObject routeLink = handler.processRouteLinkModel(tab,
                    new org.json.JSONObject().put("link", handler.getSecondLevelLink(tab, thirdLevel, request)), request);
            System.out.println("  " + tab + " " + handler.isSecondLevelTabApplicable(tab, thirdLevel, request) + " " + routeLink.opt("link"));
        }));
        System.out.println("saved-view routes:");
        // Saved-view routes are asked for each first-level tab.
        handler.getClientDataMap().values().forEach(tabs -> tabs.keySet().forEach(tab ->
                System.out.println("  " + tab + " " + handler.getLocalStorageValues(tab, request))));
    }

    private static void login(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println(USAGE);
            return;
        }
        // Arguments after the password become request parameters, so login options can be passed
        // as name=value.
        HttpServletRequest request = request(parameters(args, 3));
        try {
            // Unlike logIn, a refused login does not exit; the session is printed either way,
            // showing what validate left behind.
            Subject subject = new OpmPAMImpl().validate(args[1], args[2], "System", request);
            // Prints the name of the subject's first principal.
            System.out.println("principal: " + (subject == null ? null : subject.getPrincipals().iterator().next().getName()));
        } catch (javax.security.auth.login.LoginException e) {
            System.out.println("refused: " + e);
        }
        HttpSession session = request.getSession();
        // Session attributes are printed sorted by name.
        for (String name : new java.util.TreeSet<>(Collections.list(session.getAttributeNames()))) {
            System.out.println("session " + name + " = " + session.getAttribute(name));
        }
    }

    private static void crypt(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println(USAGE);
            return;
        }
        OpmPAMImpl pam = new OpmPAMImpl();
        // The text goes first and the mode second; the three-argument form is used only when a tag
        // is given.
        System.out.println(args.length > 3 ? pam.encryptdecryptPassword(args[2], args[1], args[3]) : pam.encryptdecryptPassword(args[2], args[1]));
    }

    private static void scope(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println(USAGE);
            return;
        }
        // The filters below are built after logging in.
        logIn(args[1], args[2]);
        UserScopeUtil scopeUtil = UserScopeUtil.getInstance();
        // valueOf needs the exact constant name, case included, and throws
        // IllegalArgumentException for any other.
        UserScopeUtil.CriteriaPrefix prefix = UserScopeUtil.CriteriaPrefix.valueOf(args[3]);
        // The quotes make an empty filter visible in the output.
        System.out.println("filter: \"" + (args.length > 4 ? scopeUtil.getProbeScopeFilter(prefix, args[4]) : scopeUtil.getProbeScopeFilter(prefix)) + "\"");
        // The join column is positional, so it can only be given together with an alias.
        if (args.length > 5) {
            System.out.println("join: \"" + scopeUtil.getProbeScopeFilterWithJoin(args[5]) + "\"");
        }
    }

    private static void widget(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println(USAGE);
            return;
        }
        logIn(args[1], args[2]);
        // Loads the stored widget row; a non-numeric id throws NumberFormatException and an
        // unknown id throws IndexOutOfBoundsException from get(0).
        Map<String, Object> stored = DataAccess.get(WidgetUtil.getWidgetSQ(Long.valueOf(args[3]))).getRows().get(0);
        WidgetParams params = new WidgetParams();
        // Read through Number so the column may come back as any numeric type.
        params.reportID = ((Number) stored.get("REPORTID")).longValue();
        params.name = (String) stored.get("NAME");
        params.bview = (String) stored.get("BVIEW");
        params.request = request(new HashMap<>());
        // Taken after logIn.
        params.isProbeScopedUser = UserUtil.getInstance().isProbeScopedUser();
        try {
            WidgetResponse response = new BusinessViewDevices().generateWidget(params);
            // reportData is read as a list of maps, each device printed with its keys sorted.
            for (Object device : (java.util.List<?>) response.reportData) {
                System.out.println("device " + new java.util.TreeMap<>((Map<?, ?>) device));
            }
            System.out.println("additional data: " + response.additionalRespData);
            System.out.println("forward: " + response.forward);
        } catch (DataNotFoundException e) {
            System.out.println(e);
        }
    }

    private static void widgetEdit(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println(USAGE);
            return;
        }
        logIn(args[1], args[2]);
        HttpServletRequest request = request(new HashMap<>());
        // The same request is printed afterwards, so the attributes showEdit sets for its page
        // show up.
        EditWidgetResponse response = new BusinessViewDevices().showEdit(Long.valueOf(args[3]), request, null, new EditWidgetResponse());
        System.out.println("page: " + response.getPage());
        for (String name : new java.util.TreeSet<>(Collections.list(request.getAttributeNames()))) {
            System.out.println("request " + name + " = " + request.getAttribute(name));
        }
    }

    private static void widgetSave(String[] args) throws Exception {
        // At least one name=value after the widget id is required.
        if (args.length < 5) {
            System.out.println(USAGE);
            return;
        }
        logIn(args[1], args[2]);
        try {
            // The parameters from the fifth argument on form the request that saveEdit reads the
            // edit from.
            new BusinessViewDevices().saveEdit(Long.valueOf(args[3]), request(parameters(args, 4)), null);
        } catch (WidgetException e) {
            // A failed save is printed and the stored row is still shown, so one can see whether
            // anything changed.
            System.out.println("save failed: " + e);
        }
        // Prints every row the widget query returns; an empty list means no widget has that id.
        System.out.println("stored: " + DataAccess.get(WidgetUtil.getWidgetSQ(Long.valueOf(args[3]))).getRows());
    }

    private static void archive(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println(USAGE);
            return;
        }
        // The report file holds the query settings as Java properties, e.g. kind, requestId, start
        // and end.
        java.util.Properties report = new java.util.Properties();
        try (java.io.Reader in = new java.io.FileReader(args[1])) {
            report.load(in);
        }
        // Login is done only when the file names one.
        if (report.getProperty("login") != null) {
            logIn(report.getProperty("login"), report.getProperty("password"));
        }
        com.adventnet.me.opmanager.server.reports.QueryMetaData metaData = new com.adventnet.me.opmanager.server.reports.QueryMetaData();
        com.adventnet.me.opmanager.server.reports.ReportParams params = metaData.getReportParams();
        String kind = report.getProperty("kind", "default");
        // kind selects one mode: "95th" and "timestamp" set their flags, "cp" and "storage" set
        // the report type; anything else, including the default "default", leaves both flags off
        // and the type null. With kind=cp both flags are false and the type is "CPReport".
        metaData.setQueryPerf95thData(kind.equals("95th"));
        metaData.setTimeStampReport(kind.equals("timestamp"));
        metaData.setRepType(kind.equals("cp") ? "CPReport" : kind.equals("storage") ? "StorageReport" : null);
        // requestId, start and end are required: a missing one reaches Long.parseLong as null and
        // throws NumberFormatException.
        metaData.setRequestId(Long.parseLong(report.getProperty("requestId")));
        params.time.startTime = Long.parseLong(report.getProperty("start"));
        params.time.endTime = Long.parseLong(report.getProperty("end"));
        // reportId and logicalGroupId default to 0.
        params.reportID = Long.parseLong(report.getProperty("reportId", "0"));
        // parseBoolean gives false for a missing key and true only for "true" in any case.
        metaData.setInstanceNeededInQuery(Boolean.parseBoolean(report.getProperty("instance")));
        metaData.setMOJoinNeeded(Boolean.parseBoolean(report.getProperty("moJoin")));
        // A module id also switches the data source type to 1.
        if (report.getProperty("moduleId") != null) {
            metaData.setDataSourceType(1);
            metaData.setModuleId(report.getProperty("moduleId"));
        }
        params.bview = report.getProperty("bview");
        params.logicalGroupId = Long.parseLong(report.getProperty("logicalGroupId", "0"));
        params.category = report.getProperty("category");
        params.userName = report.getProperty("userName");
        // A missing customerId stays null rather than 0.
        params.customerId = report.getProperty("customerId") == null ? null : Long.valueOf(report.getProperty("customerId"));
        params.isBVScopedUser = Boolean.parseBoolean(report.getProperty("bvScoped"));
        params.isDeviceGroupScopedUser = Boolean.parseBoolean(report.getProperty("deviceGroupScoped"));
        params.isProbeScopedUser = com.adventnet.me.opmanager.server.util.UserUtil.getInstance().isProbeScopedUser();
        Long userId = com.adventnet.me.opmanager.server.api.APIUtil.getInstance().getUserId();
        // Nobody logged in on this thread is recorded as user 0.
        params.userId = userId == null ? 0 : userId;
        // Only these two extra parameters are copied from the file.
        for (String name : new String[] {"PERFGROUPID", "CPREPORTTYPE"}) {
            if (report.getProperty(name) != null) {
                params.addnlParams.put(name, report.getProperty(name));
            }
        }
        // Joins and criteria: ReportConstants codes or SQL text, separated by ";".
        Map<String, java.util.List<String>> joins = new HashMap<>(), criteria = new HashMap<>();
        // Joins go only under "Performance"; criteria come from criteria.Performance and
        // criteria.RESPONSETIME. A value "a;b" becomes the list [a, b].
        if (report.getProperty("joins") != null) {
            joins.put("Performance", java.util.Arrays.asList(report.getProperty("joins").split(";")));
        }
        for (String key : new String[] {"Performance", "RESPONSETIME"}) {
            if (report.getProperty("criteria." + key) != null) {
                criteria.put(key, java.util.Arrays.asList(report.getProperty("criteria." + key).split(";")));
            }
        }
        // Both maps are set even when empty.
        metaData.setAdditionalJoins(joins);
        metaData.setAdditionalCriterias(criteria);
        // A comma list of ids; an unset key gives "", whose single empty piece is skipped, and "1,
        // 2" gives 1 and 2 after trimming.
        for (String moid : report.getProperty("groupMos", "").split(",")) {
            if (!moid.isEmpty()) {
                metaData.getCentralGroupMos().add(Long.valueOf(moid.trim()));
            }
        }
        metaData.setInventoryView(report.getProperty("inventoryView"));

        com.adventnet.me.opmanager.server.reports.StatsDataArchiveQueryService service = new com.adventnet.me.opmanager.server.reports.StatsDataArchiveQueryService(metaData);
        // archiveData returns the number of rows it archived.
        int rows = service.archiveData();
        System.out.println(rows + " rows archived into " + service.getTempArchiveTable() + " for request " + metaData.getRequestId() + ":");
        try (java.sql.PreparedStatement ps = com.adventnet.management.transaction.ConnectionPool.getInstance().getRestAPIConnection()
                .prepareStatement("SELECT * FROM " + service.getTempArchiveTable() + " WHERE REQUESTID=? ORDER BY 1, 2, 3, 4, 5")) {
            ps.setLong(1, metaData.getRequestId());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                java.sql.ResultSetMetaData columns = rs.getMetaData();
                while (rs.next()) {
                    StringBuilder row = new StringBuilder();
                    for (int i = 1; i <= columns.getColumnCount(); i++) {
                        // Each row prints as name=value pairs, the first indented by two spaces.
                        row.append(i == 1 ? "  " : ", ").append(columns.getColumnName(i)).append('=').append(rs.getString(i));
                    }
                    System.out.println(row);
                }
            }
        }
    }
}
