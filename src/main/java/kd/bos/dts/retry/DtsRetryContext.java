/*
 * Puts a retry source into the thread's ThreadTruck for the lifetime of the object, so code
 * running on that thread can ask isSource; create it in try-with-resources so close removes it.
 */
package kd.bos.dts.retry;

import kd.bos.thread.ThreadTruck;

/**
 * Holds the retry source of the current thread until close().
 */
public final class DtsRetryContext implements AutoCloseable {

    private static final String RETRYSOURCE = "dts.retrysource";

    private DtsRetryContext(RetrySourceType source) {
        // Setting the value in the constructor means the source is active as soon as create
        // returns.
        ThreadTruck.put(RETRYSOURCE, source);
    }

    public static DtsRetryContext create(RetrySourceType source) {
        return new DtsRetryContext(source);
    }

    public static boolean isSource(RetrySourceType source) {
        // Compares by identity, which for enum constants equals value comparison; with no context
        // open the stored value is null and every check is false.
        return ThreadTruck.get(RETRYSOURCE) == source;
    }

    @Override
    public void close() {
        // Removes the key outright, so closing a nested context also clears the source an outer
        // one set.
        ThreadTruck.remove(RETRYSOURCE);
    }
}
