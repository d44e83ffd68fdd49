package kd.bos.dts.config.change;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.sharding.ZKWatchValueNotifier;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.xdb.exception.ExceptionUtil;

/**
 * Spreads DTS config changes through a watched value. Every node that loads this class passes each
 * change to its registered listeners.
 */
public class DtsConfigChangeNotifier extends ZKWatchValueNotifier{
    private static final Log logger = LogFactory.getLog(DtsConfigChangeNotifier.class);

    private static final String DTS_CONFIG_CHANGE_WATCHER = "dts.config.change.watcher";
    private static final String FIRE_DTS_CHANGE_NOTIFY_LOCK_KEY = "/dts/fire_change_notify";

    /**
     * Listeners are keyed by class name, so each class has at most one listener. A later instance
     * of the same class is ignored.
     */
    private static final Map<String, DtsConfigChangeListener> listeners = new ConcurrentHashMap<>(1);

    static {
        ConfigurationChangeListener listener = new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                try {
                    DtsConfigChangeInfo changeInfo = DtsConfigChangeListener.fromKey((String) newValue);
                    notifyConfigChange(changeInfo);
                } catch (Throwable e) {
                    // A failure in one listener is rethrown, so the listeners after it are not
                    // notified of that change.
                    throw ExceptionUtil.wrap(e);
                }
            }
        };
        observeChange(DTS_CONFIG_CHANGE_WATCHER, listener);
    }

    public static void registerListener(DtsConfigChangeListener listener) {
        String key = listener.getClass().getName();
        listeners.putIfAbsent(key, listener);
    }

    /**
     * The key must be the listener's class name, as used in registerListener.
     */
    public static void removeListener(String key) {
        listeners.remove(key);
    }

    private static void notifyConfigChange(DtsConfigChangeInfo changeInfo) {
        logger.debug("notifyConfigChange changeInfo:" + changeInfo.toString());
        listeners.forEach((k, listener) -> listener.onConfigChange(changeInfo));
    }

    public static void fireDtsConfigChangeNotify(String businessType, String entityName, String appid) {
        String value = DtsConfigChangeListener.currentKey(businessType, entityName, appid);
        log.debug("fireDtsConfigChangeNotify " + value);
        fireLimit(FIRE_DTS_CHANGE_NOTIFY_LOCK_KEY, DTS_CONFIG_CHANGE_WATCHER, value);
    }
}
