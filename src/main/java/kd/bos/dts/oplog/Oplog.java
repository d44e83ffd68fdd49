/*
 * Writes DTS task log rows into t_dts_synclog: each public method maps its arguments to
 * destination, operation, entity, status, message id, count and message and calls write, which
 * inserts one row with a new UUID and the current time. Config tasks take their fields from a
 * SyncConfigCompareInfo; import records and import errors take them directly.
 */
package kd.bos.dts.oplog;

import java.sql.Timestamp;
import java.util.UUID;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dts.syncconfig.SyncConfigCompareInfo;

/**
 * The DTS task log, kept in t_dts_synclog.
 */
public class Oplog {

    /**
     * Nine placeholders, bound in the order of write's arguments after the generated id.
     */
    private static final String INSERT_SQL = "insert into t_dts_synclog (fid, fdestination, foperation, fentitynumber, fstatus, fmessageid, fcount, fmessage, fcreatetime) values (?,?,?,?,?,?,?,?,?)";
    private static final Oplog oplog = new Oplog();

    public static Oplog get() {
        return oplog;
    }

    public void recordTask(SyncConfigCompareInfo compare, Status status, String messageid) {
        // The count is always 0 and the message is the compare's string form: operation, entity,
        // destination type, region and fid.
        write(destination(compare), String.valueOf(compare.getOperationStates()), compare.getEntitynumber(), status.name(), messageid, 0, compare.toString());
    }

    public void error(SyncConfigCompareInfo compare, String msg) {
        // The message id column gets the configuration's inner id.
        write(destination(compare), String.valueOf(compare.getOperationStates()), compare.getEntitynumber(), "error", compare.getInnerId(), 0, msg);
    }

    public void recordInitImport(String destination, String operation, String entityNumber, String desc) {
        write(destination, operation, entityNumber, Status.have_sync_initdata.name(), null, 0, desc);
    }

    public void error(String destination, String operation, String entityNumber, int count, String msg) {
        write(destination, operation, entityNumber, "error", null, count, msg);
    }

    private String destination(SyncConfigCompareInfo compare) {
        // Joins type and region with a dash, for example type "es" and region "r1" give "es-r1".
        return compare.getDestinationtype() + "-" + compare.getRegion();
    }

    private void write(String destination, String operation, String entityNumber, String status, String messageid, int count, String msg) {
        // Each call is its own insert on the basedata route; the id is a random UUID string of 36
        // characters.
        DB.execute(DBRoute.basedata, INSERT_SQL, UUID.randomUUID().toString(), destination, operation, entityNumber, status,
                messageid, count, msg, new Timestamp(System.currentTimeMillis()));
    }
}
