/*
 * Binds a shard index to the current thread through ThreadTruck: create stores it, getShardIndex
 * reads it, and close removes it, so try-with-resources keeps it from reaching later work on that
 * thread.
 */
package kd.bos.dts.init;

import kd.bos.thread.ThreadTruck;

public final class DtsShardIndexContext implements AutoCloseable {

    private static final String SHARDINDEX = "shardindex";

    private DtsShardIndexContext(long shardIndex) {
        ThreadTruck.put(SHARDINDEX, shardIndex);
    }

    public static DtsShardIndexContext create(long shardIndex) {
        return new DtsShardIndexContext(shardIndex);
    }

    public static long getShardIndex() {
        Object index = ThreadTruck.get(SHARDINDEX);
        if (index == null) {
            // -1 means no index is bound.
            return -1;
        }
        return (long) index;
    }

    @Override
    public void close() {
        ThreadTruck.remove(SHARDINDEX);
    }
}
