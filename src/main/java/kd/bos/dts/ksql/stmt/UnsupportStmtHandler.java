package kd.bos.dts.ksql.stmt;

import kd.bos.ksql.dom.stmt.SqlStmt;

/**
 * Statements DTS does not sync send nothing.
 */
public class UnsupportStmtHandler implements DtsStmtHandler {

    @Override
    public void parse(SqlStmt sqlStmt, String ksql, Object... params) {
    }
}
