package kd.bos.dts.ksql;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the ids of the rows a DELETE or UPDATE touches, with the query and where clause that found them.
 */
public class DataSqlDeleteSyncValue extends DataSqlSyncValue {
    private static final long serialVersionUID = 1L;

    private List<Object> ids = new ArrayList<>();
    private String queryIdSql;
    private String where;

    public DataSqlDeleteSyncValue(String tableName, String entityNumber, String pkField, boolean isLocal) {
        super(tableName, entityNumber, pkField, isLocal);
    }

    public void addId(Object id) {
        this.ids.add(id);
    }

    public List<Object> getIds() {
        return ids;
    }

    public String getQueryIdSql() {
        return queryIdSql;
    }

    public void setQueryIdSql(String queryIdSql) {
        this.queryIdSql = queryIdSql;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }
}
