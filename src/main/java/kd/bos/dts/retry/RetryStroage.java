/*
 * Keeps the ids awaiting retry in memory, one concurrent set per entity split key, and lets a
 * whole key be dropped once its configuration is applied.
 */
package kd.bos.dts.retry;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dts.DtsUtils;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.syncconfig.SyncConfigInfo;
import kd.bos.orm.datasync.DestinationType;

/**
 * The ids waiting for retry, per entity split key.
 */
public class RetryStroage {

    private static final RetryStroage storage = new RetryStroage();

    private final Map<String, Set<Object>> items = new ConcurrentHashMap<>();

    public static RetryStroage get() {
        return storage;
    }

    public Set<Object> getItems(String key) {
        // A missing key gets an empty concurrent set, so even a read creates the entry.
        return items.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }

    public void add(String key, Collection<Object> ids) {
        // Duplicate ids collapse, since the items are a set.
        getItems(key).addAll(ids);
    }

    public void remove(String key, Collection<Object> ids) {
        getItems(key).removeAll(ids);
    }

    /**
     * Removes the retry item of an applied configuration, found by its id in the snapshot.
     */
    public void removeItem(long configId) {
        // Looks the configuration up in the snapshot; when none is found nothing is removed.
        SyncConfigInfo info = DtsSnapConfigDao.instance.getConfigInfo(configId);
        if (info != null) {
            // Drops the key's whole set, not single ids.
            items.remove(DtsUtils.getEntitySplitKey(info.getEntitynumber(), DestinationType.getType(info.getDestinationtype()).getName(),
                    info.getRegion(), info.getMappingrule()));
        }
    }
}
