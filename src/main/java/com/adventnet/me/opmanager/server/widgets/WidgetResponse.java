/*
 * Public fields only; additionalRespData starts null, so it must be created before entries are
 * put.
 */
package com.adventnet.me.opmanager.server.widgets;

import java.util.HashMap;

/**
 * What a data source gives back to the widget framework: the widget's data and the page to show it.
 */
public class WidgetResponse {

    public Object reportData;

    public HashMap<String, String> additionalRespData;

    public String forward;
}
