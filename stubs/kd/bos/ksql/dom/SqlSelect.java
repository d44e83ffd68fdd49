// Stand-in for the host platform's KSQL select: its table and where condition.
package kd.bos.ksql.dom;

import kd.bos.ksql.dom.expr.SqlExpr;

public class SqlSelect {

    public SqlTableSource tableSource;
    public SqlExpr condition;

    public SqlSelect(SqlTableSource tableSource, SqlExpr condition) {
        this.tableSource = tableSource;
        this.condition = condition;
    }
}
