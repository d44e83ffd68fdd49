// Stand-in for the host platform's KSQL date-time literal.
package kd.bos.ksql.dom.expr;

import java.util.Date;

public class SqlDateTimeExpr extends SqlExpr {

    private final Date date;

    public SqlDateTimeExpr(String sql, Date date) {
        super(sql);
        this.date = date;
    }

    public Date getJavaDate() {
        return date;
    }
}
