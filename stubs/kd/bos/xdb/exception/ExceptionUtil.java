// Stand-in for the host platform's exception wrapper.
package kd.bos.xdb.exception;

public class ExceptionUtil {

    public static RuntimeException wrap(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
}
