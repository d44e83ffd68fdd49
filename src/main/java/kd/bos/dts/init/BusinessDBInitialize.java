/*
 * Implements Initialize for business-database destinations, all addressed through the rule's
 * region as route key. Deleting drops each of the entity's tables, as listed by
 * RelationTablesCache, if it exists there. Importing streams batches from QueryAndImport into
 * apply, which replaces each row by its key. Both meta creation and update begin with that drop,
 * so an update re-copies the whole entity.
 */
package kd.bos.dts.init;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.RowInfo;
import kd.bos.dts.exception.ApplyException;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.MetaTable;
import kd.bos.orm.datasync.agent.RelationTablesCache;

/**
 * Copies an entity's tables into the business database named by the destination's region. A destination table
 * is created with the first row it receives, typed by that row's values.
 */
public class BusinessDBInitialize implements Initialize {

    private static final Log log = LogFactory.getLog(BusinessDBInitialize.class);
    /**
     * exists() binds the upper-cased table name, so the lookup matches names stored in upper case.
     */
    private static final String EXISTS_SQL = "SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = ?";

    private DestinationTransRule rule;

    public BusinessDBInitialize(DestinationTransRule rule) {
        this.rule = rule;
    }

    private DBRoute destination() {
        return DBRoute.of(rule.getRegion());
    }

    @Override
    public boolean isSkip(SyncConfigCompareInfo compare) {
        // Never skips, so every reported change is applied.
        return false;
    }

    /**
     * Clears the entity's old tables; the import creates them again.
     */
    @Override
    public void initCreateEntityMeta(SyncConfigCompareInfo compare) {
        deleteEntity(compare);
    }

    @Override
    public void initImportEntityData(SyncConfigCompareInfo compare) {
        // The metadata map supplies each table's primary-key column for apply's DELETE; ready is
        // new for each import, so tables are checked again on every import.
        Map<String, MetaTable> tables = RelationTablesCache.get().getMetaTableMap(compare.getEntitynumber());
        Set<String> ready = new HashSet<>();
        // Batch size comes from -Ddts.businessdb.init.batchsize and defaults to 1000.
        QueryAndImport.get().initImportData(rule, compare, Integer.getInteger("dts.businessdb.init.batchsize", 1000),
                rows -> apply(tables, ready, rows));
    }

    /**
     * Changed fields change the tables, so the entity is copied again.
     */
    @Override
    public void updateEntity(SyncConfigCompareInfo compare) {
        deleteEntity(compare);
        initImportEntityData(compare);
    }

    @Override
    public void deleteEntity(SyncConfigCompareInfo compare) {
        for (String table : RelationTablesCache.get().getMetaTableMap(compare.getEntitynumber()).keySet()) {
            if (exists(table)) {
                DB.execute(destination(), "DROP TABLE " + table);
            }
        }
    }

    @Override
    public void notifyEndInit(OperationType operationType, String entityNumber) {
        log.info("dts businessdb " + rule.getRegion() + " " + operationType.getName() + " " + entityNumber + " finished");
    }

    private boolean exists(String table) {
        return DB.query(destination(), EXISTS_SQL, new Object[] {table.toUpperCase()}, rs -> rs.next());
    }

    /**
     * Replaces each row by its key; a batch that fails as a whole is reported with its keys.
     */
    private void apply(Map<String, MetaTable> tables, Set<String> ready, List<RowInfo> rows) {
        try {
            for (RowInfo row : rows) {
                String table = row.getTable();
                // ready.add is false after the first row of a table, and the short-circuit skips
                // the query, so existence is checked at most once per table per import. Column
                // types come from that first row; a null value there becomes NVARCHAR(2000).
                if (ready.add(table) && !exists(table)) {
                    DB.execute(destination(), "CREATE TABLE " + table + " (" + row.getData().entrySet().stream()
                            .map(e -> e.getKey() + " " + type(e.getValue())).collect(Collectors.joining(",")) + ")");
                }
                // Deleting by key before inserting leaves one row per key, so replaying a batch
                // gives the same result.
                DB.execute(destination(), "DELETE FROM " + table + " WHERE " + tables.get(table).getPrimaryKey() + " = ?", row.getKey());
                // There is one placeholder per column, and the values follow the same
                // LinkedHashMap order as the column names.
                DB.execute(destination(), "INSERT INTO " + table + " (" + String.join(",", row.getData().keySet()) + ") VALUES ("
                        + row.getData().keySet().stream().map(k -> "?").collect(Collectors.joining(",")) + ")", row.getData().values().toArray());
            }
        } catch (RuntimeException e) {
            // The keys of the whole batch are reported, including rows already written before the
            // failure.
            List<Object> ids = new ArrayList<>();
            rows.forEach(row -> ids.add(row.getKey()));
            throw new ApplyException(ids, e.getMessage(), e);
        }
    }

    /**
     * For example, Integer 10 becomes BIGINT, a Double becomes DECIMAL(23,10), and a
     * java.sql.Timestamp, being a java.util.Date, becomes DATETIME; strings, nulls and other types
     * become NVARCHAR(2000).
     */
    private String type(Object value) {
        if (value instanceof Long || value instanceof Integer) {
            return "BIGINT";
        } else if (value instanceof BigDecimal || value instanceof Double) {
            return "DECIMAL(23,10)";
        } else if (value instanceof Date) {
            return "DATETIME";
        }
        return "NVARCHAR(2000)";
    }
}
