// Stand-in for the host platform's simple (column) property metadata.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    int getDbType();
}
