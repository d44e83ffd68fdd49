// Stand-in for the host platform's KSQL long literal.
package kd.bos.ksql.dom.expr;

public class SqlLongExpr extends SqlExpr {

    public long value;

    public SqlLongExpr(long value) {
        super(String.valueOf(value));
        this.value = value;
    }
}
