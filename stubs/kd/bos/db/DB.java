// Stand-in for the host platform's database access: runs SQL on one in-memory H2 database per route name.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.ksql.parser.KSqlParser;
import kd.bos.xdb.XDBConfig;

public class DB {

    private static final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private static final Pattern ALTER_ADD = Pattern.compile("(?is)^(ALTER\\s+TABLE\\s+\\S+\\s+ADD)\\s*\\((.*)\\)\\s*$");

    public static Set<String> routeNames() {
        return connections.keySet();
    }

    private static Connection connection(DBRoute route) {
        return connections.computeIfAbsent(route.getRouteKey(), key -> {
            try {
                return DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Turns KSQL into H2 SQL: trailing ';', catalog names, ALTER TABLE t ADD (c type).
     */
    static String translate(String sql) {
        String s = sql.trim();
        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        if (s.contains("KSQL_")) {
            s = s.toUpperCase().replace("KSQL_USERTABLES", "INFORMATION_SCHEMA.TABLES").replace("KSQL_TABNAME", "TABLE_NAME")
                    .replace("KSQL_INDEXES", "INFORMATION_SCHEMA.INDEXES").replace("KSQL_INDNAME", "INDEX_NAME")
                    .replace("KSQL_USERCOLUMNS", "INFORMATION_SCHEMA.COLUMNS").replace("KSQL_COL_TABNAME", "TABLE_NAME")
                    .replace("KSQL_COL_NAME", "COLUMN_NAME");
        }
        Matcher m = ALTER_ADD.matcher(s);
        return m.matches() ? m.group(1) + " COLUMN " + m.group(2) : s;
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route).prepareStatement(translate(sql));
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    public static int execute(DBRoute route, String sql, Object... params) {
        String[] ifParts = KSqlParser.splitIf(sql);
        try {
            if (ifParts != null) {
                boolean exists = query(route, ifParts[1], ResultSet::next);
                String branch = exists != ifParts[0].isEmpty() ? ifParts[3] : ifParts[2];
                return branch == null ? 0 : execute(route, branch, params);
            }
            try (PreparedStatement ps = prepare(route, sql, params)) {
                ps.execute();
                return ps.getUpdateCount();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " sql:" + sql, e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " sql:" + sql, e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
        return query(route, sql, params, DataSet::new);
    }

    public static boolean isXDBEnable() {
        return Boolean.getBoolean("xdb.enable");
    }

    public static boolean isSharded(String tableName) {
        return isXDBEnable() && XDBConfig.getTableManager().getShardingTable(tableName).length > 0;
    }

    public static <T> T __setupExtContextForUsingXdbTableManager(DBRoute route, boolean readOnly, Callable<T> call) throws Exception {
        return call.call();
    }
}
