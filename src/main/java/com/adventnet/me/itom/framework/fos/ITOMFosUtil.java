/*
 * Gives the folder for files shared between the two servers of a failover pair: the sharedPath
 * setting when set, otherwise the working directory of the process.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.nms.util.NmsUtil;

import java.io.File;

/**
 * Where the server keeps files that a failover pair shares.
 */
public class ITOMFosUtil {

    private static ITOMFosUtil fosUtil = null;

    public static synchronized ITOMFosUtil getInstance() {
        if (fosUtil == null) {
            fosUtil = new ITOMFosUtil();
        }
        return fosUtil;
    }

    /** The shared folder of the setting sharedPath when it is set, else the server's home folder; ends with the separator. */
    public String getSharedPathOrHomeDir() {
        String sharedPath = NmsUtil.getParameter("sharedPath");
        // An empty sharedPath counts as unset, like a missing one.
        String dir = sharedPath != null && !sharedPath.isEmpty() ? sharedPath : System.getProperty("user.dir");
        // The separator is added only when missing, so "/data" and "/data/" both give "/data/".
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
