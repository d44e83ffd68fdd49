package kd.bos.dts.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lock on one key; only one holder at a time, released on close.
 */
public class Lock implements AutoCloseable {

    private static final Map<String, Lock> holders = new ConcurrentHashMap<>();

    private String key;

    Lock(String key) {
        this.key = key;
    }

    /**
     * True when taken, false when another holder has the key.
     */
    public boolean lock() {
        return holders.putIfAbsent(key, this) == null;
    }

    @Override
    public void close() {
        holders.remove(key, this);
    }
}
