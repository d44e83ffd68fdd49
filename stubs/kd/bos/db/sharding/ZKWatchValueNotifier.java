// Stand-in for the host platform's cluster-watched value: an in-process value whose observers are called on change.
package kd.bos.db.sharding;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationChangeListener;

public class ZKWatchValueNotifier {

    protected static Log log = LogFactory.getLog(ZKWatchValueNotifier.class);

    private static final Map<String, List<ConfigurationChangeListener>> observers = new ConcurrentHashMap<>();

    protected static void observeChange(String name, ConfigurationChangeListener listener) {
        observers.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    protected static void fireLimit(String lockKey, String name, String value) {
        synchronized (lockKey.intern()) {
            observers.getOrDefault(name, List.of()).forEach(listener -> listener.onChange(name, value));
        }
    }
}
