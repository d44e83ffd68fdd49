/*
 * Collects parent primary-key values through gen. consumDatas then reads the matching entry rows
 * with a single IN query on the entry table's route, passing them to a consumer as INSERT RowInfos
 * in batches, and clear resets the collected keys for the next parent batch. The selected columns
 * are every non-collection property alias of the entry type plus the parent key column,
 * lower-cased and de-duplicated in property order.
 */
package kd.bos.dts.init;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.RowInfo;
import kd.bos.orm.datasync.OperationType;

/**
 * Reads the rows of an entry table for the parent pks collected by gen. The entry table holds the parent's pk
 * column.
 */
public class QueryGenRowEntry extends AbstractRowGenerator {
    private static final long serialVersionUID = 1L;
    /**
     * Grows with each gen call until clear; duplicates are kept, so a repeated parent key is bound
     * twice in the IN list.
     */
    private List<Object> pkList = new ArrayList<>();
    private String tableName;
    private String routeKey;
    private Set<String> dbFields = new LinkedHashSet<>();
    /**
     * The entry's own key column gives each RowInfo its key, which BusinessDBInitialize uses to
     * replace rows.
     */
    private String entryPkAlias;
    private PKWrapper pk;

    private QueryGenRowEntry(DynamicObjectType entryType, ISimpleProperty pk) {
        this.tableName = entryType.getAlias();
        this.routeKey = entryType.getDBRouteKey();
        this.entryPkAlias = entryType.getPrimaryKey().getAlias();
        this.pk = new PKWrapper(pk);
        entryType.getProperties().forEach(p -> {
            // Collection properties and properties without an alias are not columns of this table,
            // so they are left out.
            if (!(p instanceof DynamicCollectionProperty) && p.getAlias() != null) {
                dbFields.add(p.getAlias().toLowerCase());
            }
        });
        // The set ignores the parent key column if a property already named it.
        dbFields.add(this.pk.getAlias().toLowerCase());
    }

    public static List<AbstractRowGenerator> createRowGenerators(DynamicCollectionProperty entryProperty, ISimpleProperty pk) {
        List<AbstractRowGenerator> generators = new ArrayList<>(1);
        generators.add(new QueryGenRowEntry(entryProperty.getItemType(), pk));
        return generators;
    }

    @Override
    public String getName() {
        return "QueryGenRowEntry";
    }

    @Override
    public void gen(Row r, String[] fieldNames) {
        // The parent row is read by the key's property name, while the query filters on its column
        // alias.
        pkList.add(r.get(pk.getName()));
    }

    public void consumDatas(Consumer<List<RowInfo>> consumer) {
        // With no collected keys there is no query, and the consumer is never called.
        if (pkList.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder("select ").append(String.join(",", dbFields));
        sb.append(" from ").append(tableName).append(" where ").append(pk.getAlias()).append(" in (");
        pkList.forEach(v -> sb.append("?,"));
        // Removes the trailing comma; three keys give "in (?,?,?)".
        sb.deleteCharAt(sb.length() - 1).append(")");
        try (DataSet ds = DB.queryDataSet("QueryGenRowEntry_" + tableName, DBRoute.of(routeKey), sb.toString(), pkList.toArray())) {
            // A batch is flushed once it exceeds ten times the batch size, so each full batch
            // holds one row more than that. For example, a batch size of 100 gives batches of 1001
            // rows.
            int batchSize = getBatchSize() * 10;
            List<RowInfo> consumrDatas = new ArrayList<>(4);
            while (ds.hasNext()) {
                Row r = ds.next();
                RowInfo ri = new RowInfo();
                ri.setType(OperationType.INSERT.getName());
                ri.setTable(tableName);
                ri.setKey(r.get(entryPkAlias));
                dbFields.forEach(dbField -> ri.getData().put(dbField, r.get(dbField)));
                consumrDatas.add(ri);
                if (consumrDatas.size() > batchSize) {
                    // The same list is cleared and reused after accept returns, so the consumer
                    // must copy any rows it keeps.
                    consumer.accept(consumrDatas);
                    consumrDatas.clear();
                }
            }
            // The last, partial batch is passed on only if it holds at least one row.
            if (!consumrDatas.isEmpty()) {
                consumer.accept(consumrDatas);
            }
        }
    }

    public void clear() {
        // Clears the parent's state as well as the collected keys.
        super.clear();
        pkList.clear();
    }
}
