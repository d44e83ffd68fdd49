// Stand-in for the host platform's log helper.
package kd.bos.util;

import kd.bos.logging.LogFactory;

public class SafeLogUtils {

    public static void info(Class<?> clazz, String msg) {
        LogFactory.getLog(clazz).info(msg);
    }
}
