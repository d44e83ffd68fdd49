/*
 * Turns a DELETE on a table with sync rules into a delete sync message. It builds a select of the
 * primary keys that the delete will hit, runs it, and collects the ids. It then sends them with
 * the query text, the where text, and the original ksql and params. Excluded tables and tables
 * without rules are skipped.
 */
package kd.bos.dts.ksql.stmt;

import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.exception.ExceptionLogger;
import kd.bos.dts.ksql.DataSqlDeleteSyncValue;
import kd.bos.ksql.dom.SqlTableSource;
import kd.bos.ksql.dom.expr.SqlExpr;
import kd.bos.ksql.dom.stmt.SqlDeleteStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;

public class DtsDeleteStmtHandler extends AbstractDtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) {
        SqlDeleteStmt deleteStmt = (SqlDeleteStmt) sqlStmt;
        String tableName = deleteStmt.delete.tableName;
        // A delete may name its table directly or only through its table source. The source name
        // is used when tableName is null.
        tableName = tableName != null ? tableName : ((SqlTableSource) deleteStmt.delete.tableSource).name;
        if (!checkTable(tableName)) {
            return;
        }
        String sourceTableName = getOriginalName(tableName);
        SqlExpr whereCondition = deleteStmt.delete.condition;
        DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
        if (transRules != null && transRules.length > 0) {
            String entityNumber = syncConfig.getEntityNumberByTableName(sourceTableName);
            String routeKey = DtsUtils.getDBRoutKeyByEntityNumber(entityNumber);
            DBRoute route = DBRoute.of(routeKey);
            String pkField = DataSyncConfigCache.get().getPrimaryField(entityNumber, sourceTableName);
            StringBuilder queryIds = new StringBuilder();
            // Selects the primary keys of the rows the delete's where clause matches, or of all rows
            // without one. It reuses the delete's parameters for that clause's placeholders. The ids
            // are only found while the rows still exist.
            queryIds.append("select ").append(pkField).append(" from ").append(tableName);
            if (whereCondition != null) {
                queryIds.append(" where ").append(whereCondition);
            }
            DataSqlDeleteSyncValue delete = new DataSqlDeleteSyncValue(tableName, entityNumber, pkField, false);
            delete.setRouteKey(routeKey);
            // The id query runs inside a new transaction of its own, separate from any transaction
            // the caller has open.
            try (TXHandle txHandle = TX.requiresNew()) {
                try (DataSet ds = DB.queryDataSet("ESSqlOutputgetIDs", route, queryIds.toString(), params)) {
                    ds.forEach(row -> delete.addId(row.get(pkField)));
                } catch (Throwable e) {
                    ExceptionLogger.log(DtsDeleteStmtHandler.class,
                            String.format("DtsSqlHandler query delete`s ids error,sql:%s, ksql:%s", queryIds, ksql), e);
                }
            }
            delete.setQueryIdSql(queryIds.toString());
            // Objects.toString gives null, not the text "null", when the delete has no where
            // clause.
            delete.setWhere(Objects.toString(whereCondition, null));
            delete.setSourceSql(ksql);
            delete.setSourceParams(params);
            DataSyncAgent.get().send(route, OperationType.DELETE, delete);
        }
    }

}
