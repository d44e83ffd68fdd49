/*
 * Handles IF statements whose condition is an EXISTS test. When the first statement of the true
 * branch is an insert, delete or update, it runs the EXISTS probe against the database and picks
 * the branch the database would take. It then passes that branch's first statement back through
 * DtsSqlHandler.handle with only that branch's parameters. When the guarded statement is an index
 * or table DDL, it sends the whole IF as one DDL message without evaluating the condition. Any
 * other shape is ignored.
 */
package kd.bos.dts.ksql.stmt;

import java.sql.ResultSet;
import java.util.Arrays;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.ksql.DataDDLSyncValue;
import kd.bos.dts.ksql.DtsSqlHandler;
import kd.bos.ksql.dom.SqlSelect;
import kd.bos.ksql.dom.SqlTableSource;
import kd.bos.ksql.dom.expr.SqlExistsExpr;
import kd.bos.ksql.dom.expr.SqlExpr;
import kd.bos.ksql.dom.stmt.SqlAlterTableStmt;
import kd.bos.ksql.dom.stmt.SqlCreateIndexStmt;
import kd.bos.ksql.dom.stmt.SqlDeleteStmt;
import kd.bos.ksql.dom.stmt.SqlDropIndexStmt;
import kd.bos.ksql.dom.stmt.SqlDropTableStmt;
import kd.bos.ksql.dom.stmt.SqlIfStmt;
import kd.bos.ksql.dom.stmt.SqlInsertStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.ksql.dom.stmt.SqlUpdateStmt;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;

import org.apache.commons.lang.StringUtils;

public class DtsIfStmtHandler extends AbstractDtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) throws Exception {
        SqlIfStmt ifStmt = (SqlIfStmt) sqlStmt;
        SqlExpr condition = ifStmt.condition;
        // Only the first statement of the true branch decides which path is taken. Later
        // statements in that branch are never inspected or forwarded.
        Object stmt = ifStmt.trueStmtList.get(0);
        if (stmt instanceof SqlInsertStmt || stmt instanceof SqlDeleteStmt || stmt instanceof SqlUpdateStmt) {
            if (condition instanceof SqlExistsExpr) {
                SqlExistsExpr existsCondition = (SqlExistsExpr) condition;
                SqlSelect subQuery = (SqlSelect) existsCondition.subQuery;
                SqlTableSource tableSource = (SqlTableSource) subQuery.tableSource;
                String tableName = tableSource.getOrgName();
                // The table comes from the EXISTS subquery, not from the branch statement. An
                // empty name, an excluded table or a table without rules ends the call with
                // nothing sent.
                if (tableName == null || tableName.length() <= 0) {
                    return;
                }
                String sourceTableName = getOriginalName(tableName);
                if (!checkTable(tableName)) {
                    return;
                }
                DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
                if (transRules == null || transRules.length <= 0) {
                    return;
                }
                String entityNumber = syncConfig.getEntityNumberByTableName(sourceTableName);
                String routeKey = DtsUtils.getDBRoutKeyByEntityNumber(entityNumber);
                DBRoute route = DBRoute.of(routeKey);
                // select 1 from T_ where a=0
                StringBuilder querysql = new StringBuilder();
                boolean isExists = false;
                // Only the subquery's where condition is reused. Its select list is replaced by
                // "1", because only the presence of a row matters.
                querysql.append("select 1 from ").append(tableName).append(" where ").append(subQuery.condition);
                // The params hold the condition's placeholders first, then the true branch's, then
                // the else branch's.
                int conditionParams = StringUtils.countMatches(String.valueOf(subQuery.condition), "?");
                // For example, with one "?" in the condition and params [a,b,c], the probe gets
                // [a] and the branches share [b,c].
                Object[] branchParams = Arrays.copyOfRange(params, conditionParams, params.length);
                // The probe runs inside a new transaction of its own. isExists is true when at
                // least one row comes back.
                try (TXHandle txHandle = TX.requiresNew()) {
                    isExists = DB.query(route, querysql.toString(), Arrays.copyOf(params, conditionParams),
                            (ResultSet resultSet) -> resultSet.next());
                }
                String ifSql = stmt.toString();
                // NOT EXISTS with no row, or EXISTS with a row, means the true branch runs. Its
                // first statement is handled again as standalone SQL with the branch's params.
                if (existsCondition.not && isExists == false) {
                    DtsSqlHandler.handle(ifSql, branchParams);
                } else if (existsCondition.not == false && isExists == true) {
                    DtsSqlHandler.handle(ifSql, branchParams);
                } else {
                    // Without an else branch nothing is handled, and only the else branch's first
                    // statement is forwarded.
                    if (ifStmt.falseStmtList.size() > 0) {
                        String elseSql = ifStmt.falseStmtList.get(0).toString();
                        // Skips the placeholders of the true branch, counted in the text of the
                        // whole true statement list. For example, branchParams [b,c,d] with two
                        // "?" in the true list leaves [d] for the else statement.
                        int trueParams = StringUtils.countMatches(String.valueOf(ifStmt.trueStmtList), "?");
                        DtsSqlHandler.handle(elseSql, Arrays.copyOfRange(branchParams, trueParams, branchParams.length));
                    }
                }
            }
        } else if (stmt instanceof SqlDropIndexStmt || stmt instanceof SqlCreateIndexStmt || stmt instanceof SqlDropTableStmt
                || stmt instanceof SqlAlterTableStmt) {
            if (condition instanceof SqlExistsExpr) {// DDL guarded by an existence check
                // The table is read from the guarded DDL statement itself. The whole IF text and
                // all params are sent, and the EXISTS condition is never queried.
                String tableName = getTableName(stmt);
                if (!checkTable(tableName)) {
                    return;
                }
                String sourceTableName = getOriginalName(tableName);
                DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
                if (transRules != null && transRules.length > 0) {
                    String entityNumber = syncConfig.getEntityNumberByTableName(sourceTableName);
                    DataDDLSyncValue ddl = new DataDDLSyncValue(tableName, entityNumber, ksql, false);
                    String routeKey = DtsUtils.getDBRoutKeyByEntityNumber(entityNumber);
                    DBRoute route = DBRoute.of(routeKey);
                    ddl.setSourceSql(ksql);
                    ddl.setSourceParams(params);
                    DataSyncAgent.get().send(route, OperationType.DDL, ddl);
                }
            }
        }
    }

    /**
     * Returns the table name for the four handled DDL statement types and null for any other type,
     * and checkTable rejects null.
     */
    private String getTableName(Object stmt) {
        String tableName = null;
        if (stmt instanceof SqlDropIndexStmt) {
            tableName = ((SqlDropIndexStmt) stmt).tableName;
        } else if (stmt instanceof SqlCreateIndexStmt) {
            tableName = ((SqlCreateIndexStmt) stmt).tableName;
        } else if (stmt instanceof SqlAlterTableStmt) {
            tableName = ((SqlAlterTableStmt) stmt).tableName;
        } else if (stmt instanceof SqlDropTableStmt) {
            tableName = ((SqlDropTableStmt) stmt).tableName;
        }
        return tableName;
    }

}
