package kd.bos.dts.controller;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dts.DtsUtils;
import kd.bos.dts.config.change.DtsConfigChangeNotifier;
import kd.bos.dts.service.DtsAccountPowerMasterListenerImpl;
import kd.bos.dts.service.DtsConfigChangeMasterListenerImpl;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.elect.ElectorListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.support.Consumer;
import kd.bos.mq.support.QueueManager;
import kd.bos.orm.datasync.DtsAccountPower;

/**
 * 同步组件消费者选主回调
 *
 */
public class ConsumerControllerListener implements ElectorListener {

    private static final Log log = LogFactory.getLog(ConsumerControllerListener.class);
    /**
     * This flag is static, so it is shared by every instance. Consumers start once per JVM,
     * whatever the appid.
     */
    private static final AtomicBoolean isStarted = new AtomicBoolean(false);

    private String appid;

    public ConsumerControllerListener(String appid) {
        this.appid = appid;
    }

    @Override
    public void notifyMaster() {
        // The compare-and-set stops a repeated master notice from starting consumers twice.
        if (isStarted.compareAndSet(false, true)) {
            // When business run is enabled, only this appid's queues are started. Otherwise all
            // DTS queues are started.
            if (DtsUtils.dtsBizRunEnable()) {
                Set<String> queueNames = DtsMQueueDefManager.getAppidDtsQueueNames(appid);
                for (String queueName : queueNames) {
                    Consumer consumer = QueueManager.getLazyInitConsumer("dts", queueName);
                    DtsMQueueDefManager.start(consumer);
                }
            } else {
                Set<String> queueNames = DtsMQueueDefManager.getDtsQueueNames();
                for (String queueName : queueNames) {
                    Consumer consumer = QueueManager.getLazyInitConsumer("dts", queueName);
                    DtsMQueueDefManager.start(consumer);
                }
            }
        } else {
            log.info("dts all consumer is started");
        }
        // Listeners are registered on every master notice, even when consumers were already
        // running. The config-change notifier keeps the first instance of each class.
        DtsAccountPower.registerListener(new DtsAccountPowerMasterListenerImpl(this.appid));
        DtsConfigChangeNotifier.registerListener(new DtsConfigChangeMasterListenerImpl(this.appid));
    }

    @Override
    public void notifyLostMaster() {
        // Consumers are stopped only if this JVM started them.
        if (isStarted.compareAndSet(true, false)) {
            if (DtsUtils.dtsBizRunEnable()) {
                Set<String> queueNames = DtsMQueueDefManager.getAppidDtsQueueNames(appid);
                for (String queueName : queueNames) {
                    Consumer consumer = QueueManager.getLazyInitConsumer("dts", queueName);
                    DtsMQueueDefManager.stop(consumer);
                }
            } else {
                Set<String> queueNames = DtsMQueueDefManager.getDtsQueueNames();
                for (String queueName : queueNames) {
                    Consumer consumer = QueueManager.getLazyInitConsumer("dts", queueName);
                    DtsMQueueDefManager.stop(consumer);
                }
            }
        } else {
            log.warn("dts all consumer didn't start or all consumer has stopped");
        }
        // Listeners are removed even when no consumers were stopped. Removal is by class name,
        // which matches the key used at registration.
        DtsAccountPower.removeListener(DtsAccountPowerMasterListenerImpl.class.getName());
        DtsConfigChangeNotifier.removeListener(DtsConfigChangeMasterListenerImpl.class.getName());
    }
}
