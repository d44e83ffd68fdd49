// Stand-in for the host platform's KSQL character literal.
package kd.bos.ksql.dom.expr;

public class SqlCharExpr extends SqlExpr {

    public String text;

    public SqlCharExpr(String sql, String text) {
        super(sql);
        this.text = text;
    }
}
