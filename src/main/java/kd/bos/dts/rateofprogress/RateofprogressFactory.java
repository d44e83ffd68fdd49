package kd.bos.dts.rateofprogress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Progress is kept in memory per entity split key.
 */
public class RateofprogressFactory {

    private static final Map<String, Rateofprogress> progresses = new ConcurrentHashMap<>();

    public static Rateofprogress get(String key) {
        return progresses.computeIfAbsent(key, k -> new Rateofprogress());
    }
}
