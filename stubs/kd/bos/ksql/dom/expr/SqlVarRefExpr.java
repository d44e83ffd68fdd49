// Stand-in for the host platform's KSQL column or variable reference.
package kd.bos.ksql.dom.expr;

public class SqlVarRefExpr extends SqlExpr {

    public String text;

    public SqlVarRefExpr(String text) {
        super(text);
        this.text = text;
    }
}
