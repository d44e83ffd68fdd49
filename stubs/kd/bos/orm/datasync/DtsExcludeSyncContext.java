// Stand-in for the host platform's context that keeps the statements of this thread out of data sync.
package kd.bos.orm.datasync;

import kd.bos.thread.ThreadTruck;

public class DtsExcludeSyncContext implements AutoCloseable {

    private static final String KEY = "dts.exclude.sync";

    public static DtsExcludeSyncContext create() {
        ThreadTruck.put(KEY, Boolean.TRUE);
        return new DtsExcludeSyncContext();
    }

    public static boolean isExclude() {
        return ThreadTruck.get(KEY) != null;
    }

    @Override
    public void close() {
        ThreadTruck.remove(KEY);
    }
}
