// Stand-in for the host platform's per-thread KSQL settings.
package kd.bos.ksql;

import kd.bos.thread.ThreadTruck;

public class KSQLThreadCache {

    public static void put(String key, Object value) {
        ThreadTruck.put("ksql." + key, value);
    }
}
