// Stand-in for the host platform's data sync operation types.
package kd.bos.orm.datasync;

public enum OperationType {
    INSERT, UPDATE, DELETE, DDL;

    public String getName() {
        return name();
    }
}
