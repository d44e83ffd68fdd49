// Stand-in for the host platform's KSQL expression; toString gives its SQL text back.
package kd.bos.ksql.dom.expr;

public class SqlExpr {

    private final String sql;

    public SqlExpr(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
