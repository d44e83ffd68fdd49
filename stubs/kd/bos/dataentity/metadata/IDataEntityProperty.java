// Stand-in for the host platform's entity property metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    boolean isDbIgnore();
}
