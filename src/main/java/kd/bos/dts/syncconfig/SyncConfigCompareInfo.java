/*
 * Adds to a sync configuration how it differs from its applied snapshot, the destination rule
 * built for it and the fields newly configured; Oplog logs its string form as the task message.
 */
package kd.bos.dts.syncconfig;

import kd.bos.dts.define.DestinationRuleConfig;
import kd.bos.orm.datasync.OperationType;

/**
 * A configuration that differs from its applied snapshot, and how: INSERT (new), UPDATE (fields changed) or
 * DELETE (disabled or removed).
 */
public class SyncConfigCompareInfo extends SyncConfigInfo {

    private static final long serialVersionUID = 1L;
    private OperationType operationStates;
    private DestinationRuleConfig destinationEntityConfig;
    /**
     * True when the newly configured fields amount to all fields.
     */
    private String configgedNewEntityFileds;
    private boolean newAllFields;

    public OperationType getOperationStates() {
        return operationStates;
    }

    public void setOperationStates(OperationType operationStates) {
        this.operationStates = operationStates;
    }

    public DestinationRuleConfig getDestinationEntityConfig() {
        return destinationEntityConfig;
    }

    public void setDestinationEntityConfig(DestinationRuleConfig destinationEntityConfig) {
        this.destinationEntityConfig = destinationEntityConfig;
    }

    /**
     * The configured fields the snapshot did not have yet.
     */
    public String getConfiggedNewEntityFileds() {
        return configgedNewEntityFileds;
    }

    public void setConfiggedNewEntityFileds(String configgedNewEntityFileds) {
        this.configgedNewEntityFileds = configgedNewEntityFileds;
    }

    public boolean isNewAllFields() {
        return newAllFields;
    }

    public void setNewAllFields(boolean newAllFields) {
        this.newAllFields = newAllFields;
    }

    @Override
    public String toString() {
        // Space-separated operation, entity number, destination type and region, then "fid:" and
        // the id.
        return getOperationStates() + " " + getEntitynumber() + " " + getDestinationtype() + " " + getRegion() + " fid:" + getFid();
    }
}
