/*
 * Builds a one-entry policy map from a server setting, through one lazily created shared instance;
 * the map is new on each call and read fresh from the setting.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The password policy, from the settings.
 */
public class PasswordPolicyUtil {

    private static PasswordPolicyUtil policyUtil = null;

    public static synchronized PasswordPolicyUtil getInstance() {
        if (policyUtil == null) {
            policyUtil = new PasswordPolicyUtil();
        }
        return policyUtil;
    }

    /** showKeepMeSignedInOption as a Boolean; left out when it is not set. */
    public Map getPasswordPolicy() {
        Map<String, Object> policy = new HashMap<>();
        String keepMeSignedIn = NmsUtil.getParameter("showKeepMeSignedInOption");
        if (keepMeSignedIn != null) {
            // Boolean.valueOf is true only for "true" in any case, so "yes" stores false.
            policy.put("showKeepMeSignedInOption", Boolean.valueOf(keepMeSignedIn));
        }
        return policy;
    }
}
