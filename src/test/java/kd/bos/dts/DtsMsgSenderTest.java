/*
 * Checks how DtsMsgSender routes a data message between the plain sync-data queue and a
 * business-type split queue, including the case where an upgrade is in progress. It also checks
 * how the sender handles an update to the config table that is sent to the init-config queue.
 * tearDown resets the split property and the global upgrade flag that the tests change.
 */
package kd.bos.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.example.DtsHostExample;
import kd.bos.dts.init.table.TableInitialize;
import kd.bos.dts.rateofprogress.RateofprogressFactory;
import kd.bos.dts.retry.RetryStroage;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.mq.support.Consumer;
import kd.bos.mq.support.QueueManager;
import kd.bos.orm.datasync.ColumnInfo;
import kd.bos.orm.datasync.DataSyncValue;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.UpdateDataSyncValue;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;
import kd.bos.orm.datasync.agent.UpgraderStatus;

public class DtsMsgSenderTest {

    @After
    public void tearDown() {
        System.clearProperty("dts.queue.split");
        UpgraderStatus.status.setUpgradering(false);
    }

    private Map<String, Object> dataMessage() {
        DestinationTransRule rule = new DestinationTransRule();
        // Business type "fi" gives the split queue suffix "_fi".
        rule.setBusinessType("fi");
        Map<String, Object> msg = new HashMap<>();
        msg.put("datasyncvalue", new DataSyncValue("t_demo", "demo_entity"));
        msg.put("destination", rule);
        return msg;
    }

    @Test
    public void dataMessageArrivesAtSplitOrPlainQueue() {
        Consumer plain = QueueManager.getLazyInitConsumer("dts", DtsMQueueDefManager.SYNC_DATA_QUEUE);
        Consumer split = QueueManager.getLazyInitConsumer("dts", DtsMQueueDefManager.SYNC_DATA_QUEUE + "_fi");
        // Both consumers are started before sending so that their received lists can be compared
        // afterwards.
        plain.start();
        split.start();
        Map<String, Object> msg = dataMessage();
        // With split off, the message goes to the plain queue.
        DtsMsgSender.send("dts", DtsMQueueDefManager.SYNC_DATA_QUEUE, msg);
        System.setProperty("dts.queue.split", "true");
        // With split on, the transactional send goes to the "_fi" queue instead.
        DtsMsgSender.sendWithTranscation("dts", DtsMQueueDefManager.SYNC_DATA_QUEUE, msg, "demo");
        UpgraderStatus.status.setUpgradering(true);
        // While upgrading, this third send reaches neither queue: each list below holds exactly
        // one message.
        DtsMsgSender.send("dts", DtsMQueueDefManager.SYNC_DATA_QUEUE, msg);
        assertEquals(List.of(msg), plain.getReceived());
        assertEquals(List.of(msg), split.getReceived());
        plain.stop();
        split.stop();
    }

    @Test
    public void disableUpdateClearsProgressAndRetryAndReloads() {
        System.setProperty("dts.tableinit.enable", "true");
        TableInitialize.initTable();
        DB.execute(DBRoute.basedata, "DELETE FROM t_dts_datasyncconfig");
        DB.execute(DBRoute.basedata, "DELETE FROM t_dts_datasyncconfig_snap");
        DtsHostExample.registerDemoEntity(1);
        DtsHostExample.insertConfig(3L, "dest");
        // Copies the config into the snapshot so that the disable below counts as a change to an
        // existing synced config.
        DB.execute(DBRoute.basedata, "INSERT INTO t_dts_datasyncconfig_snap (fid, fentitynumber, fdestinationtype, fregion, fmappingrule) "
                + "SELECT fid, fentitynumber, fdestinationtype, fregion, fmappingrule FROM t_dts_datasyncconfig");
        // The key under which this config's progress and retry items are stored; both are seeded
        // below so that their clearing can be seen.
        String key = DtsUtils.getEntitySplitKey("demo_entity", "BUSINESSDB", "dest", "default");
        RateofprogressFactory.get(key).begin(1L, List.of(1L));
        RetryStroage.get().add(key, List.of(1L));
        Consumer init = QueueManager.getLazyInitConsumer("dts", DtsMQueueDefManager.INIT_CONFIG_QUEUE);
        init.start();
        DB.execute(DBRoute.basedata, "UPDATE t_dts_datasyncconfig SET fenable = '0'");
        Map<String, Object> msg = new HashMap<>();
        // This update value mirrors the SQL just run: column fenable set to "0" for primary key 3.
        msg.put("datasyncvalue", new UpdateDataSyncValue("t_dts_datasyncconfig", "data_sync_config",
                List.of(new ColumnInfo("fenable", 0)), List.<Object[]>of(new Object[] {"0"}), List.of(3L)));
        // A rule is cached for t_demo so that the reload can be seen removing it.
        DataSyncConfigCache.get().addTransRule("demo_entity", "t_demo", "fid", new DestinationTransRule());
        assertNotNull(RateofprogressFactory.get(key).getRatePosition());
        DtsMsgSender.send("dts", DtsMQueueDefManager.INIT_CONFIG_QUEUE, msg);
        assertNull(RateofprogressFactory.get(key).getRatePosition());
        assertTrue(RetryStroage.get().getItems(key).isEmpty());
        assertNull(DataSyncConfigCache.get().getTransRuleByTableName("t_demo"));
        // The init queue consumer gets nothing; the test requires the sender to clear progress and
        // retry and reload the cache without enqueueing the message.
        assertTrue(init.getReceived().isEmpty());
        init.stop();
    }
}
