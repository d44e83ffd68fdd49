/*
 * Drives DtsConfigureConsumer.onMessage with change messages built from the snapshot DAO's diff
 * between the config table and its snapshot. It then checks the rows copied to the destination
 * route, the snapshot contents, the status reporter and the progress store. setUp rebuilds the
 * schema, empties both config tables and registers the demo entity with three rows. The onMessage
 * helper sends the first pending change under "dts_config_change_key", with an optional "repair"
 * flag.
 */
package kd.bos.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.example.DtsHostExample;
import kd.bos.dts.init.DtsConfigureConsumer;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.init.table.TableInitialize;
import kd.bos.dts.log.DtsStatusReporterFactory;
import kd.bos.dts.log.DtsStatusType;
import kd.bos.dts.rateofprogress.RateofprogressFactory;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;

public class DtsConfigureConsumerTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own consumer.
     */
    private final DtsConfigureConsumer consumer = new DtsConfigureConsumer();

    @Before
    public void setUp() {
        System.setProperty("dts.tableinit.enable", "true");
        TableInitialize.initTable();
        DB.execute(DBRoute.basedata, "DELETE FROM t_dts_datasyncconfig");
        DB.execute(DBRoute.basedata, "DELETE FROM t_dts_datasyncconfig_snap");
        DtsHostExample.registerDemoEntity(3);
    }

    private SyncConfigCompareInfo onMessage(String region, String repair) {
        List<SyncConfigCompareInfo> changes = DtsSnapConfigDao.instance.getDtsConfigChanged(DtsHostExample.ENTITY, "BUSINESSDB", region, "default");
        // When nothing differs an empty SyncConfigCompareInfo is sent instead, so the consumer
        // must accept a compare holding no configs.
        SyncConfigCompareInfo compare = changes.isEmpty() ? new SyncConfigCompareInfo() : changes.get(0);
        Map<String, Object> msg = new HashMap<>();
        msg.put("dts_config_change_key", compare);
        msg.put("repair", repair);
        // The trailing id callback does nothing here; the tests only look at database and status
        // effects.
        consumer.onMessage(msg, "q", false, id -> { });
        return compare;
    }

    private Object status(long fid) {
        // Returns null when no config row has that fid.
        return DB.query(DBRoute.basedata, "select fstatus from t_dts_datasyncconfig where fid = ?", new Object[] {fid}, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    public void insertCopiesRowsThenSameChangeIsNoChange() {
        DtsHostExample.insertConfig(1L, "copy1");
        SyncConfigCompareInfo compare = onMessage("copy1", null);
        // All 3 rows registered in setUp are copied into the copy1 route.
        assertEquals(3, (int) DB.query(DBRoute.of("copy1"), "select count(*) from t_demo", rs -> rs.next() ? rs.getInt(1) : 0));
        // After the insert is handled, the snapshot holds the config with its BUSINESSDB
        // destination.
        assertEquals("BUSINESSDB", DtsSnapConfigDao.instance.getConfigInfo(1L).getDestinationtype());
        assertEquals(DtsStatusType.CONFIG_FINISH_INIT, DtsStatusReporterFactory.get().getStatus(compare.getDestinationEntityConfig()));
        // With the snapshot now matching the config table, the full diff is empty.
        assertTrue(DtsSnapConfigDao.instance.getDtsConfigChanged().isEmpty());
        // Resending the same compare is reported as CONFIG_NOCHANGE_FINISH instead of copying
        // again.
        consumer.onMessage(Map.of("dts_config_change_key", compare), "q", false, id -> { });
        assertEquals(DtsStatusType.CONFIG_NOCHANGE_FINISH, DtsStatusReporterFactory.get().getStatus(compare.getDestinationEntityConfig()));
        // A message without the change key must be tolerated; nothing is asserted on it.
        consumer.onMessage(new HashMap<>(), "q", false, id -> { });
        // Disabling the config makes the next diff a removal, which ends in
        // CONFIG_FINISH_DELETE_INIT and drops the snapshot row.
        DB.execute(DBRoute.basedata, "UPDATE t_dts_datasyncconfig SET fenable = '0'");
        compare = onMessage("copy1", null);
        assertEquals(DtsStatusType.CONFIG_FINISH_DELETE_INIT, DtsStatusReporterFactory.get().getStatus(compare.getDestinationEntityConfig()));
        assertNull(DtsSnapConfigDao.instance.getConfigInfo(1L));
    }

    @Test
    public void repairClearsProgressAndEnablesConfig() {
        DtsHostExample.insertConfig(2L, "copy2");
        String key = DtsUtils.getEntitySplitKey(DtsHostExample.ENTITY, "BUSINESSDB", "copy2", "default");
        // Progress is seeded at position 99 so that the repair can be seen clearing it.
        RateofprogressFactory.get(key).begin(99L, List.of(99L));
        onMessage("copy2", "true");
        // A repair leaves the config enabled, stored as "1".
        assertEquals("1", DB.query(DBRoute.basedata, "select fenable from t_dts_datasyncconfig where fid = 2", rs -> rs.next() ? rs.getString(1) : null));
        assertEquals(3, (int) DB.query(DBRoute.of("copy2"), "select count(*) from t_demo", rs -> rs.next() ? rs.getInt(1) : 0));
        assertNull(RateofprogressFactory.get(key).getRatePosition());
        // The repaired config's fstatus is "prepare".
        assertEquals("prepare", status(2L));
    }

    @Test
    public void failingInitializerSetsPrepareError() {
        DtsHostExample.insertConfig(3L, "copy3");
        // The destination type is switched to FULLTEXT after the insert; the test expects that
        // initializer to fail here, giving prepareError and CONFIG_ERROR.
        DB.execute(DBRoute.basedata, "UPDATE t_dts_datasyncconfig SET fdestinationtype = 'FULLTEXT'");
        List<SyncConfigCompareInfo> changes = DtsSnapConfigDao.instance.getDtsConfigChanged(DtsHostExample.ENTITY, "FULLTEXT", "copy3", "default");
        // Assumes the diff reports at least one change; get(0) throws otherwise.
        consumer.onMessage(Map.of("dts_config_change_key", changes.get(0)), "q", false, id -> { });
        assertEquals("prepareError", status(3L));
        assertEquals(DtsStatusType.CONFIG_ERROR, DtsStatusReporterFactory.get().getStatus(changes.get(0).getDestinationEntityConfig()));
    }
}
