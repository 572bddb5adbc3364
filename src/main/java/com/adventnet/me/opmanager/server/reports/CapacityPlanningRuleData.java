/*
 * Holds the rules read for one capacity-planning report type. Every rule is kept as a Metric with
 * its condition code and threshold text, beside the distinct perf-group names in rule order.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of a capacity-planning report type: for each perf group, the condition and threshold
 * a value violates.
 */
public class CapacityPlanningRuleData {

    /**
     * Holds one entry per stored rule, including repeated perf groups.
     */
    public List<Metric> metrics = new ArrayList<>();

    /** The perf groups of the rules, each once, in rule order. */
    public List<String> perfGroupOrmonitorList = new ArrayList<>();

    /**
     * Counts rules, not distinct names, so two rules on one group count twice.
     */
    public int getTotalDynamicMonitors() {
        return metrics.size();
    }

    /** One rule. */
    public static class Metric {

        public String perfGroupOrMonitorName;

        /** A key of CapacityPlanningConstants.CONDITIONSMAP. */
        public String condition;

        /** A whole number. */
        public String threshold;
    }
}
