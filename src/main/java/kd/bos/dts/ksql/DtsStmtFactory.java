/*
 * Picks the handler that turns a parsed SQL statement into sync messages. One handler is created
 * for each concrete statement class and then cached.
 */
package kd.bos.dts.ksql;

import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dts.ksql.stmt.DtsAlterTableStmtHandler;
import kd.bos.dts.ksql.stmt.DtsDeleteStmtHandler;
import kd.bos.dts.ksql.stmt.DtsExecStmtHandler;
import kd.bos.dts.ksql.stmt.DtsIfStmtHandler;
import kd.bos.dts.ksql.stmt.DtsInsertStmtHandler;
import kd.bos.dts.ksql.stmt.DtsStmtHandler;
import kd.bos.dts.ksql.stmt.DtsUpdateStmtHandler;
import kd.bos.dts.ksql.stmt.UnsupportStmtHandler;
import kd.bos.ksql.dom.stmt.SqlAlterTableStmt;
import kd.bos.ksql.dom.stmt.SqlDeleteStmt;
import kd.bos.ksql.dom.stmt.SqlExecStmt;
import kd.bos.ksql.dom.stmt.SqlIfStmt;
import kd.bos.ksql.dom.stmt.SqlInsertStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.ksql.dom.stmt.SqlUpdateStmt;

public class DtsStmtFactory {

    /**
     * Keyed by the statement's runtime class name. The handler built for the first statement of a
     * class is returned for every later statement of that class, from any thread, so one instance
     * is shared by all those calls.
     */
    private static ConcurrentHashMap<String, DtsStmtHandler> outputMap = new ConcurrentHashMap<>();

    public static DtsStmtHandler getDtsStmtParse(SqlStmt stmt) {
        String className = stmt.getClass().getName();
        // The instanceof chain runs only when the cache has no entry for the class. A class that
        // matches none of the listed types is also cached, with the unsupported handler.
        return outputMap.computeIfAbsent(className, key -> {
            if (stmt instanceof SqlUpdateStmt) {
                return new DtsUpdateStmtHandler();
            } else if (stmt instanceof SqlDeleteStmt) {
                return new DtsDeleteStmtHandler();
            } else if (stmt instanceof SqlInsertStmt) {
                return new DtsInsertStmtHandler();
            } else if (stmt instanceof SqlIfStmt) {
                return new DtsIfStmtHandler();
            } else if (stmt instanceof SqlExecStmt) {
                return new DtsExecStmtHandler();
            } else if (stmt instanceof SqlAlterTableStmt) {
                return new DtsAlterTableStmtHandler();
            }
            return new UnsupportStmtHandler();
        });
    }

}
