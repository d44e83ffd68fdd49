// Stand-in for the host platform's KSQL IF statement.
package kd.bos.ksql.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.dom.expr.SqlExpr;

public class SqlIfStmt extends SqlStmt {

    public SqlExpr condition;
    public List<SqlStmt> trueStmtList = new ArrayList<>();
    public List<SqlStmt> falseStmtList = new ArrayList<>();

    public SqlIfStmt(String sql, SqlExpr condition) {
        super(sql);
        this.condition = condition;
    }
}
