/*
 * Turns query result rows into INSERT row records for one table, renaming mapped fields to
 * lowercase database column names. While doing so it collects every row's primary key and records
 * the first and last values seen for an optional timing sequence field. Callers read the keys, the
 * sequence bounds and the record count after a batch. They then call clear before the next batch,
 * so those values describe one batch only.
 */
package kd.bos.dts.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dts.RowInfo;
import kd.bos.orm.datasync.OperationType;

public class QueryGenRow extends AbstractRowGenerator{

    private static final long serialVersionUID = -7033916388692702163L;
    private String tableName;
    private String pkName;
    private String entityNumber;
    private Map<String,String> fieldsMap;
    private String timingSequenceField;
    private List<Object> pkList = new ArrayList<>();
    /**
     * Both stay null until a row carries the timing field; clear sets them back to null.
     */
    private Object batchLowTimeSeqValue = null;
    private Object batchHighTimeSeqValue = null;


    public QueryGenRow(String entityNumber, String tableName, String pkName, Map<String, String> fieldsMap, String timingSequenceField) {
        this.entityNumber = entityNumber;
        this.tableName = tableName;
        this.pkName = pkName;
        this.fieldsMap =fieldsMap;
        this.timingSequenceField = timingSequenceField;
    }

    @Override
    public String getName(){
        return "QueryGenRow";
    }

    @Override
    public void gen(Row r, String[] fieldNames) {
        // Every generated record is an INSERT whose key is the row's primary key value, and the
        // same value is appended to pkList.
        RowInfo ri = new RowInfo();
         ri.setType(OperationType.INSERT.getName());
         ri.setTable(tableName);
         ri.setKey(r.get(pkName));
         pkList.add(r.get(pkName));
         for(String fieldName : fieldNames){
             // Fields with no entry in fieldsMap are left out of the record's data entirely.
             String dbFieldName = fieldsMap.get(fieldName);
             if(dbFieldName != null){
                Object v = r.get(fieldName);
                ri.getData().put(dbFieldName.toLowerCase(), v);
                // Low keeps the first value met while it is still null, and high is overwritten by
                // every later one. For sequence values 5, 7, 9 arriving in that order, low is 5
                // and high is 9. These follow arrival order and are not a computed minimum or
                // maximum.
                if(fieldName.equals(timingSequenceField)){
                    if(batchLowTimeSeqValue == null){
                        batchLowTimeSeqValue = v;
                    }
                    batchHighTimeSeqValue = v;
                }
             }
         }
         // The record goes into the inherited consumrDatas list, whose size getCount reports.
         consumrDatas.add(ri);
    }

    public Object getBatchLowTimeSeqValue(){
        return this.batchLowTimeSeqValue;
    }

    public Object getBatchHighTimeSeqValue(){
        return this.batchHighTimeSeqValue;
    }

    public List<Object> getPKList(){
        return this.pkList;
    }

    public boolean hasTimingSequenceField(){
        return timingSequenceField != null;
    }

    public String getTimingSequenceField(){
        return timingSequenceField;
    }

    /**
     * Resets the inherited records together with the keys and both bounds, so the next batch
     * starts with low and high unset.
     */
    public void clear(){
        super.clear();
        pkList.clear();
        batchLowTimeSeqValue = null;
        batchHighTimeSeqValue = null;
    }

    public int getCount(){
        return consumrDatas.size();
    }

    public String getEntityNumber() {
        return this.entityNumber;
    }
    
}
