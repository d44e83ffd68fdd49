package kd.bos.dts.rateofprogress;

import java.io.Serializable;
import java.util.List;

/**
 * The position of a full import: low and high timing values of the last batch, its keys and the shard it read.
 */
public class RateofprogressInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private Object lowObject;
    private Object highObject;
    private List<Object> ids;
    private Long shardIndex;

    public RateofprogressInfo(Object lowObject, List<Object> ids, Long shardIndex) {
        this.lowObject = lowObject;
        this.ids = ids;
        this.shardIndex = shardIndex;
    }

    public Object getLowObject() {
        return lowObject;
    }

    public Object getHighObject() {
        return highObject;
    }

    void setHighObject(Object highObject) {
        this.highObject = highObject;
    }

    public List<Object> getIds() {
        return ids;
    }

    public Long getShardIndex() {
        return shardIndex;
    }
}
