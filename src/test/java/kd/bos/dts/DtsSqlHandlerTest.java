/*
 * Feeds raw SQL with parameters to DtsSqlHandler.handle and checks what it hands to DataSyncAgent,
 * whose sent list the tests clear and read. Each sent entry is an array with the operation type at
 * index 1 and the sync value at index 2. setUp registers the demo entity with rows of fid 1 to 3
 * and one transfer rule, for t_demo, so only t_demo and its shards count as synced tables.
 */
package kd.bos.dts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dts.example.DtsHostExample;
import kd.bos.dts.ksql.DataDDLSyncValue;
import kd.bos.dts.ksql.DataSqlDeleteSyncValue;
import kd.bos.dts.ksql.DataSqlInsertSyncValue;
import kd.bos.dts.ksql.DtsSqlHandler;
import kd.bos.exception.KDException;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;

public class DtsSqlHandlerTest {

    /**
     * Taken once per instance; it is the same list the agent appends to, so clearing it here
     * resets what the next handle call is checked against.
     */
    private final List<Object[]> sent = DataSyncAgent.get().getSent();

    @Before
    public void setUp() {
        DtsHostExample.registerDemoEntity(3);
        DataSyncConfigCache.get().clear();
        DataSyncConfigCache.get().addTransRule("demo_entity", "t_demo", "fid", new DestinationTransRule());
        sent.clear();
    }

    /**
     * Fails unless exactly one message was sent, then returns that message.
     */
    private Object[] only() {
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void insertSendsValueWithPk() {
        // The trailing semicolon is accepted; the placeholder takes 7L and the literal 'x' is
        // kept, so the values are [7, "x"] and the primary key is 7.
        DtsSqlHandler.handle("insert into t_demo (fid, fname) values (?, 'x');", 7L);
        assertEquals(OperationType.INSERT, only()[1]);
        DataSqlInsertSyncValue value = (DataSqlInsertSyncValue) only()[2];
        assertEquals(7L, value.getPkValue());
        assertEquals(Arrays.asList(7L, "x"), value.getValues());
        sent.clear();
        DtsSqlHandler.handle("insert into t_demo (fid) values (?)", 9L);
        value = (DataSqlInsertSyncValue) only()[2];
        assertEquals(9L, value.getPkValue());
        assertEquals(Arrays.asList(9L), value.getValues());
    }

    /**
     * The expected KDException may come from handle or from getPkValue; the test passes either
     * way.
     */
    @Test(expected = KDException.class)
    public void insertWithoutPkHasNoPkValue() {
        DtsSqlHandler.handle("insert into t_demo (fname) values ('x')");
        ((DataSqlInsertSyncValue) only()[2]).getPkValue();
    }

    @Test
    public void deleteAndUpdateSendMatchingIds() {
        // The condition fqty > 15 matches only rows 2 and 3, so those ids are sent.
        DtsSqlHandler.handle("delete from t_demo where fqty > ?", 15);
        assertEquals(OperationType.DELETE, only()[1]);
        assertEquals(Arrays.asList(2L, 3L), ((DataSqlDeleteSyncValue) only()[2]).getIds());
        sent.clear();
        // Parameters are bound in order: "y" to the SET clause, 1L to the WHERE clause. An update
        // is sent as UPDATE but carries a DataSqlDeleteSyncValue listing the matched ids.
        DtsSqlHandler.handle("update t_demo set fname = ? where fid = ?", "y", 1L);
        assertEquals(OperationType.UPDATE, only()[1]);
        assertEquals(Arrays.asList(1L), ((DataSqlDeleteSyncValue) only()[2]).getIds());
        sent.clear();
        DtsSqlHandler.handle("update t_demo set fname = ?", "z");
        // Without a WHERE clause both statements match every row, ids 1, 2 and 3.
        DtsSqlHandler.handle("delete from t_demo");
        assertEquals(2, sent.size());
        assertEquals(Arrays.asList(1L, 2L, 3L), ((DataSqlDeleteSyncValue) sent.get(0)[2]).getIds());
        assertEquals(Arrays.asList(1L, 2L, 3L), ((DataSqlDeleteSyncValue) sent.get(1)[2]).getIds());
    }

    @Test
    public void ifExistsHandlesTheBranchThatRuns() {
        // Row 1 exists, so NOT EXISTS is false and only the ELSE delete is sent.
        DtsSqlHandler.handle("IF NOT EXISTS (select 1 from t_demo where fid = 1) insert into t_demo (fid) values (1) "
                + "ELSE delete from t_demo where fid = 1");
        assertEquals(OperationType.DELETE, only()[1]);
        sent.clear();
        // Row 9 is missing and there is no ELSE, so no branch runs and nothing is sent.
        DtsSqlHandler.handle("IF EXISTS (select 1 from t_demo where fid = 9) delete from t_demo where fid = 9");
        assertTrue(sent.isEmpty());
        // 1L goes to the condition and 2L to the delete; row 1 exists, so the delete for id 2 is
        // sent.
        DtsSqlHandler.handle("IF EXISTS (select 1 from t_demo where fid = ?) delete from t_demo where fid = ?", 1L, 2L);
        assertEquals(Arrays.asList(2L), ((DataSqlDeleteSyncValue) only()[2]).getIds());
        sent.clear();
        // 1L goes to the condition, 2L to the THEN branch and 3L to the ELSE branch; row 1 exists,
        // so the ELSE branch sends id 3.
        DtsSqlHandler.handle("IF NOT EXISTS (select 1 from t_demo where fid = ?) delete from t_demo where fid = ? "
                + "ELSE delete from t_demo where fid = ?", 1L, 2L, 3L);
        assertEquals(Arrays.asList(3L), ((DataSqlDeleteSyncValue) only()[2]).getIds());
    }

    @Test
    public void ddlOfSyncedTableAndShardIsSent() {
        // A shard table t_demo$1 counts as the synced t_demo, and the DDL value keeps the suffixed
        // name.
        DtsSqlHandler.handle("ALTER TABLE t_demo$1 ADD (FX INT)");
        assertEquals(OperationType.DDL, only()[1]);
        assertEquals("t_demo$1", ((DataDDLSyncValue) only()[2]).getTableName());
        sent.clear();
        // A p_AlterColumn call on t_demo is sent as DDL.
        DtsSqlHandler.handle("EXEC p_AlterColumn 't_demo', 'fname'");
        assertEquals(OperationType.DDL, only()[1]);
        sent.clear();
        // For p_ModifyObjectName the table is the second argument, so t_demo is reported rather
        // than 'x'.
        DtsSqlHandler.handle("EXEC p_ModifyObjectName 'x', 't_demo', 'y', 'OBJECT'");
        assertEquals("t_demo", ((DataDDLSyncValue) only()[2]).getTableName());
    }

    @Test
    public void unsyncedOrUnreadableStatementsSendNothing() {
        // Tables without a rule, selects, unparseable text and unknown procedures must all pass
        // without sending or throwing.
        DtsSqlHandler.handle("insert into t_meta_x (fid) values (1)");
        DtsSqlHandler.handle("insert into t_other (fid) values (1)");
        DtsSqlHandler.handle("select fid from t_demo");
        DtsSqlHandler.handle("this is not sql");
        DtsSqlHandler.handle("EXEC p_Other 't_demo'");
        assertTrue(sent.isEmpty());
    }
}
