/*
 * Answers per-user questions from AaaUser flag columns and the probe tables, each through a fresh
 * prepared query. A flag counts as set only when its column reads back exactly "t", so a missing
 * user row reads as not set. SQL errors are rethrown unchecked as IllegalStateException.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * User facts kept in the database: the probes a user may see and the kind of user.
 */
public class UserUtil {

    private static UserUtil userUtil = null;

    public static synchronized UserUtil getInstance() {
        if (userUtil == null) {
            userUtil = new UserUtil();
        }
        return userUtil;
    }

    /** The probes the user may see: the mapped ones for a probe-scoped user, else every probe. */
    public List<Long> getAllowedProbeIdsForUser(Long userId) {
        // Scope is decided first, in its own query; a null userId fails there, since the LONG
        // binding parses "null".
        boolean probeScoped = isUserFlagSet(userId, "PROBESCOPED");
        List<Long> probeIds = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(probeScoped
                    ? "SELECT PROBEID FROM UserProbeMapping WHERE USER_ID=? ORDER BY PROBEID"
                    : "SELECT PROBEID FROM ProbeDetails ORDER BY PROBEID");
            // Only the scoped query has a parameter; a scoped user with no mapping rows gets an
            // empty list, not every probe.
            if (probeScoped) {
                ps.setLong(1, userId);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                probeIds.add(rs.getLong(1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        // Both queries order by PROBEID, so the list is ascending.
        return probeIds;
    }

    /** Whether the user logged in on this thread is limited to some probes. */
    public boolean isProbeScopedUser() {
        Long userId = APIUtil.getInstance().getUserId();
        // With no user set on the thread the answer is false, with no lookup made.
        return userId != null && isUserFlagSet(userId, "PROBESCOPED");
    }

    public boolean isIntfGroupUser(Long userId) {
        return isUserFlagSet(userId, "INTFGROUPUSER");
    }

    /** The setting that refuses login to users with no permitted probe. */
    public boolean userSpecificProbeAccessEnabled() {
        // parseBoolean gives false for a missing setting or for any text but "true" in any case.
        return Boolean.parseBoolean(NmsUtil.getParameter("userSpecificProbeAccess"));
    }

    private boolean isUserFlagSet(Long userId, String flagColumn) {
        try {
            // The column name is part of the SQL text while the user ID is bound; a NULL column or
            // no row both give false.
            return "t".equals(TopoDBUtil.getInstance().getDataAsString("SELECT " + flagColumn + " FROM AaaUser WHERE USER_ID=?",
                    Arrays.asList(userId), Arrays.asList("LONG")));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
