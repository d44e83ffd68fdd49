/*
 * Tests QueryAndImport's full, resumed, sharded, filtered and multi-table imports of the demo
 * entity. It records what the import hands to a batch consumer: batch boundaries as key lists in
 * batches, and full rows in rows. setUp registers five demo rows, fid 1 to 5, and clears progress
 * and retry items under the BUSINESSDB key, so each test starts from an import that has not begun.
 * Progress keys are built from the entity, destination type, region "r" and a null last part.
 */
package kd.bos.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.example.DtsHostExample;
import kd.bos.dts.exception.ApplyException;
import kd.bos.dts.init.DtsShardIndexContext;
import kd.bos.dts.init.QueryAndImport;
import kd.bos.dts.init.QueryGenRowMulitWithSqlQuery;
import kd.bos.dts.init.table.TableInitialize;
import kd.bos.dts.rateofprogress.RateofprogressFactory;
import kd.bos.dts.retry.RetryStroage;
import kd.bos.dts.syncconfig.SyncConfigInfo;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.DestinationType;
import kd.bos.orm.query.QFilter;

public class QueryAndImportTest {

    private final List<List<Object>> batches = new ArrayList<>();
    private final List<RowInfo> rows = new ArrayList<>();
    /**
     * Adds one key list per call, in call order, so batch sizes and resume points can be asserted
     * directly.
     */
    private final Consumer<List<RowInfo>> consumer = batch -> {
        List<Object> keys = new ArrayList<>();
        batch.forEach(row -> keys.add(row.getKey()));
        batches.add(keys);
        rows.addAll(batch);
    };

    private DestinationTransRule rule(DestinationType type) {
        DestinationTransRule rule = new DestinationTransRule();
        rule.setType(type);
        // Region "r" must match config() and key(), or the import would use a different progress
        // key.
        rule.setRegion("r");
        return rule;
    }

    private SyncConfigInfo config() {
        SyncConfigInfo info = new SyncConfigInfo();
        info.setEntitynumber(DtsHostExample.ENTITY);
        info.setDestinationtype("BUSINESSDB");
        info.setRegion("r");
        return info;
    }

    private String key(DestinationType type) {
        // Passes null as the last part, unlike the "default" used in the other test files.
        return DtsUtils.getEntitySplitKey(DtsHostExample.ENTITY, type.getName(), "r", null);
    }

    @Before
    public void setUp() {
        System.setProperty("dts.tableinit.enable", "true");
        TableInitialize.initTable();
        RateofprogressFactory.get(key(DestinationType.BUSINESSDB)).clear();
        RetryStroage.get().getItems(key(DestinationType.BUSINESSDB)).clear();
        DtsHostExample.registerDemoEntity(5);
    }

    @Test
    public void fullImportSendsBatchesAndLeavesNoProgress() {
        // A batch size of 2 over five rows gives [1,2], [3,4], [5].
        QueryAndImport.get().initImportData(rule(DestinationType.BUSINESSDB), config(), 2, consumer);
        assertEquals(List.of(List.of(1L, 2L), List.of(3L, 4L), List.of(5L)), batches);
        // rows.get(2) is row fid 3, whose fqty is 30.
        assertEquals(30, rows.get(2).getData().get("fqty"));
        // A completed import leaves no progress position behind.
        assertNull(RateofprogressFactory.get(key(DestinationType.BUSINESSDB)).getRatePosition());
    }

    @Test
    public void failedBatchGoesToRetryOthersArrive() {
        // Taken before the import and checked after, so the test relies on getItems returning the
        // live set that failed keys are added to.
        Set<Object> retry = RetryStroage.get().getItems(key(DestinationType.BUSINESSDB));
        QueryAndImport.get().initImportData(rule(DestinationType.BUSINESSDB), config(), 2, batch -> {
            if (batch.get(0).getKey().equals(3L)) {
                // The exception names keys 3 and 4; they end up in the retry set, and the import
                // goes on to deliver batch [5].
                throw new ApplyException(List.of(3L, 4L), "down", null);
            }
            consumer.accept(batch);
        });
        assertEquals(List.of(List.of(1L, 2L), List.of(5L)), batches);
        assertEquals(Set.of(3L, 4L), retry);
    }

    @Test
    public void resumeReadsAfterEndedOrFromBegunBatch() {
        String key = key(DestinationType.BUSINESSDB);
        RateofprogressFactory.get(key).begin(2L, List.of(2L));
        // The batch begun at 2 is ended at 3, so a resume reads after 3: [4,5] in one batch of up
        // to 10.
        RateofprogressFactory.get(key).end(3L);
        QueryAndImport.get().initImportData(rule(DestinationType.BUSINESSDB), config(), 10, consumer);
        assertEquals(List.of(List.of(4L, 5L)), batches);
        batches.clear();
        RetryStroage.get().add(key, List.of(4L));
        // The batch begun at 4 was never ended and 4 is in retry. The resume re-reads from 4,
        // giving [4,5], and empties the retry set.
        RateofprogressFactory.get(key).begin(4L, List.of(4L));
        QueryAndImport.get().initImportData(rule(DestinationType.BUSINESSDB), config(), 10, consumer);
        assertEquals(List.of(List.of(4L, 5L)), batches);
        assertEquals(Set.of(), RetryStroage.get().getItems(key));
        batches.clear();
        RateofprogressFactory.get(key).begin("name2", List.of(2L));
        // Progress is recorded by name value "name2", so with name as the sequence field the
        // resume reads the later names, rows 3 to 5.
        RateofprogressFactory.get(key).end("name2");
        SyncConfigInfo byName = config();
        byName.setTimingSequenceField("name");
        QueryAndImport.get().initImportData(rule(DestinationType.BUSINESSDB), byName, 10, consumer);
        assertEquals(List.of(List.of(3L, 4L, 5L)), batches);
    }

