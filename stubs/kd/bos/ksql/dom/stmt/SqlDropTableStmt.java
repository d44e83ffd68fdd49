// Stand-in for the host platform's KSQL DDL statement SqlDropTableStmt.
package kd.bos.ksql.dom.stmt;

public class SqlDropTableStmt extends SqlStmt {

    public String tableName;

    public SqlDropTableStmt(String sql, String tableName) {
        super(sql);
        this.tableName = tableName;
    }
}
