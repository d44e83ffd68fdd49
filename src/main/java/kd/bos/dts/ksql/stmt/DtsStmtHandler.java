package kd.bos.dts.ksql.stmt;

import kd.bos.ksql.dom.stmt.SqlStmt;

/**
 * Turns one parsed KSQL statement into the sync value it sends.
 */
public interface DtsStmtHandler {

    void parse(SqlStmt sqlStmt, String ksql, Object... params) throws Exception;
}
