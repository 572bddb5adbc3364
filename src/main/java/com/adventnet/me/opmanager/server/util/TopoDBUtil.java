/*
 * Runs a prepared query on a connection from ConnectionPool and reads back one text value, binding
 * parameters from two parallel lists: the values and their type names. setValues does the binding
 * and returns the next free index, so a caller can bind several lists into one statement in turn.
 * getQuesCommasforPS builds the matching placeholder list.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Runs parameterised queries. Each value is bound by its type: "STRING", "INT" or "LONG".
 */
public class TopoDBUtil {

    public static final String STRING = "STRING";

    public static final String INT = "INT";

    private static TopoDBUtil topoDBUtil = null;

    public static synchronized TopoDBUtil getInstance() {
        if (topoDBUtil == null) {
            topoDBUtil = new TopoDBUtil();
        }
        return topoDBUtil;
    }

    /** The first column of the first row as text, or null when the query gives no row. */
    public String getDataAsString(String query, List values, List types) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
            setValues(ps, values, types, 1);
            rs = ps.executeQuery();
            // Only the first row is read; a SQL NULL in that column also gives null, so it can't
            // be told apart from no row.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
    }

    /** Binds each value by its type from the given parameter index on; gives the next free index. */
    public int setValues(PreparedStatement ps, List values, List types, int index) throws SQLException {
        for (int i = 0; i < values.size(); i++, index++) {
            Object value = values.get(i);
            // types must be at least as long as values; any type name other than INT or LONG, null
            // included, binds as a string.
            String type = String.valueOf(types.get(i));
            if (INT.equals(type)) {
                // The value goes through its text, so 7, 7L and "7" all bind; a null value fails
                // with NumberFormatException.
                ps.setInt(index, Integer.parseInt(String.valueOf(value)));
            } else if ("LONG".equals(type)) {
                ps.setLong(index, Long.parseLong(String.valueOf(value)));
            } else {
                ps.setString(index, value == null ? null : String.valueOf(value));
            }
        }
        // Starting at 1 with three values binds 1, 2 and 3 and returns 4.
        return index;
    }

    /** "?,?,?" for a comma separated list of three values. */
    public String getQuesCommasforPS(String commaSeparatedValues) {
        // split drops trailing empty parts: "a,b," gives "?,?", while "" gives a single "?".
        return String.join(",", Collections.nCopies(commaSeparatedValues.split(",").length, "?"));
    }
}
