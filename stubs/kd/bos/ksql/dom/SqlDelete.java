// Stand-in for the host platform's KSQL delete or update body: table and where condition.
package kd.bos.ksql.dom;

import kd.bos.ksql.dom.expr.SqlExpr;

public class SqlDelete {

    public String tableName;
    public SqlTableSource tableSource;
    public SqlExpr condition;

    public SqlDelete(String tableName, SqlExpr condition) {
        this.tableName = tableName;
        this.tableSource = new SqlTableSource(tableName);
        this.condition = condition;
    }
}
