/*
 * Keeps a running count of login clicks in one row of MeTrackLoginClicks: it adds one to the
 * existing row and inserts the row with 1 only when the table has none yet.
 */
package com.adventnet.me.metracker;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Usage counts kept in the database.
 */
public class MeTrackUninstallUploads {

    /** Adds one to the count of login clicks in MeTrackLoginClicks. */
    public static synchronized void writeLoginClick() throws SQLException {
        // Synchronized on the class, so within one server two first calls cannot both find no row
        // and insert two.
        try (PreparedStatement update = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement("UPDATE MeTrackLoginClicks SET CLICKS=CLICKS+1")) {
            if (update.executeUpdate() > 0) {
                return;
            }
        }
        // Reached only when the update touched no row, which happens when the table is still
        // empty.
        try (PreparedStatement insert = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement("INSERT INTO MeTrackLoginClicks (CLICKS) VALUES (1)")) {
            insert.executeUpdate();
        }
    }
}
