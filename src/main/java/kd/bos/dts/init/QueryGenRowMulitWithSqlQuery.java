/*
 * Reads the rows for a set of primary keys from the entity's table with "_l" appended and streams
 * them to a consumer as INSERT row records. gen only gathers key values. consumDatas builds one
 * select of the mapped columns plus the key alias, flocaleid and fpkid, with one placeholder per
 * key. It runs that select on the entity's database route. Results are handed over in batches of
 * ten times the base batch size.
 */
package kd.bos.dts.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.RowInfo;
import kd.bos.orm.datasync.OperationType;
import kd.bos.util.SafeLogUtils;

public class QueryGenRowMulitWithSqlQuery extends AbstractRowGenerator {
    private static final long serialVersionUID = 3795985107894903164L;
    private List<Object> pkList = new ArrayList<>();
    private String tableName;
    private String routeKey;
    private Map<String, String> mulitfieldsMap;
    private PKWrapper pk;

    public QueryGenRowMulitWithSqlQuery(String tableName, DynamicObjectType entityType,
            Map<String, String> mulitfieldsMap, ISimpleProperty pk) {
        // Every query and every generated record uses this suffixed name, not the name passed in.
        this.tableName = tableName + "_l";
        this.routeKey = entityType.getDBRouteKey();
        this.mulitfieldsMap = mulitfieldsMap;
        this.pk = new PKWrapper(pk);
    }

    @Override
    public String getName() {
        return "QueryGenRowMulitWithSqlQuery";
    }

    @Override
    public void gen(Row r, String[] fieldNames) {
        // The row is read by the key's name, while the SQL below filters and reads by its alias.
        pkList.add(r.get(pk.getName()));
    }

    public void consumDatas(Consumer<List<RowInfo>> consumer) {
        // Returning on no keys also guarantees at least one "?," below, so the later character
        // deletion removes a comma.
        if (pkList.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder("select ");
        String pkAlias = this.pk.getAlias();
        // Mapped fields whose database column is null or empty are logged and left out of the
        // select list.
        this.mulitfieldsMap.forEach((fieldName, dbfieldName) -> {
            if (dbfieldName != null && dbfieldName.length() != 0) {
                sb.append(dbfieldName).append(",");
            } else {
                SafeLogUtils.info(QueryGenRowMulitWithSqlQuery.class, "dts error : " + fieldName + " has no dbfield of " + tableName);
            }
        });
        // These three columns are always selected and copied into each record under their own
        // names.
        sb.append(pkAlias).append(",");
        sb.append("flocaleid").append(",").append("fpkid");
        sb.append(" from ").append(this.tableName).append(" where ").append(pkAlias).append(" in (");
        // Appends one "?," per key, and the trailing comma is deleted next. With two keys the text
        // goes from "in (?,?," to "in (?,?)".
        for (int i = pkList.size() - 1; i >= 0; i--) {
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try (DataSet ds = DB.queryDataSet("QueryGenRowMulitWithSqlQuery_" + this.tableName,
                DBRoute.of(this.routeKey), sb.toString(), this.pkList.toArray())) {
            // A batch is handed over once it exceeds this size, i.e. at batchSize * 10 + 1
            // records. The consumer receives the same list that is cleared afterwards.
            int batchSize = getBatchSize() * 10;
            List<RowInfo> consumrDatas = new ArrayList<>(4);
            while (ds.hasNext()) {
                Row r = ds.next();
                RowInfo ri = new RowInfo();
                ri.setType(OperationType.INSERT.getName());
                ri.setTable(tableName);
                ri.setKey(r.get(pkAlias));
                this.mulitfieldsMap.forEach((fieldName, dbfieldName) -> {
                    // fields without a db column were left out of the select
                    if (dbfieldName != null && dbfieldName.length() != 0) {
                        // Data keys are the lowercase column names, while the value is read from
                        // the row with the name as mapped.
                        ri.getData().put(dbfieldName.toLowerCase(), r.get(dbfieldName));
                    }
                });
                ri.getData().put("flocaleid", r.get("flocaleid"));
                ri.getData().put("fpkid", r.get("fpkid"));
                ri.getData().put(pkAlias, r.get(pkAlias));
                consumrDatas.add(ri);
                if (consumrDatas.size() > batchSize) {
                    consumer.accept(consumrDatas);
                    consumrDatas.clear();
                }
            }
            if (!consumrDatas.isEmpty()) {
                consumer.accept(consumrDatas);
            }
        }
    }

    public void clear() {
        super.clear();
        pkList.clear();
    }
}
