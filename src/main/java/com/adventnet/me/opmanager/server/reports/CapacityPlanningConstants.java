/*
 * Holds the lookup from capacity-planning condition codes to SQL comparison operators, filled once
 * when the class loads.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the capacity-planning reports.
 */
public class CapacityPlanningConstants {

    /** A rule's condition to the comparison it puts between a value and its threshold. */
    public static final Map<String, String> CONDITIONSMAP = new HashMap<>();
    static {
        // A code that is not in the map gives null from get.
        CONDITIONSMAP.put("GT", ">");
        CONDITIONSMAP.put("GE", ">=");
        CONDITIONSMAP.put("LT", "<");
        CONDITIONSMAP.put("LE", "<=");
    }
}
