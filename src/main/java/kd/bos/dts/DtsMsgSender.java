package kd.bos.dts;

import java.util.List;
import java.util.Map;

import kd.bos.dts.config.DtsConfig;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.rateofprogress.RateofprogressFactory;
import kd.bos.dts.retry.RetryStroage;
import kd.bos.dts.service.DtsConfigMonitor;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;
import kd.bos.dts.syncconfig.SyncConfigInfo;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.datasync.ColumnInfo;
import kd.bos.orm.datasync.DataSyncValue;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;
import kd.bos.orm.datasync.UpdateDataSyncValue;
import kd.bos.orm.datasync.agent.UpgraderStatus;

/**
 * 提供一个不走事务的发送器
 *
 */
public class DtsMsgSender {

    /**
     * 走事务的发送器.
     * 必须有数据库事务才能使用,其余情况使用非事务的发送器{@link #send(String, String, Map)}.
     *
     * @param region   mq地区号
     * @param queue    队列名称
     * @param msg      待发送消息
     * @param routeKey 路由key
     */
    public static void sendWithTranscation(String region, String queue, Map<String, Object> msg, String routeKey) {
        // While an upgrade is running, or when the message is a config-change notice on the init
        // config queue, the message is handled here or dropped and nothing is published.
        if (checkUpgraderingAndConfigChange(queue, msg)) {
            return;
        }

        // getQueue may add a split suffix to the queue name. The publisher is created for one
        // message and closed after publishing.
        MessagePublisher p = MQFactory.get().createSimplePublisher(region, getQueue(queue, msg));
        try {
            p.publishInDbTranscation(routeKey, msg);
        } finally {
            p.close();
        }
    }

    /**
     * 不走事务的发送器
     *
     * @param region mq地区号
     * @param queue  队列名称
     * @param msg    发送消息
     */
    public static void send(String region, String queue, Map<String, Object> msg) {
        if (checkUpgraderingAndConfigChange(queue, msg)) {
            return;
        }
        MessagePublisher p = MQFactory.get().createSimplePublisher(region, getQueue(queue, msg));
        try {
            p.publish(msg);
        } finally {
            p.close();
        }
    }

    /**
     * 校验是否正在升级或配置检查通道发出的关闭重试信息
     */
    private static boolean checkUpgraderingAndConfigChange(String queue, Map<String, Object> msg) {
        // During an upgrade, every message is discarded without being sent.
        if (UpgraderStatus.status.isUpgradering()) {
            return true;
        }
        //配置变更检查通道
        if (queue.equalsIgnoreCase("kd.bos.service.dts.init_config_queue") && msg.get("dts_config_change_key") == null) {
            // This branch runs only on the init config queue when "dts_config_change_key" is
            // absent. It always returns true, so such messages are never published, whatever the
            // value holds.
            Object value = msg.get("datasyncvalue");
            if (value instanceof UpdateDataSyncValue) {
                UpdateDataSyncValue updateValue = (UpdateDataSyncValue) value;
                String number = updateValue.getEntityNumber();
                String tableName = updateValue.getTableName();
                if ("data_sync_config".equals(number) && "t_dts_datasyncconfig".equalsIgnoreCase(tableName)) {
                    List<ColumnInfo> columnsLs = updateValue.getColumnsLs();
                    boolean hasEnableField = false;
                    // The value -1 is never used as an index, because rows are read only when the
                    // fenable column was found.
                    int columnIndex = -1;
                    for (ColumnInfo columnInfo : columnsLs) {
                        if (columnInfo.getFiledName().equalsIgnoreCase("fenable")) {
                            hasEnableField = true;
                            columnIndex = columnInfo.getColumnIndex();
                            break;
                        }
                    }
                    if (hasEnableField) {
                        List<Object[]> rows = updateValue.getRows();
                        List<Object> oids = updateValue.getTableOids();
                        // j walks getTableOids in step with rows, so both lists must have the same
                        // order and length. Each oid must unbox to long.
                        int j = 0;
                        for (Object[] row : rows) {
                            Object enableValue = row[columnIndex];
                            long id = (long) oids.get(j);
                            // Only a disabled config ("0" as text, whether stored as a number or a
                            // string) clears its progress and its retry cache.
                            if (enableValue != null && "0".equals(enableValue.toString())) {
                                SyncConfigInfo scinfo = DtsSnapConfigDao.instance.getConfigInfo(id);
                                // If the config is missing from the snapshot, progress is not
                                // cleared, but the retry item is still removed.
                                if (scinfo != null) {
                                    String entityKey = DtsUtils.getEntitySplitKey(scinfo.getEntitynumber(), DestinationType.getType(scinfo.getDestinationtype()).getName(), scinfo.getRegion(), scinfo.getMappingrule());
                                    RateofprogressFactory.get(entityKey).clear();
                                }
                                //清理失败重试的缓存
                                RetryStroage.get().removeItem(id);
                            }
                            j++;
                        }
                    }
                }
            }
            //主动更新配置信息
            DtsConfigMonitor.get().doInitConfig();
            return true;
        }
        return false;
    }

    /**
     * 动态代理队列名称
     *
     * @param queue 队列名称
     * @param msg   消息内容
     * @return 队列名称
     */
    private static String getQueue(String queue, Map<String, Object> msg) {
        // With queue splitting off, the queue name is returned unchanged.
        if (DtsUtils.isDtsQueueSplit()) {
            String type = null;
            String businessType;
            String entityNumber;
            if (queue.equalsIgnoreCase("kd.bos.service.dts.init_config_queue")) {
                // This code is reached only when "dts_config_change_key" is present. Messages
                // without it were already absorbed by checkUpgraderingAndConfigChange.
                SyncConfigCompareInfo compare = (SyncConfigCompareInfo) msg.get("dts_config_change_key");
                businessType = compare.getBusinessType();
                entityNumber = compare.getEntitynumber();
            } else if (queue.equalsIgnoreCase("kd.bos.service.dts.sync_data_retry_queue")) {
                DestinationTransRule destRule = (DestinationTransRule) msg.get("destination");
                businessType = destRule.getBusinessType();
                entityNumber = (String) msg.get("entityNumber");
            } else {
                DataSyncValue value = (DataSyncValue) msg.get("datasyncvalue");
                DestinationTransRule rule = (DestinationTransRule) msg.get("destination");
                entityNumber = value.getEntityNumber();
                businessType = rule.getBusinessType();
                // Only data messages carry optype. For the other queues, type stays null and is
                // left out of the log.
                type = (String) msg.get("optype");
            }
            // The split key is appended directly to the base name, with no separator.
            String queueName = queue + DtsConfig.get().getDtsQueueSplitKey(businessType, entityNumber);

            StringBuilder stringBuilder = new StringBuilder("kd.bos.dts.DtsMsgSender#send:");
            stringBuilder.append("queueName#").append(queueName);
            stringBuilder.append(",businessType#").append(businessType);
            stringBuilder.append(",entityNumber#").append(entityNumber);
            if (type != null) {
                stringBuilder.append(",type#").append(type);
            }
            DtsUtils.logInfo(stringBuilder.toString());
            return queueName;
        }
        return queue;
    }
}
