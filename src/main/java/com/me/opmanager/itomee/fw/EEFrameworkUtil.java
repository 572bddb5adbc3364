/*
 * Reads the scalability switch once, at class initialisation, into a public reassignable static
 * field.
 */
package com.me.opmanager.itomee.fw;

import com.adventnet.nms.util.NmsUtil;

/**
 * Switches of the enterprise edition, from the settings.
 */
public class EEFrameworkUtil {

    public static boolean isOPMEEScalabilityMode = Boolean.parseBoolean(NmsUtil.getParameter("isOPMEEScalabilityMode"));
}
