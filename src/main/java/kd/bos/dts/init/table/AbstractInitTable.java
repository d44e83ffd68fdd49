/*
 * Creates a table, its indexes and added columns at most once per account id per instance, running
 * each statement on the basedata route. The order is the create statement first, then each index
 * statement, then each alter statement. A null list from either hook is skipped.
 */
package kd.bos.dts.init.table;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public abstract class AbstractInitTable {

    private Map<String, Boolean> accountCreateMap = new ConcurrentHashMap<>();

    public void initTable(){
        String accountId = RequestContext.get().getAccountId();

        // ConcurrentHashMap runs this function at most once per account id. If a statement throws,
        // no entry is stored and the next call for that account tries again.
        accountCreateMap.computeIfAbsent(accountId, k ->{
            DB.execute(DBRoute.basedata, getCreateTableSql());
            List<String> indexLs = getCreateIndexSql();
            if(indexLs != null){
                indexLs.forEach(indexSql->{
                    DB.execute(DBRoute.basedata, indexSql);
                });
            }
            List<String> alterLs = getAlterTableSql();
            if(alterLs != null){
                alterLs.forEach(alterSql -> {
                    DB.execute(DBRoute.basedata, alterSql);
                });
            }
            return true;
        });
    }

    abstract public String getCreateTableSql();


    public List<String> getAlterTableSql(){
        return null;
    }

    public List<String> getCreateIndexSql(){
        return null;
    }

    abstract public String getTableName();

}
