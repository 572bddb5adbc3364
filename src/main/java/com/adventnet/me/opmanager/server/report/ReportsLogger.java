/*
 * Wraps a java.util.logging logger and maps the numeric levels the reports use onto its levels.
 */
package com.adventnet.me.opmanager.server.report;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the reports, one logger a class: level 1 is severe, 2 warning, 3 info and 4 debug detail.
 */
public class ReportsLogger {

    /**
     * Indexed by level number, so index 0 repeats SEVERE.
     */
    private static final Level[] LEVELS = {Level.SEVERE, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE};

    private final Logger logger;

    public ReportsLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public void printLog(int level, String message) {
        // Levels out of range are clamped: 0 or below logs SEVERE, and 5 or above logs FINE.
        logger.log(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))], message);
    }
}
