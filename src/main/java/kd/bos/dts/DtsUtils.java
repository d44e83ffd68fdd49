package kd.bos.dts;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DtsUtils {

    private static final Log log = LogFactory.getLog(DtsUtils.class);

    /**
     * An entity without registered metadata is taken to live on the basedata route.
     */
    public static String getDBRoutKeyByEntityNumber(String entityNumber) {
        DynamicObjectType entityType = DataCacheReader.get().getDataEntityType(entityNumber);
        return entityType == null ? DBRoute.basedata.getRouteKey() : entityType.getDBRouteKey();
    }

    /**
     * With -Ddts.bizrun.enable=true each app runs only the queues of its own business type.
     */
    public static boolean dtsBizRunEnable() {
        return Boolean.getBoolean("dts.bizrun.enable");
    }

    /**
     * With -Ddts.queue.split=true every queue is split by business type.
     */
    public static boolean isDtsQueueSplit() {
        return Boolean.getBoolean("dts.queue.split");
    }

    /**
     * One key per entity and destination: names its lock, progress, retry items and change caution.
     */
    public static String getEntitySplitKey(String entityNumber, String destinationType, String region, String mappingRule) {
        return entityNumber + "#" + destinationType + "#" + region + "#" + mappingRule;
    }

    public static void logInfo(String msg) {
        log.info(msg);
    }
}
