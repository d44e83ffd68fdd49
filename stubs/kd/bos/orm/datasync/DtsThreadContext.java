// Stand-in for the host platform's context that marks statements of this thread as made by DTS itself.
package kd.bos.orm.datasync;

import kd.bos.thread.ThreadTruck;

public class DtsThreadContext implements AutoCloseable {

    private static final String KEY = "dts.thread";

    public static DtsThreadContext create() {
        ThreadTruck.put(KEY, Boolean.TRUE);
        return new DtsThreadContext();
    }

    @Override
    public void close() {
        ThreadTruck.remove(KEY);
    }
}
