/*
 * Runs an end-to-end demonstration in one process, and its steps must run in the order shown. It
 * creates the DTS tables, builds and registers t_demo on the demo route, and stores a
 * business-database sync configuration whose message goes to the init-config queue. A
 * ConsumerControllerListener is then made master. A fourth row is inserted and the same statement
 * is handed to DtsSqlHandler, whose capture is read back from DataSyncAgent. Finally it fires and
 * sends a config change, prints the rows found on the region's route, and gives up mastership.
 */
package kd.bos.dts.example;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.DtsMsgSender;
import kd.bos.dts.config.change.DtsConfigChangeNotifier;
import kd.bos.dts.controller.ConsumerControllerListener;
import kd.bos.dts.init.DtsSnapConfigDao;
import kd.bos.dts.init.table.TableInitialize;
import kd.bos.dts.ksql.DtsSqlHandler;
import kd.bos.dts.service.DtsMQueueDefManager;
import kd.bos.orm.datasync.DataSyncValue;
import kd.bos.orm.datasync.agent.DataSyncAgent;

/**
 * Does the host's part: sets up the database, registers an entity, configures its sync to a business database,
 * becomes master and lets the DTS code capture a statement and copy the entity.
 */
public class DtsHostExample {

    /**
     * The entity number is used both for the registered metadata and for the fentitynumber of the
     * configuration row, so the two must stay equal.
     */
    public static final String ENTITY = "demo_entity";
    public static final String SOURCE_ROUTE = "demo";
    public static final String BUSINESS_TYPE = "bd";
    /**
     * Seeding, the fourth row and the statement given to DtsSqlHandler all share this SQL, so the
     * captured insert matches the one executed.
     */
    private static final String INSERT_SQL = "insert into t_demo (fid, fname, fqty) values (?, ?, ?)";

    /**
     * demo_entity on t_demo (key id/fid, name/fname, qty/fqty) with rows 1..rows.
     */
    public static DynamicObjectType registerDemoEntity(int rows) {
        DBRoute route = DBRoute.of(SOURCE_ROUTE);
        // Dropping first lets repeated runs start from an empty t_demo.
        DB.execute(route, "DROP TABLE IF EXISTS t_demo");
        DB.execute(route, "CREATE TABLE t_demo (fid BIGINT NOT NULL PRIMARY KEY, fname NVARCHAR(50), fqty INT)");
        // For rows = 3 this inserts (1, name1, 10), (2, name2, 20) and (3, name3, 30).
        for (long i = 1; i <= rows; i++) {
            DB.execute(route, INSERT_SQL, i, "name" + i, (int) i * 10);
        }
        DynamicObjectType type = new DynamicObjectType(ENTITY, "t_demo", SOURCE_ROUTE, new DynamicSimpleProperty("id", "fid", Types.BIGINT));
        type.getProperties().add(new DynamicSimpleProperty("name", "fname", Types.VARCHAR));
        type.getProperties().add(new DynamicSimpleProperty("qty", "fqty", Types.INTEGER));
        // After registration, DtsUtils.getDBRoutKeyByEntityNumber resolves demo_entity to the demo
        // route instead of falling back to basedata.
        DataCacheReader.get().register(type);
        return type;
    }

    public static void insertConfig(long fid, String region) {
        // Writes an enabled ("1") row for all fields ("*"). No snapshot exists yet for this fid,
        // so DtsSnapConfigDao reports it as an INSERT, and the BUSINESSDB type makes
        // InitializeFactory pick BusinessDBInitialize.
        DB.execute(DBRoute.basedata, "INSERT INTO t_dts_datasyncconfig (fid, fentitynumber, fdestinationtype, fregion, fmappingrule, "
                + "fbusinesstype, fentityfields, fenable) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", fid, ENTITY, "BUSINESSDB", region, "default",
                BUSINESS_TYPE, "*", "1");
    }

    public static void main(String[] args) {
        System.setProperty("dts.tableinit.enable", "true");
        TableInitialize.initTable();
        // In LIKE, the underscore matches any single character, so the count covers every table
        // whose name starts with T_DTS plus one more character.
        System.out.println("1. tables initialised: " + DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES "
                + "WHERE TABLE_NAME LIKE 'T_DTS_%'", rs -> rs.next() ? rs.getInt(1) : 0) + " DTS tables");

        registerDemoEntity(3);
        System.out.println("2. registered " + ENTITY + " on t_demo with 3 rows");

        // The region also serves as the destination route key: BusinessDBInitialize writes to
        // DBRoute.of(region), and step 6 reads back from the same route.
        String region = "demo_copy";
        insertConfig(1L, region);
        Map<String, Object> configSaved = new HashMap<>();
        configSaved.put("datasyncvalue", new DataSyncValue("t_dts_datasyncconfig", "data_sync_config"));
        DtsMsgSender.send(DtsMQueueDefManager.REGION, DtsMQueueDefManager.INIT_CONFIG_QUEUE, configSaved);
        System.out.println("3. sync config 1: " + ENTITY + " -> BUSINESSDB " + region);

        ConsumerControllerListener listener = new ConsumerControllerListener(BUSINESS_TYPE);
        // The listener was built with the same business type as the configuration row.
        listener.notifyMaster();
        System.out.println("4. master: consumers started on " + DtsMQueueDefManager.getDtsQueueNames());

        DB.execute(DBRoute.of(SOURCE_ROUTE), INSERT_SQL, 4L, "name4", 40);
        // Only this call records the insert for DTS; the DB.execute above changes only the source
        // table.
        DtsSqlHandler.handle(INSERT_SQL, 4L, "name4", 40);
        List<Object[]> sent = DataSyncAgent.get().getSent();
        // Assumes the capture appended at least one entry; an empty list would make this index -1
        // and throw.
        Object[] last = sent.get(sent.size() - 1);
        kd.bos.dts.ksql.DataSqlInsertSyncValue value = (kd.bos.dts.ksql.DataSqlInsertSyncValue) last[2];
        System.out.println("5. captured KSQL insert: " + last[1] + " " + value.getTableName() + " pk=" + value.getPkValue()
                + " columns=" + value.getClomns() + " values=" + value.getValues());

        DtsConfigChangeNotifier.fireDtsConfigChangeNotify(BUSINESS_TYPE, ENTITY, BUSINESS_TYPE);
        Map<String, Object> change = new HashMap<>();
        // get(0) takes the first pending change for this entity and destination, and throws
        // IndexOutOfBoundsException if none is pending.
        change.put("dts_config_change_key", DtsSnapConfigDao.instance.getDtsConfigChanged(ENTITY, "BUSINESSDB", region, "default").get(0));
        DtsMsgSender.send(DtsMQueueDefManager.REGION, DtsMQueueDefManager.INIT_CONFIG_QUEUE, change);
        StringBuilder rows = new StringBuilder();
        // Try-with-resources closes the DataSet even if forEach fails; ordering by fid keeps the
        // printed rows in key order.
        try (DataSet ds = DB.queryDataSet("example", DBRoute.of(region), "select fid, fname, fqty from t_demo order by fid")) {
            ds.forEach(row -> rows.append(" [").append(row.get("fid")).append(", ").append(row.get("fname")).append(", ")
                    .append(row.get("fqty")).append("]"));
        }
        System.out.println("6. config change applied, rows in " + region + ".t_demo:" + rows);

        // Called last, after the copy has been read back.
        listener.notifyLostMaster();
        System.out.println("7. lost master: consumers stopped");
    }
}
