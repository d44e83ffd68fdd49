/*
 * Applies one configuration-change message for data sync: it takes an init permit, then, under a
 * lock for the target entity, reloads the pending change and runs the initializer step for insert,
 * update or delete. Progress is written through Oplog and the status reporter when the message is
 * received, when work begins, when it finishes, or when nothing is pending. A failure during
 * initialization marks the config prepareError. A repair flag clears saved full-init progress
 * first, re-enables the config row afterwards and clears the caution record. The permit is
 * released in finally only if it was acquired.
 */
package kd.bos.dts.init;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.caution.GidCaution;
import kd.bos.dts.caution.GidCautionFactory;
import kd.bos.dts.define.DestinationRuleConfig;
import kd.bos.dts.exception.DtsErrorCode;
import kd.bos.dts.exception.ExceptionLogger;
import kd.bos.dts.lock.Lock;
import kd.bos.dts.lock.LockFactory;
import kd.bos.dts.log.DtsStatusReporterFactory;
import kd.bos.dts.log.DtsStatusType;
import kd.bos.dts.oplog.Oplog;
import kd.bos.dts.oplog.Status;
import kd.bos.dts.rateofprogress.RateofprogressFactory;
import kd.bos.dts.retry.RetryStroage;
import kd.bos.dts.service.DtsConfigMonitor;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;
import kd.bos.exception.KDException;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.datasync.ConfigureItemStatus;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;
import kd.bos.orm.datasync.DtsThreadContext;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.UpgraderStatus;

public class DtsConfigureConsumer implements MessageConsumer {

