// Stand-in for the host platform's shard table manager: finds the shard tables t$N of a table in the H2 stand-in.
package kd.bos.xdb.tablemanager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TableManager {

    private static final String SQL = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE ?";

    public String[] getShardingTable(String tableName) {
        List<String> tables = new ArrayList<>();
        for (String route : DB.routeNames()) {
            DB.query(DBRoute.of(route), SQL, new Object[] {tableName.toUpperCase() + "$%"}, rs -> {
                while (rs.next()) {
                    tables.add(rs.getString(1).toLowerCase());
                }
                return null;
            });
        }
        return tables.toArray(new String[0]);
    }
}
