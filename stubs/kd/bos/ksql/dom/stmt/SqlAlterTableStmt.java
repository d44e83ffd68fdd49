// Stand-in for the host platform's KSQL DDL statement SqlAlterTableStmt.
package kd.bos.ksql.dom.stmt;

public class SqlAlterTableStmt extends SqlStmt {

    public String tableName;

    public SqlAlterTableStmt(String sql, String tableName) {
        super(sql);
        this.tableName = tableName;
    }
}
