/*
 * Handles a parsed UPDATE: when the target table has sync rules, it builds a select of the primary
 * key over the same where clause, runs it with the where-clause parameters, and sends the found
 * ids with the query, the where text and the original statement as an UPDATE to the sync agent.
 * When the table fails checkTable or has no rules, nothing is sent. A failing id query is logged
 * and the value is still sent with whatever ids were read.
 */
package kd.bos.dts.ksql.stmt;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.exception.ExceptionLogger;
import kd.bos.dts.ksql.DataSqlDeleteSyncValue;
import kd.bos.ksql.dom.expr.SqlExpr;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.ksql.dom.stmt.SqlUpdateStmt;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;

import org.apache.commons.lang.StringUtils;

public class DtsUpdateStmtHandler extends AbstractDtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) {
        SqlUpdateStmt updateStmt = (SqlUpdateStmt) sqlStmt;
        String tableName = updateStmt.update.tableName;
        // The update may name its table directly or only through its table source; the source name
        // is the fallback when tableName is null.
        tableName = tableName != null ? tableName : updateStmt.update.tableSource.name;
        if (!checkTable(tableName)) {
            return;
        }
        // Rules, entity and key field are looked up by the original name, while the id query and
        // the sent value keep the name as written in the statement.
        String sourceTableName = getOriginalName(tableName);
        SqlExpr whereCondition = updateStmt.update.condition;
        DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
        // No rules means no destination wants this table, so the statement is ignored.
        if (transRules != null && transRules.length > 0) {
            String entityNumber = syncConfig.getEntityNumberByTableName(sourceTableName);
            String routeKey = DtsUtils.getDBRoutKeyByEntityNumber(entityNumber);
            DBRoute route = DBRoute.of(routeKey);
            String pkField = DataSyncConfigCache.get().getPrimaryField(entityNumber, sourceTableName);
            StringBuilder queryIds = new StringBuilder();
            // The where clause's placeholders are the last params, after those of the set list.
            queryIds.append("select ").append(pkField).append(" from ").append(tableName);
            if (whereCondition != null) {
                queryIds.append(" where ").append(whereCondition);
            }
            // Counts the placeholders in the where text; for "update t set a=?, b=? where id=? and
            // c=?" with four params this gives 2, and copyOfRange takes params[2..4). With no
            // where clause the text is null, countMatches gives 0 and the range is empty.
            int whereParams = StringUtils.countMatches(Objects.toString(whereCondition, null), "?");
            Object[] queryParams = Arrays.copyOfRange(params, params.length - whereParams, params.length);
            // Marked not local; the ids are filled in by the query below.
            DataSqlDeleteSyncValue update = new DataSqlDeleteSyncValue(tableName, entityNumber, pkField, false);
            update.setRouteKey(routeKey);
            // The id query runs inside a TX.requiresNew handle that the try-with-resources closes
            // after reading.
            try (TXHandle txHandle = TX.requiresNew()) {
                try (DataSet ds = DB.queryDataSet("ESSqlOutputgetIDs", route, queryIds.toString(), queryParams)) {
                    ds.forEach(row -> update.addId(row.get(pkField)));
                } catch (Throwable e) {
                    ExceptionLogger.log(DtsUpdateStmtHandler.class,
                            String.format("DtsSqlHandler query update`s ids error,sql:%s, ksql:%s", queryIds, ksql), e);
                }
            }
            update.setQueryIdSql(queryIds.toString());
            update.setWhere(Objects.toString(whereCondition, null));
            update.setSourceSql(ksql);
            update.setSourceParams(params);
            // Sent through the same route the ids were read from.
            DataSyncAgent.get().send(route, OperationType.UPDATE, update);
        }
    }

}
