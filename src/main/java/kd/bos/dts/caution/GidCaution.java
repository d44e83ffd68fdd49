package kd.bos.dts.caution;

/**
 * Remembers, for one entity and destination, that an initialisation is running and which fields and operation
 * it changed.
 */
public class GidCaution {

    private volatile boolean running;
    private volatile String changeFields;
    private volatile String operationType;

    public void begin() {
        running = true;
    }

    public void end() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public String getChangeFields() {
        return changeFields;
    }

    public void setChangeFields(String changeFields) {
        this.changeFields = changeFields;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void clearAll() {
        running = false;
        changeFields = null;
        operationType = null;
    }
}
