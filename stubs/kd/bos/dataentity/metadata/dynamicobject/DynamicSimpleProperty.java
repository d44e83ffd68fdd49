// Stand-in for the host platform's simple property: name, column alias and java.sql.Types code.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {

    private final String name;
    private final String alias;
    private final int dbType;

    public DynamicSimpleProperty(String name, String alias, int dbType) {
        this.name = name;
        this.alias = alias;
        this.dbType = dbType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public boolean isDbIgnore() {
        return false;
    }

    @Override
    public int getDbType() {
        return dbType;
    }
}
