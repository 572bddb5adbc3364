/*
 * A checked exception that carries either a message or the underlying cause when a report or
 * widget has nothing to show.
 */
package com.adventnet.me.opmanager.server.reports;

/**
 * Thrown when a report or widget finds no data to show.
 */
public class DataNotFoundException extends Exception {

    public DataNotFoundException(String message) {
        super(message);
    }

    public DataNotFoundException(Exception cause) {
        super(cause);
    }
}
