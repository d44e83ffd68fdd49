// Stand-in for the host platform's value of an ORM update: changed columns, their rows and the row ids.
package kd.bos.orm.datasync;

import java.util.List;

public class UpdateDataSyncValue extends DataSyncValue {

    private static final long serialVersionUID = 1L;
    private final List<ColumnInfo> columnsLs;
    private final List<Object[]> rows;
    private final List<Object> tableOids;

    public UpdateDataSyncValue(String tableName, String entityNumber, List<ColumnInfo> columnsLs, List<Object[]> rows,
            List<Object> tableOids) {
        super(tableName, entityNumber);
        this.columnsLs = columnsLs;
        this.rows = rows;
        this.tableOids = tableOids;
    }

    public List<ColumnInfo> getColumnsLs() {
        return columnsLs;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public List<Object> getTableOids() {
        return tableOids;
    }
}
