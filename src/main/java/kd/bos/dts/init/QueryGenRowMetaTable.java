/*
 * Loads full table rows for a metadata table tree by primary key and streams them to a consumer as
 * INSERT row records. gen only collects the main table's keys. consumDatas then selects every
 * column of the main table where its relation field is in those keys. After each batch of records
 * is handed over, the same keys are used to query every child table recursively. Physical shard
 * tables are chosen from the shard index in DtsShardIndexContext.
 */
package kd.bos.dts.init;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.RowInfo;
import kd.bos.ksql.KSQLThreadCache;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.MetaTable;
import kd.bos.util.StringUtils;
import kd.bos.xdb.hint.NoShardingHint;
import kd.bos.xdb.tablemanager.TableName;

public class QueryGenRowMetaTable extends AbstractRowGenerator {


    /**
     * Holds the main table's key values gathered by gen, which become the IN list of the top-level
     * query; clear empties it.
     */
    private List<Object> pkList;
    private String pk;
    private MetaTable mainMetaTable;
    private String routeKey;
    private String entityNumber;


    public QueryGenRowMetaTable(MetaTable mainMetaTable, String entityNumber, String routeKey, String pkName) {
        pkList = new ArrayList<>();
        this.mainMetaTable = mainMetaTable;
        this.entityNumber = entityNumber;
        this.routeKey = routeKey;
        this.pk = pkName;
    }

    @Override
    public String getName() {
        return "QueryGenRowMetaTable";
    }

    @Override
    public void gen(Row r, String[] fieldNames) {
        // Only the key column is read here; every other column is fetched again later by
        // consumDatas.
        pkList.add(r.get(pk));
    }

    public void consumDatas(Consumer<List<RowInfo>> consumer){
            // Sets the thread's check.selectAllColumn KSQL cache entry to false before the select
            // * queries below run.
            KSQLThreadCache.put("check.selectAllColumn",false);
            doConsumDatas(mainMetaTable, pkList, consumer);
    }

    private void doConsumDatas(MetaTable metaTable, List<Object> joinFieldValues,Consumer<List<RowInfo>> consumer){

        // The capacity is five characters for " in (" plus one for ")", then two per value. For 3
        // values the text is " in (?,?,?)", 11 characters within the 12 reserved.
        StringBuilder inSQL = new StringBuilder(6 + 2 * joinFieldValues.size()).append(" in (");
        int n = joinFieldValues.size();
        for(int i = 0; i < n; ++i) {
            if (i > 0) {
                inSQL.append(',');
            }
            inSQL.append('?');
        }
        inSQL.append(')');

        String currentTable= metaTable.getTableName();
        // A shard index of -1 means none is set. Only then, or when the table is not sharded, is
        // the logical table name queried directly; otherwise the physical shard table name is
        // used.
        long shardIndex =DtsShardIndexContext.getShardIndex();
        String queryTrueTable = shardIndex == -1L ||(!DB.isSharded(currentTable)) ? currentTable :
                TableName.of(currentTable).getShardingTable(shardIndex);

        String currentPrimaryKey = metaTable.getPrimaryKey();

        StringBuilder sql = new StringBuilder(128);
        // Child tables are matched on their relation field. When it is empty, the table's own
        // primary key is used instead.
        String relationField = StringUtils.isEmpty(metaTable.getRelationField()) ? metaTable.getPrimaryKey():
                        metaTable.getRelationField();

        sql.append("select * from ").append(queryTrueTable).append(" where ").append(relationField).append(inSQL);

        // With a shard index set, the SQL already names the physical table, so it is wrapped as
        // no-sharding SQL.
        String querySql = shardIndex == -1L ? sql.toString() : NoShardingHint.genNoShardingSQL(sql.toString());

        try (DataSet ds = DB.queryDataSet("QueryGenRowMetaTable" + queryTrueTable, DBRoute.of(routeKey), querySql,  joinFieldValues.toArray())) {

            String[] fieldNames = ds.getRowMeta().getFieldNames();

            // Tables with children use the base batch size, so fewer parent keys go into each
            // child IN list. Leaf tables use ten times that.
            int batchSize = metaTable.hasChildren() ? getBatchSize() : getBatchSize()*10;
            List<RowInfo> consumDatas = new ArrayList<>(4);
            List<Object> currentPks = new ArrayList<>(4);

            while (ds.hasNext()){
                Row r = ds.next();
                RowInfo ri = new RowInfo();
                ri.setType(OperationType.INSERT.getName());
                ri.setTable(currentTable);
                ri.setEntityNumber(entityNumber);
                Object currentPkValue = r.get(currentPrimaryKey);
                ri.setKey(currentPkValue);
                for(String fieldName : fieldNames){
                    ri.getData().put(fieldName,r.get(fieldName));
                }
                currentPks.add(currentPkValue);
                consumDatas.add(ri);
                // The check is strictly greater than, so a batch is handed over once it holds
                // batchSize + 1 records. The rest are handed over after the loop.
                if(consumDatas.size() > batchSize) {
                    doConsumer(consumDatas,consumer,metaTable, currentPks);
                }
            }
            if(!consumDatas.isEmpty()) {
                doConsumer(consumDatas,consumer,metaTable, currentPks);
            }
        }

    }

    /**
     * The consumer receives the same list that is cleared right after it returns, so a consumer
     * that keeps records must copy them first. The primary keys of this batch become the IN values
     * for each child table's query.
     */
    private void doConsumer(List<RowInfo> consumrDatas, Consumer<List<RowInfo>> consumer,
                            MetaTable metaTable, List<Object> joinFieldValues){

        consumer.accept(consumrDatas);
        if(joinFieldValues.size() > 0 && !metaTable.getChildrenTableMap().isEmpty()){
            // Loops over a copy of the children map's values rather than the live map view.
            for(MetaTable childrenMetaTable : new ArrayList<>(metaTable.getChildrenTableMap().values())){
                doConsumDatas(childrenMetaTable, joinFieldValues, consumer);
            }
        }
        // Clearing the shared lists lets the caller's loop start its next batch empty.
        joinFieldValues.clear();
        consumrDatas.clear();
    }

    @Override
    public void clear() {
        super.clear();
        pkList.clear();
    }

}
