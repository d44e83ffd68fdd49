/*
 * Serializable carrier for one destination row, produced by row generators such as
 * QueryGenRowEntry and applied by BusinessDBInitialize.
 */
package kd.bos.dts;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row to apply at a destination: operation type, table, key value and column values.
 */
public class RowInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Holds an OperationType name, for example OperationType.INSERT.getName() as set by
     * QueryGenRowEntry.
     */
    private String type;
    private String table;
    private Object key;
    private String entityNumber;
    /**
     * Insertion order is kept, and BusinessDBInitialize builds its CREATE column list, INSERT
     * column list and bound values from this map's iteration, so all three line up.
     */
    private Map<String, Object> data = new LinkedHashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Returns the live map with no copy; callers fill columns through it, since there is no
     * setter.
     */
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + " " + table + " " + data;
    }
}
