// Stand-in for the host platform's KSQL INSERT statement.
package kd.bos.ksql.dom.stmt;

import kd.bos.ksql.dom.SqlInsert;

public class SqlInsertStmt extends SqlStmt {

    public SqlInsert insert = new SqlInsert();

    public SqlInsertStmt(String sql) {
        super(sql);
    }
}
