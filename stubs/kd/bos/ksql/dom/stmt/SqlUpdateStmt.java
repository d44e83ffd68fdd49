// Stand-in for the host platform's KSQL UPDATE statement.
package kd.bos.ksql.dom.stmt;

import kd.bos.ksql.dom.SqlDelete;

public class SqlUpdateStmt extends SqlStmt {

    public SqlDelete update;

    public SqlUpdateStmt(String sql, SqlDelete update) {
        super(sql);
        this.update = update;
    }
}
