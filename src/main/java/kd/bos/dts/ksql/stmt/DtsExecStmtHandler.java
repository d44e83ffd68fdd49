/*
 * Sends a DDL sync message for calls to four named stored procedures, matched in any letter case.
 * It finds the affected table among the procedure's arguments. Calls to any other procedure,
 * excluded tables and tables without sync rules are ignored.
 */
package kd.bos.dts.ksql.stmt;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.ksql.DataDDLSyncValue;
import kd.bos.ksql.dom.expr.SqlCharExpr;
import kd.bos.ksql.dom.stmt.SqlExecStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;

public class DtsExecStmtHandler extends AbstractDtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) {
        String processName = ((SqlExecStmt) sqlStmt).getOrgProcessName();
        List<?> execParams = ((SqlExecStmt) sqlStmt).paramList;
        // The argument that holds the table name depends on the procedure. p_DropIdx and p_AlterPK
        // use the second argument, and p_AlterColumn uses the first.
        int tableNameParamIndex = 0;
        if ("p_DropIdx".equalsIgnoreCase(processName) || "p_AlterPK".equalsIgnoreCase(processName)) {
            tableNameParamIndex = 1;
        } else if ("p_AlterColumn".equalsIgnoreCase(processName)) {
            tableNameParamIndex = 0;
        } else if ("p_ModifyObjectName".equalsIgnoreCase(processName)) {
            // For p_ModifyObjectName the fourth argument decides. "OBJECT" reads the table from
            // the second argument. "COLUMN", or any other value, keeps the first.
            Object modifyTypeParam = execParams.get(3);
            String modifyType = modifyTypeParam instanceof SqlCharExpr ? ((SqlCharExpr) modifyTypeParam).text
                    : (String) modifyTypeParam;
            if ("OBJECT".equalsIgnoreCase(modifyType)) {
                tableNameParamIndex = 1;
            } else if ("COLUMN".equalsIgnoreCase(modifyType)) {
                tableNameParamIndex = 0;
            }
        } else {
            return;
        }
        String tableName = null;
        // An argument may be a parsed char literal, whose text is unwrapped, or a plain String.
        // Any other type makes the cast throw.
        Object tableParam = execParams.get(tableNameParamIndex);
        if (tableParam instanceof SqlCharExpr) {
            tableName = ((SqlCharExpr) tableParam).text;
        } else {
            tableName = (String) tableParam;
        }
        if (!checkTable(tableName)) {
            return;
        }
        String sourceTableName = getOriginalName(tableName);
        DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
        // As in the other DDL paths, the rules are found by base name, while the message carries
        // the name as written plus the full original ksql and params.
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
