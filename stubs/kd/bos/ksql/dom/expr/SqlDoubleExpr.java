// Stand-in for the host platform's KSQL decimal literal.
package kd.bos.ksql.dom.expr;

public class SqlDoubleExpr extends SqlExpr {

    public double value;

    public SqlDoubleExpr(double value) {
        super(String.valueOf(value));
        this.value = value;
    }
}
