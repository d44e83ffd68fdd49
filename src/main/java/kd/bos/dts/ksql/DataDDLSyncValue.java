/*
 * Carries the DDL text captured for a synced table, on top of the table, entity and local flag of
 * a plain SQL sync value.
 */
package kd.bos.dts.ksql;

/**
 * Carries a DDL statement of a synced table.
 */
public class DataDDLSyncValue extends DataSqlSyncValue {
    private static final long serialVersionUID = 1L;

    private String ddl;

    public DataDDLSyncValue(String tableName, String entityNumber, String ddl, boolean isLocal) {
        // A DDL statement names no row, so the key field passed up is null.
        super(tableName, entityNumber, null, isLocal);
        this.ddl = ddl;
    }

    public String getDdl() {
        return ddl;
    }
}
