package com.manageengine.opmanager.server.advancedreports;

/**
 * Constants of the advanced reports.
 */
public class AdvReportsConstants {

    /** The module of an advanced report on services. */
    public static final int SERVICE_MODULE_ID = 3;

    /** The module of an advanced report on URL monitors. */
    public static final int URL_MODULE_ID = 4;
}
