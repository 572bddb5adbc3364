// Stand-in for the server framework's relational database access object (NmsUtil.relapi).
package com.adventnet.nms.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RelationalAPI {

    public ConnectionPool getConnectionPool() {
        return ConnectionPool.getInstance();
    }

    public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
        return ps.executeQuery();
    }
}
