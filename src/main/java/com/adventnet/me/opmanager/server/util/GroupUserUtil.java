/*
 * Builds a SQL join that narrows rows to the devices of the current user's device groups, through
 * a lazily created shared instance.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.APIUtil;

/**
 * SQL for users who may see only the devices of their device groups.
 */
public class GroupUserUtil {

    private static GroupUserUtil groupUserUtil = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GroupUserUtil getInstance() {
        if (groupUserUtil == null) {
            groupUserUtil = new GroupUserUtil();
        }
        return groupUserUtil;
    }

    /**
     * The join that keeps the devices of the current user's device groups, matched on the given
     * MOID column. It has no list to add values to, so the user ID is written into it as a number.
     */
    public String getQueryFilterForDevGroupUser(String moidColumn) {
        // Joins the user's device-group links to the groups' members. DISTINCT keeps a device that
        // sits in two of the user's groups from doubling rows. The user is read from APIUtil at
        // call time, so the text belongs to whichever user is current when it is built.
        return " INNER JOIN (SELECT DISTINCT DGM.MOID FROM DeviceGroupMembers DGM INNER JOIN UserToDeviceGroup UDG ON UDG.GROUPID = DGM.GROUPID AND UDG.USER_ID = "
                + APIUtil.getInstance().getUserId() + ") DGUSERMO ON DGUSERMO.MOID = " + moidColumn + " ";
    }
}
