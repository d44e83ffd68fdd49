// Stand-in for the host platform's collection property: rows of an item type kept in their own table.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicCollectionProperty implements IDataEntityProperty {

    private final String name;
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public boolean isDbIgnore() {
        return true;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
