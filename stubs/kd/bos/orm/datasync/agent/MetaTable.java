// Stand-in for the host platform's table metadata of an entity: table, key, relation to the parent, child tables.
package kd.bos.orm.datasync.agent;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaTable {

    private final String tableName;
    private final String primaryKey;
    private final String relationField;
    private final Map<String, MetaTable> childrenTableMap = new LinkedHashMap<>();

    public MetaTable(String tableName, String primaryKey, String relationField) {
        this.tableName = tableName;
        this.primaryKey = primaryKey;
        this.relationField = relationField;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getRelationField() {
        return relationField;
    }

    public boolean hasChildren() {
        return !childrenTableMap.isEmpty();
    }

    public Map<String, MetaTable> getChildrenTableMap() {
        return childrenTableMap;
    }
}
