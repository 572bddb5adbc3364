/*
 * Resolves device icon file names from the server settings, through a lazily created shared
 * instance.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

/**
 * Device helpers of the server.
 */
public class OpManagerUtil {

    private static OpManagerUtil opManagerUtil = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OpManagerUtil getInstance() {
        if (opManagerUtil == null) {
            opManagerUtil = new OpManagerUtil();
        }
        return opManagerUtil;
    }

    /**
     * The small icon file of a device type from the settings: the vendor's own (smallIcon.type.vendor)
     * when set, else the type's (smallIcon.type), else smallIcon.default. The vendor may be null.
     */
    public String getTypeSmallIcon(String type, String vendor) {
        // With no vendor, the vendor-specific key is never read.
        String icon = vendor == null ? null : NmsUtil.getParameter("smallIcon." + type + "." + vendor);
        if (icon == null) {
            icon = NmsUtil.getParameter("smallIcon." + type);
        }
        // Example: type router with vendor X tries smallIcon.router.X, then smallIcon.router, then
        // smallIcon.default.
        return icon == null ? NmsUtil.getParameter("smallIcon.default") : icon;
    }
}
