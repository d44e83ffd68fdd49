/*
 * Holds the helpers that the statement handlers share. They skip excluded tables, turn a shard
 * table name into its base name for the sync-rule lookups, and turn parsed expressions into Java
 * values for the messages.
 */
package kd.bos.dts.ksql.stmt;

import java.util.Locale;

import kd.bos.ksql.dom.expr.SqlBinaryOpExpr;
import kd.bos.ksql.dom.expr.SqlCharExpr;
import kd.bos.ksql.dom.expr.SqlDateTimeExpr;
import kd.bos.ksql.dom.expr.SqlDoubleExpr;
import kd.bos.ksql.dom.expr.SqlIntExpr;
import kd.bos.ksql.dom.expr.SqlLongExpr;
import kd.bos.ksql.dom.expr.SqlNCharExpr;
import kd.bos.ksql.dom.expr.SqlVarRefExpr;
import kd.bos.orm.datasync.agent.DataSyncConfigCache;
import kd.bos.xdb.tablemanager.TableName;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDtsStmtHandler implements DtsStmtHandler {

    /**
     * Fetched once, when the handler is constructed. Because the factory reuses handlers, every
     * later parse call on that handler uses this same instance.
     */
    protected DataSyncConfigCache syncConfig = DataSyncConfigCache.get();

    /**
     * Rejects null names and names that start with "t_meta" in any letter case. For example,
     * "T_META_X" gives false.
     */
    protected boolean checkTable(String tableName) {
        if (tableName == null || tableName.toLowerCase(Locale.ENGLISH).startsWith("t_meta")) {
            return false;
        }
        return true;
    }

    /**
     * A "$" anywhere in the name marks a shard table, whose base name comes from TableName.of. Any
     * other name is returned unchanged.
     */
    protected String getOriginalName(String tableName) {
        boolean isShardTable = tableName.lastIndexOf("$") != -1;
        return isShardTable ? TableName.of(tableName).getOriginalName() : tableName;
    }

    /**
     * Returns a literal's Java value or a variable reference's text. A binary expression gives an
     * ExprCount with the number of "?" in its text, so text with two "?" gives 2. Any other
     * expression gives null.
     */
    protected Object getExprValue(Object expr) {
        Object result = null;
        if (expr instanceof SqlIntExpr) {
            result = ((SqlIntExpr) expr).value;
        } else if (expr instanceof SqlCharExpr) {
            result = ((SqlCharExpr) expr).text;
        } else if (expr instanceof SqlDateTimeExpr) {
            result = ((SqlDateTimeExpr) expr).getJavaDate();
        } else if (expr instanceof SqlDoubleExpr) {
            result = ((SqlDoubleExpr) expr).value;
        } else if (expr instanceof SqlLongExpr) {
            result = ((SqlLongExpr) expr).value;
        } else if (expr instanceof SqlNCharExpr) {
            result = ((SqlNCharExpr) expr).getJavaString();
        } else if (expr instanceof SqlVarRefExpr) {
            result = ((SqlVarRefExpr) expr).text;
        } else if (expr instanceof SqlBinaryOpExpr) {
            String exprStr = ((SqlBinaryOpExpr) expr).toString();
            int count = StringUtils.countMatches(exprStr, "?");
            result = new ExprCount(count);
        }
        return result;
    }

    static class ExprCount {
        private int count;

        ExprCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

}
