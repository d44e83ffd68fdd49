/*
 * Exercises config-change notification and the master / lost-master consumer lifecycle against a
 * freshly initialized basedata schema. Every Recorder writes into one static list, which setUp
 * clears. tearDown removes the Recorder listener and clears the queue flags the tests set, so
 * registrations and properties don't leak into later tests. Each master test pairs notifyMaster
 * with notifyLostMaster in a finally block, so consumers are stopped even when an assertion fails.
 */
package kd.bos.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.config.change.DtsConfigChangeInfo;
import kd.bos.dts.config.change.DtsConfigChangeListener;
import kd.bos.dts.config.change.DtsConfigChangeNotifier;
import kd.bos.dts.controller.ConsumerControllerListener;
import kd.bos.dts.example.DtsHostExample;
import kd.bos.dts.init.table.TableInitialize;
import kd.bos.dts.service.DtsConfigChangeMasterListenerImpl;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.mq.support.QueueManager;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;

public class DtsConfigChangeTest {

    /**
     * Static because Recorder instances are handed to the static notifier and cannot reach a test
     * instance; setUp must clear it, or entries from earlier tests would break the size checks.
     */
    static final List<DtsConfigChangeInfo> received = new ArrayList<>();

    public static class Recorder implements DtsConfigChangeListener {
        @Override
        public void onConfigChange(DtsConfigChangeInfo changeInfo) {
            received.add(changeInfo);
        }
    }

    @Before
    public void setUp() {
        received.clear();
        System.setProperty("dts.tableinit.enable", "true");
        TableInitialize.initTable();
        // Empties the sync config table so configs inserted by earlier tests cannot show up when
        // the cache is reloaded.
        DB.execute(DBRoute.basedata, "DELETE FROM t_dts_datasyncconfig");
    }

    @After
    public void tearDown() {
        // Removal goes by class name, so this one call drops every registered Recorder, however
        // many instances were added.
        DtsConfigChangeNotifier.removeListener(Recorder.class.getName());
        System.clearProperty("dts.bizrun.enable");
        System.clearProperty("dts.queue.split");
    }

    @Test
    public void listenerGetsFiredChangeOnceUntilRemoved() {
        Recorder first = new Recorder();
        DtsConfigChangeNotifier.registerListener(first);
        // A second Recorder instance is registered, yet the next assertion expects exactly one
        // delivery. The test therefore requires that two listeners of the same class do not both
        // receive the change.
        DtsConfigChangeNotifier.registerListener(new Recorder());
        DtsConfigChangeNotifier.fireDtsConfigChangeNotify("bd", "demo_entity", "app");
        // Compared with a freshly built DtsConfigChangeInfo, so this relies on that class's equals
        // rather than on identity.
        assertEquals(List.of(new DtsConfigChangeInfo("bd", "demo_entity", "app")), received);
        DtsConfigChangeNotifier.removeListener(Recorder.class.getName());
        DtsConfigChangeNotifier.fireDtsConfigChangeNotify("bd", "demo_entity", "app");
        // The size stays 1 because no listener is left after removal by class name.
        assertEquals(1, received.size());
    }

    @Test
    public void masterStartsConsumersOnceAndReloadsConfigOnChange() {
        ConsumerControllerListener listener = new ConsumerControllerListener("bd");
        try {
            listener.notifyMaster();
            // The second notifyMaster must not fail or double-start; the check below only requires
            // every DTS queue's consumer to be started.
            listener.notifyMaster();
            // getLazyInitConsumer returns one shared consumer per queue name (asserted at the end
            // of the next test), so this sees the instance the listener started.
            DtsMQueueDefManager.getDtsQueueNames().forEach(q -> assertTrue(QueueManager.getLazyInitConsumer("dts", q).isStarted()));
            DtsHostExample.registerDemoEntity(1);
            DtsHostExample.insertConfig(5L, "dest");
            DtsConfigChangeNotifier.fireDtsConfigChangeNotify("bd", "demo_entity", "bd");
            // While master, firing a change reloads the config cache, so the rule inserted just
            // above is now found for t_demo.
            assertEquals(1, DataSyncConfigCache.get().getTransRuleByTableName("t_demo").length);
        } finally {
            listener.notifyLostMaster();
        }
        // After losing master the init-config queue consumer is stopped.
        assertFalse(QueueManager.getLazyInitConsumer("dts", DtsMQueueDefManager.INIT_CONFIG_QUEUE).isStarted());
        DataSyncConfigCache.get().clear();
        // With the cache cleared and no master, the fired change triggers no reload, so the lookup
        // gives null rather than an empty array.
        DtsConfigChangeNotifier.fireDtsConfigChangeNotify("bd", "demo_entity", "bd");
        assertNull(DataSyncConfigCache.get().getTransRuleByTableName("t_demo"));
    }

    @Test
    public void bizRunStartsOnlyTheAppsSplitQueues() {
        System.setProperty("dts.bizrun.enable", "true");
        // Both flags are needed for per-app queues; tearDown clears them.
        System.setProperty("dts.queue.split", "true");
        ConsumerControllerListener listener = new ConsumerControllerListener("app1");
        try {
            listener.notifyMaster();
            // A split queue name is the base name plus "_" plus the app id; only the listener's
            // own app (app1) gets its queue started.
            assertTrue(QueueManager.getLazyInitConsumer("dts", DtsMQueueDefManager.INIT_CONFIG_QUEUE + "_app1").isStarted());
            assertFalse(QueueManager.getLazyInitConsumer("dts", DtsMQueueDefManager.INIT_CONFIG_QUEUE + "_app2").isStarted());
        } finally {
            listener.notifyLostMaster();
        }
        // Two lookups with the same region and name give the same consumer instance.
        assertSame(QueueManager.getLazyInitConsumer("dts", "q"), QueueManager.getLazyInitConsumer("dts", "q"));
    }
}
