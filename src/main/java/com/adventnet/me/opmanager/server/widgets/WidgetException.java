/*
 * Wraps a caught exception as the checked failure of the widget edit hooks.
 */
package com.adventnet.me.opmanager.server.widgets;

public class WidgetException extends Exception {

    public WidgetException(Exception cause) {
        super(cause);
    }
}
