/*
 * Holds one widget's inputs in public mutable fields with no checks; reportID defaults to 0 and
 * the rest to null or false.
 */
package com.adventnet.me.opmanager.server.widgets;

import javax.servlet.http.HttpServletRequest;

/**
 * What the widget framework hands to a data source for one widget.
 */
public class WidgetParams {

    public long reportID;

    public String name;

    /** The business view of the widget. */
    public String bview;

    public HttpServletRequest request;

    public boolean isProbeScopedUser;
}
