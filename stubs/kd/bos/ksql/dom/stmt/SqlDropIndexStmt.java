// Stand-in for the host platform's KSQL DDL statement SqlDropIndexStmt.
package kd.bos.ksql.dom.stmt;

public class SqlDropIndexStmt extends SqlStmt {

    public String tableName;

    public SqlDropIndexStmt(String sql, String tableName) {
        super(sql);
        this.tableName = tableName;
    }
}
