/*
 * Turns an INSERT on a table with sync rules into an insert sync message. The message holds the
 * table's primary field, the column names and the value of each listed value, along with the
 * original ksql and params. Excluded tables and tables without rules are skipped.
 */
package kd.bos.dts.ksql.stmt;

import kd.bos.db.DBRoute;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.ksql.DataSqlInsertSyncValue;
import kd.bos.ksql.dom.stmt.SqlInsertStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;

public class DtsInsertStmtHandler extends AbstractDtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) {
        SqlInsertStmt insertStmt = (SqlInsertStmt) sqlStmt;
        String tableName = insertStmt.insert.tableName;
        if (!checkTable(tableName)) {
            return;
        }
        String sourceTableName = getOriginalName(tableName);
        DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
        if (transRules != null && transRules.length > 0) {
            String entityNumber = syncConfig.getEntityNumberByTableName(sourceTableName);
            String routeKey = DtsUtils.getDBRoutKeyByEntityNumber(entityNumber);
            DBRoute route = DBRoute.of(routeKey);
            String pkField = DataSyncConfigCache.get().getPrimaryField(entityNumber, sourceTableName);
            DataSqlInsertSyncValue insert = new DataSqlInsertSyncValue(tableName, entityNumber, pkField, false);
            insert.setRouteKey(routeKey);
            // Columns are all added before values, each in statement order, so the value at an
            // index belongs to the column at that index and getPkValue can find the key. Values
            // that are not recognised expressions are added as null.
            insertStmt.insert.columnList.forEach(column -> insert.addClomn(column.toString()));
            insertStmt.insert.valueList.forEach(value -> insert.addValue(getExprValue(value)));
            // Each message comes from one parsed insert statement, and its count is always set to
            // 1.
            insert.setCount(1);
            insert.setSourceSql(ksql);
            insert.setSourceParams(params);
            DataSyncAgent.get().send(route, OperationType.INSERT, insert);
        }
    }

}
