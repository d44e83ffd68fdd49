/*
 * Handles ids a destination failed to apply, keyed by the entity split key of destination and
 * entity: send records them in the retry store and queues a retry message, failedForRetryIds only
 * records them, and delete removes them from the store.
 */
package kd.bos.dts.retry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dts.DtsMsgSender;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.orm.datasync.DestinationTransRule;

/**
 * Ids that a destination failed to apply: kept in the retry store and sent to the retry queue.
 */
public class Retry {

    private static final Retry retry = new Retry();

    public static Retry get() {
        return retry;
    }

    private String key(DestinationTransRule destination, String entityNumber) {
        // The key combines entity, destination type name, region and mapping rule, the same form
        // RetryStroage.removeItem builds from a snapshot config.
        return DtsUtils.getEntitySplitKey(entityNumber, destination.getType().getName(), destination.getRegion(), destination.getMappingrule());
    }

    public void send(DestinationTransRule destination, String entityNumber, List<Object> ids) {
        // The ids are stored before the message goes out, so they are marked failed even if
        // sending throws.
        RetryStroage.get().add(key(destination, entityNumber), ids);
        Map<String, Object> msg = new HashMap<>();
        msg.put("destination", destination);
        msg.put("entityNumber", entityNumber);
        msg.put("ids", ids);
        // The message carries the destination rule, entity number and ids under those three keys,
        // on the retry queue of the dts region.
        DtsMsgSender.send(DtsMQueueDefManager.REGION, DtsMQueueDefManager.SYNC_DATA_RETRY_QUEUE, msg);
    }

    /**
     * The sender retries these itself; they are only marked as failed.
     */
    public void failedForRetryIds(DestinationTransRule destination, String entityNumber, List<Object> ids) {
        RetryStroage.get().add(key(destination, entityNumber), ids);
    }

    public void delete(DestinationTransRule destination, String entityNumber, List<Object> ids, int batchSize) {
        RetryStroage.get().remove(key(destination, entityNumber), ids);
    }
}
