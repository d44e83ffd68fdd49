// Stand-in for the host platform's KSQL binary operator expression.
package kd.bos.ksql.dom.expr;

public class SqlBinaryOpExpr extends SqlExpr {

    public SqlBinaryOpExpr(String sql) {
        super(sql);
    }
}
