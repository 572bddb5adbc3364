/*
 * Reads the SAML single sign-on switches from the server settings through a lazily created
 * singleton.
 */
package com.adventnet.me.itom.framework.usermgmnt.saml;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SAML single sign-on switches, from the settings.
 */
public class ITOMSAMLUtil {

    private static ITOMSAMLUtil samlUtil = null;

    public static synchronized ITOMSAMLUtil getInstance() {
        if (samlUtil == null) {
            samlUtil = new ITOMSAMLUtil();
        }
        return samlUtil;
    }

    /** isSAMLEnabled, and otherAuthDisabled (SAML is the only way in); null when not set. */
    public Map<String, String> getSAMLDetails() {
        // The map always holds both keys; each value is the raw setting text, or null when not
        // set.
        Map<String, String> details = new HashMap<>();
        details.put("isSAMLEnabled", NmsUtil.getParameter("isSAMLEnabled"));
        details.put("otherAuthDisabled", NmsUtil.getParameter("otherAuthDisabled"));
        return details;
    }
}
