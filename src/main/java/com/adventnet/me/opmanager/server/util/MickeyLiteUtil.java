/*
 * Looks up users in AaaLogin: from a login name and domain to an ID, and from an ID to a login
 * name, caching any name found. Both lookups read through TopoDBUtil and turn SQL failures into
 * IllegalStateException.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * User lookups in the login table AaaLogin.
 */
public class MickeyLiteUtil {

    /**
     * The user of a login name, in any letter case, in the given domain (a local login when the
     * domain is blank); null when there is none.
     */
    public static Long getUserId(String loginName, String domainName) {
        // A null, empty or whitespace-only domain counts as local and matches only rows with no
        // domain.
        boolean local = domainName == null || domainName.trim().isEmpty();
        // The list must be growable, because the domain may be appended as the second value.
        List<Object> values = new ArrayList<>(Arrays.asList(loginName));
        if (!local) {
            values.add(domainName);
        }
        try {
            // The name match ignores case on both sides, so Admin finds a stored admin. Every
            // bound value is typed as a string, one type per value.
            String userId = TopoDBUtil.getInstance().getDataAsString("SELECT USER_ID FROM AaaLogin WHERE LOWER(NAME)=LOWER(?) AND "
                    + (local ? "DOMAINNAME IS NULL" : "DOMAINNAME=?"), values, Collections.nCopies(values.size(), TopoDBUtil.STRING));
            // Null means no row matched; any other result is parsed as a number.
            return userId == null ? null : Long.valueOf(userId);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored login name of the user, kept in the cache "userIdcache" for the next lookups. */
    public static String getUserNameById(Long userId) {
        try {
            // Ordered by LOGIN_ID so that several logins of one user come back in a fixed order.
            String userName = TopoDBUtil.getInstance().getDataAsString("SELECT NAME FROM AaaLogin WHERE USER_ID=? ORDER BY LOGIN_ID",
                    Arrays.asList(userId), Arrays.asList("LONG"));
            // Only a name that was found is cached; a miss leaves the cache untouched and returns
            // null.
            if (userName != null) {
                ITOMCacheUtil.getInstance().put("userIdcache", userId, new OpManagerAPICache(userName));
            }
            return userName;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
