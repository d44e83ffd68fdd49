/*
 * Collects the column names and values of one parsed insert so that the primary key's value can be
 * found by position. Columns and values are paired only by index, so they must be added in the
 * same order. The primary key's index is recorded as each column arrives.
 */
package kd.bos.dts.ksql;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dts.exception.DtsErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ksql.shell.DtsSqlHandle;
import kd.bos.util.SafeLogUtils;

public class DataSqlInsertSyncValue extends DataSqlSyncValue {
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until a column equal to pkField, ignoring case, is added. If that column is added
     * twice, the later index wins.
     */
    private int pkIndex = -1;

    public DataSqlInsertSyncValue(String tableName, String entityNumber, String pkField, boolean isLocal) {
        super(tableName, entityNumber, pkField, isLocal);
    }

    private List<String> clomns = new ArrayList<>();
    private List<Object> values = new ArrayList<>();

    public List<String> getClomns() {
        return this.clomns;
    }

    public void addClomn(String clomn) {
        clomn = clomn.toLowerCase();
        this.clomns.add(clomn);
        if (clomn.equalsIgnoreCase(this.pkField)) {
            this.pkIndex = this.clomns.size() - 1;
        }
    }

    public List<Object> getValues() {
        return this.values;
    }

    /**
     * Throws when no added column matched the primary field. When the key column exists but no
     * value was added at its index, it logs and returns the string "1".
     */
    public Object getPkValue() {
        if (this.pkIndex > -1) {
            if (this.values.size() <= this.pkIndex) {
                SafeLogUtils.info(DtsSqlHandle.class, "dtssql has`t pk:" + getSourceSql());
                return "1";
            }
            return this.values.get(this.pkIndex);
        }
        throw new KDException(DtsErrorCode.noPKSql, new Object[0]);
    }

    public void addValue(Object value) {
        this.values.add(value);
    }
}
