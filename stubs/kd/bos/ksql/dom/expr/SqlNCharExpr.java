// Stand-in for the host platform's KSQL national character literal.
package kd.bos.ksql.dom.expr;

public class SqlNCharExpr extends SqlExpr {

    private final String text;

    public SqlNCharExpr(String sql, String text) {
        super(sql);
        this.text = text;
    }

    public String getJavaString() {
        return text;
    }
}
