/*
 * Holds server-wide settings in a static Properties object, seeded from the server parameters when
 * the class loads.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Server-wide state.
 */
public class OpManagerServerUtil {

    /** The system settings, such as rackFloorEnabled, taken from the server settings at start. */
    public static Properties systemSettingsProps = new Properties();

    static {
        String rackFloorEnabled = NmsUtil.getParameter("rackFloorEnabled");
        // Properties rejects null values, so an unset parameter is left out and later lookups of
        // rackFloorEnabled give null.
        if (rackFloorEnabled != null) {
            systemSettingsProps.setProperty("rackFloorEnabled", rackFloorEnabled);
        }
    }
}
