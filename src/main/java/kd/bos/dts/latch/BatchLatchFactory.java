/*
 * Keeps one counter table per entity key in a static map and adds up, per batch id, the rows
 * reported as produced.
 */
package kd.bos.dts.latch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the rows produced per batch of one entity key.
 */
public class BatchLatchFactory {

    /**
     * Instances are created on first use of a key and never removed.
     */
    private static final Map<String, BatchLatchFactory> latches = new ConcurrentHashMap<>();

    private final Map<String, Integer> produced = new ConcurrentHashMap<>();

    public static BatchLatchFactory get(String key) {
        return latches.computeIfAbsent(key, k -> new BatchLatchFactory());
    }

    public void countProduce(String batchId, int count) {
        // The first call for a batch stores count, later calls add to it: 3 then 5 gives 8.
        produced.merge(batchId, count, Integer::sum);
    }
}
