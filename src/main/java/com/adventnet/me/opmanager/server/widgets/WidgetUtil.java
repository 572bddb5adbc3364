/*
 * Moves the stored widget row to and from the edit form: setValuesInRequest copies its columns
 * into request attributes for showing, and setValuesinDO copies submitted parameters back onto a
 * loaded DataObject. getWidgetSQ builds the lookup used for the request copy, and
 * getAdditionalCriteria reads one report's criterion through TopoDBUtil.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportConstants;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The stored widget row (table WidgetAssoc) to and from a request, and a report's additional criterion.
 */
public class WidgetUtil {

    /**
     * Also the one column setValuesinDO never overwrites, so a submitted form can't move the row
     * to another ID.
     */
    private static final String WIDGET_KEY = "WIDGETASSOCID";

    /** The CRITERIA of the report's ReportAdditionalCriteria row, or null when it has none. */
    public static String getAdditionalCriteria(long reportID) throws SQLException {
        // Only the first matching row is read, and a NULL CRITERIA also gives null.
        return TopoDBUtil.getInstance().getDataAsString("SELECT CRITERIA FROM " + ReportConstants.REPORT_ADDITIONAL_CRITERIA_TABLE
                + " WHERE REPORTID=?", Arrays.asList(reportID), Arrays.asList("LONG"));
    }

    /** The query of the stored widget row, for DataAccess.get. */
    public static PreparedStatement getWidgetSQ(Long widgetAssocID) throws DataAccessException {
        try {
            // The statement is returned unexecuted and still open; whoever receives it owns
            // closing it.
            PreparedStatement ps = ConnectionPool.getInstance().getRestAPIConnection()
                    .prepareStatement("SELECT * FROM WidgetAssoc WHERE " + WIDGET_KEY + "=?");
            ps.setLong(1, widgetAssocID);
            return ps;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /** Each column of the stored widget row becomes a request attribute of the same name. */
    public static void setValuesInRequest(Long widgetAssocID, HttpServletRequest request, EditWidgetResponse editResponse)
        throws DataAccessException {
        // An unknown ID yields no rows and leaves the request as it was; with several rows, later
        // ones overwrite same-named attributes.
        for (Map<String, Object> row : DataAccess.get(getWidgetSQ(widgetAssocID)).getRows()) {
            for (Map.Entry<String, Object> column : row.entrySet()) {
                request.setAttribute(column.getKey(), column.getValue());
            }
        }
    }

    /** Each request parameter named like a column of the row, the key aside, is written over it. */
    public static void setValuesinDO(DataObject dataObject, HttpServletRequest request) {
        for (Map<String, Object> row : dataObject.getRows()) {
            for (Map.Entry<String, Object> column : row.entrySet()) {
                String value = request.getParameter(column.getKey());
                // Absent parameters leave the column as it is; present ones are written through
                // the map entry as strings, whatever the column's type.
                if (value != null && !WIDGET_KEY.equals(column.getKey())) {
                    column.setValue(value);
                }
            }
        }
    }
}
