// Stand-in for the host platform's KSQL [NOT] EXISTS (subquery) condition.
package kd.bos.ksql.dom.expr;

import kd.bos.ksql.dom.SqlSelect;

public class SqlExistsExpr extends SqlExpr {

    public SqlSelect subQuery;
    public boolean not;

    public SqlExistsExpr(String sql, SqlSelect subQuery, boolean not) {
        super(sql);
        this.subQuery = subQuery;
        this.not = not;
    }
}
