/*
 * Reads one saved JSON value per user and key through TopoDBUtil and parses it, through one lazily
 * created shared instance.
 */
package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.server.util.TopoDBUtil;

import java.sql.SQLException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The client state each user saved, such as the sub-tab last open in a list view, kept in the
 * table NCMClientProps as a JSON object under a key.
 */
public class NCMClientPropsUtil {

    private static NCMClientPropsUtil ncmClientPropsUtil = null;

    public static synchronized NCMClientPropsUtil getInstance() {
        if (ncmClientPropsUtil == null) {
            ncmClientPropsUtil = new NCMClientPropsUtil();
        }
        return ncmClientPropsUtil;
    }

    /** The object the user saved under that key, or null when there is none. */
    public JSONObject getStorageValueObject(long userId, String key) {
        try {
            // Only the first matching row counts; a NULL PROPVALUE reads the same as no row.
            String value = TopoDBUtil.getInstance().getDataAsString("SELECT PROPVALUE FROM NCMClientProps WHERE USER_ID=? AND PROPKEY=?",
                    Arrays.asList(userId, key), Arrays.asList("LONG", TopoDBUtil.STRING));
            // Text that isn't a JSON object makes the JSONObject constructor throw, uncaught here;
            // the stored text {"selSub":"Compliance"} gives an object whose selSub is Compliance.
            return value == null ? null : new JSONObject(value);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
