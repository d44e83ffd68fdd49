// Stand-in for the host platform's sync configuration cache; the DTS configuration monitor fills it.
package kd.bos.orm.datasync.agent;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.datasync.DestinationTransRule;

public class DataSyncConfigCache {

    private static final DataSyncConfigCache cache = new DataSyncConfigCache();

    private final Map<String, DestinationTransRule[]> rules = new ConcurrentHashMap<>();
    private final Map<String, String> entityNumbers = new ConcurrentHashMap<>();
    private final Map<String, String> primaryFields = new ConcurrentHashMap<>();

    public static DataSyncConfigCache get() {
        return cache;
    }

    public void clear() {
        rules.clear();
        entityNumbers.clear();
        primaryFields.clear();
    }

    public void addTransRule(String entityNumber, String tableName, String primaryField, DestinationTransRule rule) {
        String table = tableName.toLowerCase();
        rules.merge(table, new DestinationTransRule[] {rule}, (old, add) -> {
            DestinationTransRule[] all = Arrays.copyOf(old, old.length + 1);
            all[old.length] = rule;
            return all;
        });
        entityNumbers.put(table, entityNumber);
        primaryFields.put(entityNumber + "#" + table, primaryField);
    }

    public DestinationTransRule[] getTransRuleByTableName(String tableName) {
        return rules.get(tableName.toLowerCase());
    }

    public String getEntityNumberByTableName(String tableName) {
        return entityNumbers.get(tableName.toLowerCase());
    }

    public String getPrimaryField(String entityNumber, String tableName) {
        return primaryFields.get(entityNumber + "#" + tableName.toLowerCase());
    }
}
