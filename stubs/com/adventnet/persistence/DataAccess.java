// Stand-in for the persistence framework's DataAccess: loads the rows that a query selects from one
// table into a DataObject, and writes a DataObject's rows back to the table by its primary key.
package com.adventnet.persistence;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataAccess {

    /** Runs the query, a SELECT of whole rows of one table, and closes it. */
    public static DataObject get(PreparedStatement query) throws DataAccessException {
        try (PreparedStatement ps = query; ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            DataObject dataObject = new DataObject(md.getTableName(1));
            for (int i = 1; i <= md.getColumnCount(); i++) {
                dataObject.columnTypes.put(md.getColumnLabel(i).toUpperCase(), md.getColumnType(i));
            }
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String column : dataObject.columnTypes.keySet()) {
                    row.put(column, rs.getObject(column));
                }
                dataObject.getRows().add(row);
            }
            return dataObject;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /** Writes every column of each row back to the row of the same primary key. */
    public static void update(DataObject dataObject) throws DataAccessException {
        try {
            List<String> keys = new ArrayList<>();
            try (ResultSet rs = ConnectionPool.getInstance().getRestAPIConnection().getMetaData()
                    .getPrimaryKeys(null, null, dataObject.tableName)) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            }
            List<String> columns = new ArrayList<>(dataObject.columnTypes.keySet());
            columns.removeAll(keys);
            String sql = "UPDATE " + dataObject.tableName + " SET " + String.join("=?,", columns) + "=? WHERE "
                    + String.join("=? AND ", keys) + "=?";
            columns.addAll(keys);
            for (Map<String, Object> row : dataObject.getRows()) {
                try (PreparedStatement ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sql)) {
                    for (int i = 0; i < columns.size(); i++) {
                        ps.setObject(i + 1, row.get(columns.get(i)), dataObject.columnTypes.get(columns.get(i)));
                    }
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
