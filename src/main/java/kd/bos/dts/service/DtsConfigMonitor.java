/*
 * Keeps the sync agent's DataSyncConfigCache in step with the enabled rows of t_dts_datasyncconfig
 * and publishes pending configuration changes. doInitConfig rebuilds the cache from the table;
 * queryAndSend sends each change found by the snapshot DAO to the init-config queue, whose
 * consumer DtsMQueueDefManager sets up. The account-power and config-change listeners call these.
 */
package kd.bos.dts.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.DtsMsgSender;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;

/**
 * Keeps the sync agent's configuration in step with t_dts_datasyncconfig and announces configuration changes.
 */
public class DtsConfigMonitor {

    private static final Log log = LogFactory.getLog(DtsConfigMonitor.class);
    /**
     * The parameter is bound to "1", the enabled value and the column default.
     */
    private static final String ENABLED_SQL = "select fentitynumber, fdestinationtype, fregion, fmappingrule, fbusinesstype from t_dts_datasyncconfig where fenable = ?";
    private static final DtsConfigMonitor monitor = new DtsConfigMonitor();

    public static DtsConfigMonitor get() {
        return monitor;
    }

    /**
     * Reloads the enabled configurations into the sync agent's cache.
     */
    public synchronized void doInitConfig() {
        DataSyncConfigCache cache = DataSyncConfigCache.get();
        // The cache is cleared before loading, so it is empty while the reload runs; synchronized
        // keeps two reloads from interleaving.
        cache.clear();
        try (DataSet ds = DB.queryDataSet("DtsConfigMonitor", DBRoute.basedata, ENABLED_SQL, "1")) {
            ds.forEach(row -> {
                String entityNumber = (String) row.get("fentitynumber");
                DynamicObjectType entityType = DataCacheReader.get().getDataEntityType(entityNumber);
                // A configuration whose entity type cannot be read is skipped with a warning
                // instead of failing the whole reload.
                if (entityType == null) {
                    log.warn("dts config of unknown entity: " + entityNumber);
                    return;
                }
                DestinationTransRule rule = new DestinationTransRule();
                rule.setType(DestinationType.getType((String) row.get("fdestinationtype")));
                rule.setRegion((String) row.get("fregion"));
                rule.setMappingrule((String) row.get("fmappingrule"));
                rule.setBusinessType((String) row.get("fbusinesstype"));
                // The rule is registered under the entity with its table alias and primary key
                // alias, the names the statement handlers later look rules up by.
                cache.addTransRule(entityNumber, entityType.getAlias(), entityType.getPrimaryKey().getAlias(), rule);
            });
        }
    }

    /**
     * Sends every pending configuration change to the configure consumer.
     */
    public void queryAndSend() {
        // One message per pending change, each holding the compare under "dts_config_change_key".
        for (SyncConfigCompareInfo compare : DtsSnapConfigDao.instance.getDtsConfigChanged()) {
            Map<String, Object> msg = new HashMap<>();
            msg.put("dts_config_change_key", compare);
            DtsMsgSender.send(DtsMQueueDefManager.REGION, DtsMQueueDefManager.INIT_CONFIG_QUEUE, msg);
        }
    }
}
