/*
 * Sends an ALTER TABLE statement as a DDL sync message when the table's base name has sync
 * transfer rules. Otherwise it does nothing.
 */
package kd.bos.dts.ksql.stmt;

import kd.bos.db.DBRoute;
import kd.bos.dts.DtsUtils;
import kd.bos.dts.ksql.DataDDLSyncValue;
import kd.bos.ksql.dom.stmt.SqlAlterTableStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.orm.datasync.DestinationTransRule;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.agent.DataSyncAgent;

public class DtsAlterTableStmtHandler extends AbstractDtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) throws Exception {
        SqlAlterTableStmt sqlAlterTableStmt = (SqlAlterTableStmt) sqlStmt;
        String tableName = sqlAlterTableStmt.tableName;
        // Rules and the entity are looked up by the base name, but the message keeps the name as
        // written, so the ALTER of a shard carries the shard name.
        String sourceTableName = getOriginalName(tableName);
        DestinationTransRule[] transRules = syncConfig.getTransRuleByTableName(sourceTableName);
        if (transRules != null && transRules.length > 0) {
            String entityNumber = syncConfig.getEntityNumberByTableName(sourceTableName);
            DataDDLSyncValue ddl = new DataDDLSyncValue(tableName, entityNumber, ksql, false);
            String routeKey = DtsUtils.getDBRoutKeyByEntityNumber(entityNumber);
            DBRoute route = DBRoute.of(routeKey);
            // The original ksql and parameters go into the message unchanged. The route comes from
            // the entity's route key.
            ddl.setSourceSql(ksql);
            ddl.setSourceParams(params);
            DataSyncAgent.get().send(route, OperationType.DDL, ddl);
        }
    }

}
