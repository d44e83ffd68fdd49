// Stand-in for the host platform's sharding configuration.
package kd.bos.xdb;

import kd.bos.xdb.tablemanager.TableManager;

public class XDBConfig {

    private static final TableManager tableManager = new TableManager();

    public static TableManager getTableManager() {
        return tableManager;
    }
}
