// Stand-in for the server framework's connection pool: one JDBC connection to the database named
// in conf/database.properties, opened once and reused. Callers close statements, never it.
package com.adventnet.management.transaction;

import com.adventnet.nms.util.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionPool {

    private static ConnectionPool pool = null;

    private Connection connection = null;

    public static synchronized ConnectionPool getInstance() {
        if (pool == null) {
            pool = new ConnectionPool();
        }
        return pool;
    }

    /** The settings of conf/database.properties. */
    public static Properties getDatabaseProps() {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(FileConstants.CONF_ACTUALDIR + "database.properties")) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read database.properties", e);
        }
        return props;
    }

    public synchronized Connection getRestAPIConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            Properties db = getDatabaseProps();
            connection = DriverManager.getConnection("jdbc:postgresql://" + db.getProperty("host") + ":"
                    + db.getProperty("port") + "/" + db.getProperty("database"), db.getProperty("user"), db.getProperty("password"));
        }
        return connection;
    }
}
