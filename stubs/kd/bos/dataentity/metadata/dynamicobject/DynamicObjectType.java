// Stand-in for the host platform's entity type: number, main table alias, database route, key and properties.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final String alias;
    private final String dbRouteKey;
    private final ISimpleProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String alias, String dbRouteKey, ISimpleProperty primaryKey) {
        this.name = name;
        this.alias = alias;
        this.dbRouteKey = dbRouteKey;
        this.primaryKey = primaryKey;
        properties.add(primaryKey);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
