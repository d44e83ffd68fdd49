// Stand-in for the host platform's queue registry: one consumer per region and queue.
package kd.bos.mq.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueueManager {

    private static final Map<String, Consumer> consumers = new ConcurrentHashMap<>();

    public static Consumer getLazyInitConsumer(String region, String queue) {
        return consumers.computeIfAbsent(region + "/" + queue, k -> new Consumer(queue));
    }
}
