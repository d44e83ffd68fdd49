// Stand-in for the host platform's sync agent: keeps every value it is sent, in order, for the caller to read.
package kd.bos.orm.datasync.agent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.db.DBRoute;
import kd.bos.orm.datasync.DtsExcludeSyncContext;
import kd.bos.orm.datasync.OperationType;

public class DataSyncAgent {

    private static final DataSyncAgent agent = new DataSyncAgent();

    private final List<Object[]> sent = new CopyOnWriteArrayList<>();

    public static DataSyncAgent get() {
        return agent;
    }

    public void send(DBRoute route, OperationType operationType, Object value) {
        if (!DtsExcludeSyncContext.isExclude()) {
            sent.add(new Object[] {route.getRouteKey(), operationType, value});
        }
    }

    /**
     * Each entry holds route key, operation type and value.
     */
    public List<Object[]> getSent() {
        return sent;
    }
}
