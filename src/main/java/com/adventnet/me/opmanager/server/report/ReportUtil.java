/*
 * Turns a report's period into SQL text that compares a time column with the period's start and
 * end, written in as literal numbers. getTimeBlock is the common case of getTimeFilterBlock.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.server.reports.ReportParams;

/**
 * The time range of a report as SQL conditions.
 */
public class ReportUtil {

    /**
     * The report's period as a condition on the given column, in milliseconds or in seconds. The
     * condition has no list to add values to, so the two times are written into it as numbers.
     * With startOnly the end is left open.
     */
    public static String getTimeFilterBlock(ReportParams params, String column, boolean inSeconds, boolean includeStart, boolean startOnly, boolean includeEnd) {
        // For seconds the bounds are divided by 1000 with long division, which drops the
        // remainder: a start of 1500 ms becomes 1.
        long unit = inSeconds ? 1000 : 1;
        String block = column + (includeStart ? " >= " : " > ") + params.time.startTime / unit;
        // Example: column TTIME in milliseconds, both ends included, from 1000 to 5000 gives TTIME
        // >= 1000 AND TTIME <= 5000. With startOnly only the part before AND is returned.
        return startOnly ? block : block + " AND " + column + (includeEnd ? " <= " : " < ") + params.time.endTime / unit;
    }

    /** The report's period, both ends included, on the column TTIME in milliseconds. */
    public static String getTimeBlock(ReportParams params) {
        return getTimeFilterBlock(params, "TTIME", false, true, false, true);
    }
}
