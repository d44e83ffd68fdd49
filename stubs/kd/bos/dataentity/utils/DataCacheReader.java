// Stand-in for the host platform's metadata cache: holds the entity types the host registers.
package kd.bos.dataentity.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataCacheReader {

    private static final DataCacheReader reader = new DataCacheReader();

    private final Map<String, DynamicObjectType> types = new ConcurrentHashMap<>();

    public static DataCacheReader get() {
        return reader;
    }

    public void register(DynamicObjectType type) {
        types.put(type.getName(), type);
    }

    public DynamicObjectType getDataEntityType(String number) {
        return types.get(number);
    }
}
