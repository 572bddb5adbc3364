/*
 * Maps a numeric level onto java.util.logging levels and logs to one named logger.
 */
package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server log: level 1 is severe, 2 warning, 3 info and 4 or more debug detail.
 */
public class OpManagerLogger {

    private static final Logger logger = Logger.getLogger("com.adventnet.opmanager");

    private static final Level[] LEVELS = {Level.SEVERE, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE};

    public static void printLog(int level, String message) {
        // Clamped into 0 to 4: 7 gives FINE, 3 gives INFO, and 0 or -2 give SEVERE.
        logger.log(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))], message);
    }
}
