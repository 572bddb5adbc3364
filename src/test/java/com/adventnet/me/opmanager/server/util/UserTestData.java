/*
 * Creates and removes the four test users shared by the login and scope tests, and builds fake
 * servlet requests for them. insert always calls delete first, and delete also clears the
 * logged-in user id. Each test therefore starts with no user and no leftover rows in ids 100–199.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The login tests' users, each login's password being its name: tadmin (101, unscoped), tscoped
 * (102, probes 101 and 102), tintf (103, interface-group user), tnone (104, scoped, no probe).
 */
class UserTestData {

    static void insert() throws SQLException {
        delete();
        String[] names = {"tadmin", "tscoped", "tintf", "tnone"};
        for (int i = 0; i < names.length; i++) {
            long id = 101 + i;
            // Users 102 and 104 are probe-scoped, and 103 is the interface-group user.
            run("INSERT INTO AaaUser (USER_ID, PROBESCOPED, INTFGROUPUSER) VALUES (?, ?, ?)", id, id == 102 || id == 104, id == 103);
            run("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (?, ?, ?)", id, id, names[i]);
            // The stored password is the hex SHA-256 of the salt followed by the login name,
            // computed by the database; for tadmin it is the hash of "s101tadmin".
            run("INSERT INTO AaaPassword (LOGIN_ID, SALT, PASSWORD) VALUES (?, ?, encode(sha256(convert_to(? || ?, 'UTF8')), 'hex'))",
                    id, "s" + id, "s" + id, names[i]);
        }
        // Both probes map to user 102 only, which leaves user 104 scoped with none.
        for (long probeId = 101; probeId <= 102; probeId++) {
            run("INSERT INTO ProbeDetails (PROBEID, PROBENAME) VALUES (?, ?)", probeId, "test-probe-" + probeId);
            run("INSERT INTO UserProbeMapping (USER_ID, PROBEID) VALUES (?, ?)", 102L, probeId);
        }
    }

    static void delete() throws SQLException {
        APIUtil.getInstance().setUserId(null);
        // Mappings and passwords go before the probes, logins and users they refer to.
        run("DELETE FROM UserProbeMapping WHERE USER_ID BETWEEN ? AND ?", 100L, 199L);
        run("DELETE FROM ProbeDetails WHERE PROBEID BETWEEN ? AND ?", 100L, 199L);
        run("DELETE FROM AaaPassword WHERE LOGIN_ID BETWEEN ? AND ?", 100L, 199L);
        run("DELETE FROM AaaLogin WHERE LOGIN_ID BETWEEN ? AND ?", 100L, 199L);
        run("DELETE FROM AaaUser WHERE USER_ID BETWEEN ? AND ?", 100L, 199L);
    }

    /** A request with the given parameters and a session whose attributes land in the map given. */
    static HttpServletRequest request(Map<String, String> parameters, Map<String, Object> sessionAttributes) {
        // The session records setAttribute calls in the map and answers every other call with
        // null. The request returns that session for getSession and looks up the first argument of
        // any other call as a parameter name.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(UserTestData.class.getClassLoader(), new Class<?>[] {HttpSession.class},
                (proxy, method, a) -> "setAttribute".equals(method.getName()) ? sessionAttributes.put((String) a[0], a[1]) : null);
        return (HttpServletRequest) Proxy.newProxyInstance(UserTestData.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, a) -> "getSession".equals(method.getName()) ? session : parameters.get((String) a[0]));
    }

    private static void run(String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameter positions start at 1.
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
