// Stand-in for the server framework's NmsUtil: settings from conf/settings.properties (a JVM
// option -Dname=value overrides one), resource strings from conf/resources.properties, the
// edition flags, and the database access object relapi.
package com.adventnet.nms.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NmsUtil {

    private static final Properties params = load("settings.properties");

    private static final Properties strings = load("resources.properties");

    public static boolean isOPMPLUS = Boolean.parseBoolean(getParameter("isOPMPLUS"));

    public static boolean isRMMCentral = Boolean.parseBoolean(getParameter("isRMMCentral"));

    public static boolean isOPMCentral_OR_OPMPlusCentral = Boolean.parseBoolean(getParameter("isOPMCentral_OR_OPMPlusCentral"));

    public static RelationalAPI relapi = new RelationalAPI();

    private static Properties load(String fileName) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(FileConstants.CONF_ACTUALDIR + fileName)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + fileName, e);
        }
        return props;
    }

    /** The setting of that name, or null when it is not set. */
    public static String getParameter(String name) {
        return System.getProperty(name, params.getProperty(name));
    }

    /** The plain text of a resource key, or the key itself when it has none. */
    public static String GetString(String key) {
        return strings.getProperty(key, key);
    }
}
