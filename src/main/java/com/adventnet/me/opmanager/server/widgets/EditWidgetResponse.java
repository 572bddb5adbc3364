/*
 * Carries one mutable value, the edit form's page, which stays null until setPage is called.
 */
package com.adventnet.me.opmanager.server.widgets;

/**
 * The edit form of a widget: the page the widget framework shows.
 */
public class EditWidgetResponse {

    private String page;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
