package kd.bos.dts.config;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * DTS settings read from the sync configuration: the business types that split queues are made for.
 */
public class DtsConfig {

    private static final String BUSINESS_TYPE_SQL = "select distinct fbusinesstype from t_dts_datasyncconfig where fenable = ?";
    private static final DtsConfig config = new DtsConfig();

    public static DtsConfig get() {
        return config;
    }

    /**
     * Split queues are per business type; every entity of one business type shares its queue.
     */
    public String getDtsQueueSplitKey(String businessType, String entityNumber) {
        return "_" + businessType;
    }

    public Set<String> getBusinessTypes() {
        return DB.query(DBRoute.basedata, BUSINESS_TYPE_SQL, new Object[] {"1"}, rs -> {
            Set<String> types = new LinkedHashSet<>();
            while (rs.next()) {
                types.add(rs.getString(1));
            }
            return types;
        });
    }
}
