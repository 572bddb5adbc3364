/*
 * File names of the menu XML files, each a path under one Client/ITOM folder relative to the conf
 * folder. They pair with ClientHandlerUtil's parsers: the header file is read as a header file,
 * the others as level files that callers merge into the product's levels.
 */
package com.adventnet.me.itom.client;

import java.io.File;

/**
 * The menu files shared by the product's client handlers, relative to the conf folder.
 */
public class ITOMMenuClientHandler {

    /**
     * Built with the platform separator and ending in it, so file names append directly; on Unix
     * this gives "Client/ITOM/opmHeader.xml".
     */
    private static final String MENU_DIR = "Client" + File.separator + "ITOM" + File.separator;

    /** The product header. */
    public static final String ITOMMENULINK_OPMHEADER = MENU_DIR + "opmHeader.xml";

    /** The first level (the header tabs of the product) and the alarm and workflow tabs merged into it. */
    public static final String ITOMMENULINK_OPM = MENU_DIR + "opmMenuTab.xml";

    public static final String ITOMMENULINK_ALARM = MENU_DIR + "alarmMenuTab.xml";

    public static final String ITOMMENULINK_WORKFLOW = MENU_DIR + "workflowMenuTab.xml";

    /** Third-level tabs of the plug-ins and shared pages, merged into the product's third level. */
    public static final String ITOMMENULINK_NFAPLUGIN = MENU_DIR + "nfaPluginMenuTab.xml";

    public static final String ITOMMENULINK_NCMPLUGIN = MENU_DIR + "ncmPluginMenuTab.xml";

    public static final String ITOMMENULINK_OPUPLUGIN = MENU_DIR + "opuPluginMenuTab.xml";

    public static final String ITOMMENULINK_AUDIT = MENU_DIR + "auditMenuTab.xml";

    public static final String ITOMMENULINK_BASICSETTING = MENU_DIR + "basicSettingsMenuTab.xml";

    public static final String ITOMMENULINK_TOOLS = MENU_DIR + "toolsMenuTab.xml";

    public static final String ITOMMENULINK_ALARMTHIRDLEVEL = MENU_DIR + "alarmThirdLevelMenuTab.xml";
}
