// Stand-in for the host platform's KSQL DDL statement SqlCreateIndexStmt.
package kd.bos.ksql.dom.stmt;

public class SqlCreateIndexStmt extends SqlStmt {

    public String tableName;

    public SqlCreateIndexStmt(String sql, String tableName) {
        super(sql);
        this.tableName = tableName;
    }
}
