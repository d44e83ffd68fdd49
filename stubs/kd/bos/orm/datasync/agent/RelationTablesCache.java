// Stand-in for the host platform's cache of an entity's tables, built from the registered entity metadata.
package kd.bos.orm.datasync.agent;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.DataCacheReader;

public class RelationTablesCache {

    private static final RelationTablesCache cache = new RelationTablesCache();

    public static RelationTablesCache get() {
        return cache;
    }

    /**
     * Every table of the entity, keyed by lower-case table name.
     */
    public Map<String, MetaTable> getMetaTableMap(String entityNumber) {
        Map<String, MetaTable> map = new HashMap<>();
        add(map, DataCacheReader.get().getDataEntityType(entityNumber), null);
        return map;
    }

    private MetaTable add(Map<String, MetaTable> map, DynamicObjectType type, String relationField) {
        String pk = type.getPrimaryKey().getAlias();
        MetaTable table = new MetaTable(type.getAlias().toLowerCase(), pk, relationField);
        map.put(table.getTableName(), table);
        type.getProperties().forEach(p -> {
            if (p instanceof DynamicCollectionProperty) {
                MetaTable child = add(map, ((DynamicCollectionProperty) p).getItemType(), pk);
                table.getChildrenTableMap().put(child.getTableName(), child);
            }
        });
        return table;
    }
}
