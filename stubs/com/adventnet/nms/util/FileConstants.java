// Stand-in for the server framework's file constants: only the conf folder that this program reads.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

    /** The conf folder, ending with the separator. */
    public static final String CONF_ACTUALDIR = new File("conf").getAbsolutePath() + File.separator;
}
