// Stand-in for the host platform's KSQL DELETE statement.
package kd.bos.ksql.dom.stmt;

import kd.bos.ksql.dom.SqlDelete;

public class SqlDeleteStmt extends SqlStmt {

    public SqlDelete delete;

    public SqlDeleteStmt(String sql, SqlDelete delete) {
        super(sql);
        this.delete = delete;
    }
}
