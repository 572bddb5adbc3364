/*
 * Reads the super admin's login name from the server settings, returning null when unset.
 */
package com.adventnet.me.itom.framework.usermgmnt;

import com.adventnet.nms.util.NmsUtil;

/**
 * Facts of the user accounts.
 */
public class ITOMAAAUtil {

    /** The login name of the super admin, from the settings. */
    public static String getSuperAdminUserName() {
        return NmsUtil.getParameter("superAdminUserName");
    }
}
