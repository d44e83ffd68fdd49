/*
 * Holds what one captured KSQL statement sends: the table, entity, key field and local flag fixed
 * at construction, plus route key, source SQL, source parameters and count set afterwards;
 * subclasses add the row ids or DDL text.
 */
package kd.bos.dts.ksql;

import kd.bos.orm.datasync.DataSyncValue;

/**
 * What one captured KSQL statement sends: its table, entity, key field, route and source SQL.
 */
public class DataSqlSyncValue extends DataSyncValue {
    private static final long serialVersionUID = 1L;

    /**
     * Protected so subclasses can read it; DataDDLSyncValue leaves it null.
     */
    protected String pkField;
    private boolean isLocal;
    private String routeKey;
    private String sourceSql;
    /**
     * The setter keeps the array reference it is given; DtsUpdateStmtHandler passes every
     * parameter of the statement, the set list's included.
     */
    private Object[] sourceParams;
    private int count;

    public DataSqlSyncValue(String tableName, String entityNumber, String pkField, boolean isLocal) {
        super(tableName, entityNumber);
        this.pkField = pkField;
        this.isLocal = isLocal;
    }

    public String getPkField() {
        return pkField;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getSourceSql() {
        return sourceSql;
    }

    public void setSourceSql(String sourceSql) {
        this.sourceSql = sourceSql;
    }

    public Object[] getSourceParams() {
        return sourceParams;
    }

    public void setSourceParams(Object[] sourceParams) {
        this.sourceParams = sourceParams;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