    @Test
    public void resumeInAShardReadsLaterShardsWhole() {
        DBRoute route = DBRoute.of(DtsHostExample.SOURCE_ROUTE);
        DB.execute(route, "CREATE TABLE t_demo$0 AS SELECT * FROM t_demo WHERE MOD(fid, 2) = 0");
        // Shard 0 holds the even fids 2 and 4; shard 1 holds the odd fids 1, 3 and 5.
        DB.execute(route, "CREATE TABLE t_demo$1 AS SELECT * FROM t_demo WHERE MOD(fid, 2) = 1");
        String key = key(DestinationType.BUSINESSDB);
        // Progress is recorded inside shard index 0, so only that shard has a resume point, at 2.
        try (DtsShardIndexContext shard = DtsShardIndexContext.create(0)) {
            RateofprogressFactory.get(key).begin(2L, List.of(2L));
            RateofprogressFactory.get(key).end(2L);
        }
        // Turns on shard reading for this import only; the finally block clears it and drops both
        // shard tables even if the import throws.
        System.setProperty("xdb.enable", "true");
        try {
            QueryAndImport.get().initImportData(rule(DestinationType.BUSINESSDB), config(), 10, consumer);
        } finally {
            System.clearProperty("xdb.enable");
            DB.execute(route, "DROP TABLE t_demo$0");
            DB.execute(route, "DROP TABLE t_demo$1");
        }
        // Shard 0 resumes after 2, giving [4]; shard 1 has no progress and is read whole, giving
        // [1,3,5].
        assertEquals(List.of(List.of(4L), List.of(1L, 3L, 5L)), batches);
    }

    @Test
    public void filteredImportDeliversMatchingRows() {
        // The filter id >= 4 limits delivery to rows 4 and 5.
        QueryAndImport.get().importData(rule(DestinationType.BUSINESSDB), config(), 10, consumer, new QFilter[] {new QFilter("id", ">=", 4L)});
        assertEquals(List.of(List.of(4L, 5L)), batches);
    }

    @Test
    public void otherDestinationsReadFieldsTextsAndEntries() {
        DBRoute route = DBRoute.of(DtsHostExample.SOURCE_ROUTE);
        DB.execute(route, "DROP TABLE IF EXISTS t_demo_l");
        // Dropped first so that a rerun starts with empty tables.
        DB.execute(route, "DROP TABLE IF EXISTS t_demo_entry");
        DB.execute(route, "CREATE TABLE t_demo_l (fpkid BIGINT, fid BIGINT, flocaleid VARCHAR(10), ftext VARCHAR(50))");
        DB.execute(route, "CREATE TABLE t_demo_entry (fentryid BIGINT, fid BIGINT, fline VARCHAR(50))");
        DB.execute(route, "INSERT INTO t_demo_l VALUES (10, 1, 'en', 'one')");
        DB.execute(route, "INSERT INTO t_demo_entry VALUES (100, 1, 'line')");
        // A single demo row, fid 1; the returned type is extended below with a text field and an
        // entry.
        DynamicObjectType type = DtsHostExample.registerDemoEntity(1);
        DB.execute(route, "ALTER TABLE t_demo ADD (FTEXT VARCHAR(50))");
        // The multi-language text lives in t_demo_l, which has one "en" row for fid 1.
        type.getProperties().add(new MuliLangTextProp("text", "ftext"));
        DynamicObjectType entry = new DynamicObjectType("entry", "t_demo_entry", DtsHostExample.SOURCE_ROUTE,
                new DynamicSimpleProperty("entryid", "fentryid", Types.BIGINT));
        entry.getProperties().add(new DynamicSimpleProperty("line", "fline", Types.VARCHAR));
        type.getProperties().add(new EntryProp("entries", entry));
        SyncConfigInfo info = config();
        // Only name and text are configured fields for this destination.
        info.setConfiggedEntityfields("name,text");
        // For FULLTEXT the rows arrive in order: the main row, then the text row, then the entry
        // row.
        QueryAndImport.get().importData(rule(DestinationType.FULLTEXT), info, 10, consumer, null);
        assertEquals("name1", rows.get(0).getData().get("fname"));
        assertEquals("one", rows.get(1).getData().get("ftext"));
        assertEquals("line", rows.get(2).getData().get("fline"));
        rows.clear();
        // Querying with the text mapping directly is expected to deliver no rows at all.
        new QueryGenRowMulitWithSqlQuery("t_demo", type, Map.of("text", "ftext"), type.getPrimaryKey()).consumDatas(consumer);
        assertEquals(List.of(), rows);
    }
}