    /**
     * Run only on repair, in its own transaction, to set the enable flag on the config row.
     */
    private static final String REVISE_SQL = "UPDATE T_DTS_DATASYNCCONFIG SET FENABLE = '1' WHERE FID = ?";

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(Object message, String topic, boolean redelivered, MessageAcker acker) {
        Map<String, Object> map = (Map<String, Object>)message;
        SyncConfigCompareInfo compare = (SyncConfigCompareInfo)map.get("dts_config_change_key");
        String messageid = compare == null ? null : compare.getInnerId();
        // During an upgrade the message is only logged; processing still continues below.
        if (UpgraderStatus.status.isUpgradering()) {
            ExceptionLogger.log(DtsConfigureConsumer.class,
                "dts is upgradering ,will apply configure later : " + compare);
        }
        // Messages without the change key are ignored, and no permit has been taken yet.
        if (compare == null) {
            return;
        }
        // Stays false if the acquire is interrupted, so the finally block never releases a permit
        // it did not get.
        boolean acquired = false;
        try {
            // Caps how many configuration initializations run at once; the finally block releases
            // the permit once it was acquired.
            DtsConfigureInitSemaphore.getDtsConfigureInitSemaphore().acquire();
            acquired = true;
            DestinationRuleConfig entityRuleConfig = compare.getDestinationEntityConfig();
            Oplog.get().recordTask(compare, Status.accept_sync_task, messageid);
            // The operation type and entityRuleConfig come from the message and are kept even
            // after compare is replaced by the stored change below.
            OperationType operateType = compare.getOperationStates();
            String compareOperateTypeName = operateType.getName();
            DtsStatusReporterFactory.get().confInitReport(entityRuleConfig, compareOperateTypeName,
                DtsStatusType.CONFIG_RECIVED);

            // The lock, the progress record and the caution record all use this key built from
            // entity, destination type, region and mapping rule, so changes to the same target run
            // one at a time.
            String lockkey = DtsUtils.getEntitySplitKey(compare.getEntitynumber(), compare.getDestinationtype(),
                compare.getRegion(), compare.getMappingrule());
            boolean isRepair = false;
            Object repair = map.get("repair");
            // Repair is on only when the value equals the String "true"; any other text or type,
            // such as a Boolean, leaves it off.
            if (repair != null && "true".equals(repair)) {
                isRepair = true;
                // 清除全量初始化进度
                RateofprogressFactory.get(lockkey).clear();
            }
            // 初始化加锁
            // 新事务提交，主事务失败不影响加锁
            try (TXHandle txHandle = TX.requiresNew("bos_dts_lock");
                Lock lock = LockFactory.create(lockkey);) {
                // If the lock is not obtained, nothing beyond the received status is recorded and
                // the method returns normally.
                if (lock.lock()) {
                    // The pending change is re-read from the snapshot store rather than taken from
                    // the message; more than one row is an error, and none means there is nothing
                    // left to apply.
                    List<SyncConfigCompareInfo> compareList = DtsSnapConfigDao.instance.getDtsConfigChanged(
                        compare.getEntitynumber(), compare.getDestinationtype(), compare.getRegion(),
                        compare.getMappingrule());
                    if (compareList.size() > 1) {
                        throw new KDException(DtsErrorCode.exectueDBError, new Object[] {lockkey + " query over one "});
                    }
                    if (compareList.size() != 0) {
                        Oplog.get().recordTask(compare, Status.begin_sync_task, messageid);
                        DtsStatusReporterFactory.get().confInitReport(entityRuleConfig, compareOperateTypeName,
                            DtsStatusType.CONFIG_BEGIN_INIT);
                        // 记录数据变化
                        GidCaution caution = GidCautionFactory.get(lockkey);
                        try {
                            caution.begin();
                            // From here compare is the stored change; it takes the message's inner
                            // id so later Oplog records link back to the message.
                            compare = compareList.get(0);
                            compare.setInnerId(messageid);
                            DestinationTransRule ruleType = new DestinationTransRule();
                            ruleType.setType(DestinationType.getType(compare.getDestinationtype()));
                            ruleType.setMappingrule(compare.getMappingrule());
                            ruleType.setRegion(compare.getRegion());
                            ruleType.setBusinessType(compare.getBusinessType());
                            // 获取初始化器
                            Initialize initializer = InitializeFactory.getInitializer(ruleType);
                            // Status becomes prepare before any work; the catch below switches it
                            // to prepareError on failure.
                            DtsSnapConfigDao.instance.updateStatus(compare, ConfigureItemStatus.prepare);
                            // A skipped config runs no meta, data or notify step but is still
                            // saved and logged below.
                            if (!initializer.isSkip(compare)) {
                                if (OperationType.INSERT == operateType) {
                                    // Pending retries for this config are dropped before the full
                                    // import.
                                    RetryStroage.get().removeItem(compare.getFid());
                                    initializer.initCreateEntityMeta(compare);
                                    // 全量导数
                                    initializer.initImportEntityData(compare);
                                    // 标记变化字段
                                    caution.setChangeFields(compare.getEntityfields());
                                } else if (OperationType.UPDATE == operateType) {
                                    initializer.updateEntity(compare);
                                    // 动态更新字段与新增字段
                                    String field = compare.getConfiggedNewEntityFileds();
                                    // Example: new fields "a,b", dynamic fields "c", not all-new
                                    // gives "a,b,c"; when all fields are new, only the new-field
                                    // list is recorded.
                                    if (compare.getDynEntityfields() != null && !compare.isNewAllFields()) {
                                        field += "," + compare.getDynEntityfields();
                                    }
                                    // 记录变化字段
                                    caution.setChangeFields(field);
                                } else if (OperationType.DELETE == operateType) {
                                    initializer.deleteEntity(compare);
                                    // 标记变化字段
                                    caution.setChangeFields(compare.getEntityfields());
                                    // Here retries are dropped only after the target has been
                                    // deleted.
                                    RetryStroage.get().removeItem(compare.getFid());
                                }
                                // 通知
                                initializer.notifyEndInit(operateType, compare.getEntitynumber());
                            }
                            DtsSnapConfigDao.instance.update(compare);
                            if (isRepair) {
                                // A separate transaction lets the enable flag commit independently
                                // of the surrounding one.
                                try (TXHandle tx = TX.requiresNew()) {
                                    // 将配置更新为可用状态
                                    try (DtsThreadContext dtsContext = DtsThreadContext.create();) {
                                        DB.execute(DBRoute.basedata, REVISE_SQL, new Object[] {compare.getFid()});
                                    }

                                }
                                // 主动通知一次
                                DtsConfigMonitor.get().queryAndSend();
                            }
                            caution.setOperationType(operateType.getName());
                            String businessType = compare.getBusinessType();
                            String entityNumber = compare.getEntitynumber();
                            StringBuilder stringBuilder = new StringBuilder(
                                "kd.bos.dts.DtsMsgConsumer#DtsConfigureConsumer:");
                            stringBuilder.append(",businessType#").append(businessType);
                            stringBuilder.append(",entityNumber#").append(entityNumber);
                            stringBuilder.append(",operateType#").append(operateType.getName());
                            DtsUtils.logInfo(stringBuilder.toString());
                        } catch (Exception e) {
                            DtsSnapConfigDao.instance.updateStatus(compare, ConfigureItemStatus.prepareError);
                            // Rethrown so the outer catch records it in Oplog and reports it;
                            // caution.end still runs first.
                            throw e;
                        } finally {
                            caution.end();
                        }
                        // Runs outside the try, so the caution record is cleared only when
                        // initialization succeeded.
                        if (isRepair) {
                            caution.clearAll();
                        }
                        // Delete reports its own finish statuses and returns; the outer finally
                        // still releases the permit.
                        if (OperationType.DELETE == operateType) {
                            Oplog.get().recordTask(compare, Status.end_delete_sync_task, messageid);
                            DtsStatusReporterFactory.get().confInitReport(entityRuleConfig, compareOperateTypeName,
                                DtsStatusType.CONFIG_FINISH_DELETE_INIT);
                            return;
                        }
                        // 记录日志
                        Oplog.get().recordTask(compare, Status.end_sync_task, messageid);
                        DtsStatusReporterFactory.get().confInitReport(entityRuleConfig, compareOperateTypeName,
                            DtsStatusType.CONFIG_FINISH_INIT);
                    } else {
                        // No pending change was found, so the task is recorded as already
                        // finished.
                        Oplog.get().recordTask(compare, Status.begin_have_finish_sync_task, messageid);
                        DtsStatusReporterFactory.get().confInitReport(entityRuleConfig, compareOperateTypeName,
                            DtsStatusType.CONFIG_NOCHANGE_FINISH);
                    }

                }
            } catch (Exception e) {
                // Any failure inside the lock scope, including the more-than-one-row error, is
                // logged and reported but not rethrown; the lock and transaction handle are closed
                // before this point.
                Oplog.get().error(compare, ExceptionLogger.getStack(e));
                DtsStatusReporterFactory.get().confInitReportError(e, entityRuleConfig);
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting for a permit: the message is only logged, and no release
            // happens.
            ExceptionLogger.log(DtsConfigureConsumer.class, "DtsConfigureConsumer onMessage error: " + e.getMessage(),
                e);
        } finally {
            if (acquired) {
                DtsConfigureInitSemaphore.getDtsConfigureInitSemaphore().release();
            }
        }

    }
}
