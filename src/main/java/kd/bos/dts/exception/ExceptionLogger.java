/*
 * Logs errors under the given class's logger, and renders a throwable's full stack trace, causes
 * included, as a string.
 */
package kd.bos.dts.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.bos.logging.LogFactory;

public class ExceptionLogger {

    public static void log(Class<?> clazz, String msg) {
        LogFactory.getLog(clazz).error(msg);
    }

    public static void log(Class<?> clazz, String msg, Throwable e) {
        LogFactory.getLog(clazz).error(msg, e);
    }

    public static String getStack(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
