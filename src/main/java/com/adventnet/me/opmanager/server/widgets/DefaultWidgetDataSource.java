/*
 * Declares the three hooks a widget data source implements: build the widget's data from
 * WidgetParams, fill and return the edit form for a widgetAssocID, and store what that form
 * submitted.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.reports.DataNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A dashboard widget's data source: the dashboard's widget framework calls these to draw the
 * widget, to show its edit form and to save that form.
 */
public abstract class DefaultWidgetDataSource {

    public abstract WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException;

    public abstract EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request,
        HttpServletResponse response, EditWidgetResponse widgetResponse) throws WidgetException;

    public abstract void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
        throws WidgetException;
}
