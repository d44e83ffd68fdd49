// Stand-in for the host platform's ORM: queries an entity's main table by property names on the H2 stand-in.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class ORM {

    private final ORMHint hint = new ORMHint();

    public static ORM create() {
        return new ORM();
    }

    public ORMHint hint() {
        return hint;
    }

    public DataSet queryDataSet(String algoKey, String entityNumber, String fields, QFilter[] filters) {
        return queryDataSet(algoKey, entityNumber, fields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String entityNumber, String fields, QFilter[] filters, String orderBys) {
        DynamicObjectType type = DataCacheReader.get().getDataEntityType(entityNumber);
        List<String> columns = new ArrayList<>();
        if ("*".equals(fields.trim())) {
            type.getProperties().forEach(p -> {
                if (!(p instanceof DynamicCollectionProperty)) {
                    columns.add(p.getAlias() + " AS " + p.getName());
                }
            });
        } else {
            for (String field : fields.split(",")) {
                columns.add(alias(type, field.trim()) + " AS " + field.trim());
            }
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(",", columns)).append(" from ").append(type.getAlias());
        List<Object> params = new ArrayList<>();
        for (int i = 0; filters != null && i < filters.length; i++) {
            sql.append(i == 0 ? " where " : " and ").append(alias(type, filters[i].getProperty())).append(' ')
                    .append(filters[i].getCP()).append(" ?");
            params.add(filters[i].getValue());
        }
        if (orderBys != null) {
            String[] order = orderBys.trim().split(" ");
            sql.append(" order by ").append(alias(type, order[0])).append(order.length > 1 ? " " + order[1] : "");
        }
        return DB.queryDataSet(algoKey, DBRoute.of(type.getDBRouteKey()), sql.toString(), params.toArray());
    }

    private String alias(DynamicObjectType type, String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        return property == null ? name : property.getAlias();
    }

    public static class ORMHint {

        private boolean convertField = true;

        public void $setConvertField(boolean convertField) {
            this.convertField = convertField;
        }

        public boolean isConvertField() {
            return convertField;
        }
    }
}
