// Stand-in for the server's event manager: only the severity names, read from the settings
// (severity.<number> in conf/settings.properties).
package com.adventnet.nms.eventdb;

import com.adventnet.nms.util.NmsUtil;

public class EventMgr {

    public static EventMgr emgr = new EventMgr();

    /** The name of a severity number, or null when the settings name none. */
    public String getSeverityName(int severity) {
        return NmsUtil.getParameter("severity." + severity);
    }
}
