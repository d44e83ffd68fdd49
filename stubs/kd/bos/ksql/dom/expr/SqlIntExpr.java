// Stand-in for the host platform's KSQL integer literal.
package kd.bos.ksql.dom.expr;

public class SqlIntExpr extends SqlExpr {

    public int value;

    public SqlIntExpr(int value) {
        super(String.valueOf(value));
        this.value = value;
    }
}
