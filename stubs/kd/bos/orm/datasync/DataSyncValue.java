// Stand-in for the host platform's base of the values data sync sends.
package kd.bos.orm.datasync;

import java.io.Serializable;

public class DataSyncValue implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String tableName;
    private final String entityNumber;

    public DataSyncValue(String tableName, String entityNumber) {
        this.tableName = tableName;
        this.entityNumber = entityNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
