// Stand-in for the host platform's account DTS power notice: keeps listeners by class name and fires them.
package kd.bos.orm.datasync;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DtsAccountPower {

    private static final Map<String, DtsAccountPowerListener> listeners = new ConcurrentHashMap<>();

    public static void registerListener(DtsAccountPowerListener listener) {
        listeners.putIfAbsent(listener.getClass().getName(), listener);
    }

    public static void removeListener(String className) {
        listeners.remove(className);
    }

    public static void fire(String accountId, boolean power) {
        listeners.values().forEach(listener -> listener.onPowerChange(accountId, power));
    }
}
