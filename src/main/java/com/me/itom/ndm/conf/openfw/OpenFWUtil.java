/*
 * Tells whether the open framework is on, reading the setting afresh on every call through one
 * lazily created shared instance.
 */
package com.me.itom.ndm.conf.openfw;

import com.adventnet.nms.util.NmsUtil;

/**
 * The open framework for device types, whose devices are added by type like custom servers.
 */
public class OpenFWUtil {

    private static OpenFWUtil openFWUtil = null;

    public static synchronized OpenFWUtil getInstance() {
        if (openFWUtil == null) {
            openFWUtil = new OpenFWUtil();
        }
        return openFWUtil;
    }

    /** Whether the open framework is on, from the setting openFWEnabled. */
    public boolean isOpenFWEnabled() {
        // A missing setting gives false; only "true", in any case, gives true.
        return Boolean.parseBoolean(NmsUtil.getParameter("openFWEnabled"));
    }
}
