/*
 * A plain serializable holder for one sync configuration row: entity, destination type, region,
 * mapping rule, business type, field lists and timing-sequence field, with isAllFields reading the
 * field list.
 */
package kd.bos.dts.syncconfig;

import java.io.Serializable;

/**
 * One DTS sync configuration: which entity goes to which destination, with which fields.
 */
public class SyncConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private long fid;
    /**
     * Oplog.error writes this into the message id column.
     */
    private String innerId;
    private String entitynumber;
    /**
     * Kept as text; RetryStroage turns it into a DestinationType through DestinationType.getType.
     */
    private String destinationtype;
    private String region;
    /**
     * Part of the entity split key the retry store is keyed by.
     */
    private String mappingrule;
    private String businessType;
    private String configgedEntityfields;
    private String dynEntityfields;
    private String timingSequenceField;

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getInnerId() {
        return innerId;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public String getEntitynumber() {
        return entitynumber;
    }

    public void setEntitynumber(String entitynumber) {
        this.entitynumber = entitynumber;
    }

    public String getDestinationtype() {
        return destinationtype;
    }

    public void setDestinationtype(String destinationtype) {
        this.destinationtype = destinationtype;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMappingrule() {
        return mappingrule;
    }

    public void setMappingrule(String mappingrule) {
        this.mappingrule = mappingrule;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    /**
     * The configured field names, comma-separated; "*" or none means all fields.
     */
    public String getEntityfields() {
        return configgedEntityfields;
    }

    public void setConfiggedEntityfields(String configgedEntityfields) {
        this.configgedEntityfields = configgedEntityfields;
    }

    public boolean isAllFields() {
        // Trims before checking: null, "" and " * " all give true, while "a,*" gives false.
        return configgedEntityfields == null || configgedEntityfields.trim().isEmpty() || "*".equals(configgedEntityfields.trim());
    }

    public String getDynEntityfields() {
        return dynEntityfields;
    }

    public void setDynEntityfields(String dynEntityfields) {
        this.dynEntityfields = dynEntityfields;
    }

    public String getTimingSequenceField() {
        return timingSequenceField;
    }

    public void setTimingSequenceField(String timingSequenceField) {
        this.timingSequenceField = timingSequenceField;
    }
}
