// Stand-in for the host platform's KSQL statement; toString gives its SQL text back.
package kd.bos.ksql.dom.stmt;

public class SqlStmt {

    private final String sql;

    public SqlStmt(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
