// Stand-in for the host platform's data set row metadata.
package kd.bos.algo;

public class RowMeta {

    private final String[] fieldNames;

    RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }
}
