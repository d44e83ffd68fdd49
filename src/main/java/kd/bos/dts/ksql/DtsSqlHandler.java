package kd.bos.dts.ksql;

import kd.bos.dts.exception.ExceptionLogger;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.ksql.parser.KSqlParser;

/**
 * Entry for the KSQL statements the host runs: parses one and lets its handler send the sync value.
 */
public class DtsSqlHandler {

    public static void handle(String ksql, Object... params) {
        try {
            SqlStmt stmt = KSqlParser.parse(ksql, params);
            DtsStmtFactory.getDtsStmtParse(stmt).parse(stmt, ksql, params);
        } catch (Throwable e) {
            // The host's statement must not fail because DTS could not read it.
            ExceptionLogger.log(DtsSqlHandler.class, "DtsSqlHandler handle error, ksql:" + ksql, e);
        }
    }
}
