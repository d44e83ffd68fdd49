package kd.bos.dts.rateofprogress;

import java.util.List;

import kd.bos.dts.init.DtsShardIndexContext;

/**
 * Progress of one entity's full import: begin marks a batch as started, end as applied.
 */
public class Rateofprogress {

    private volatile RateofprogressInfo info;

    public RateofprogressInfo getRatePosition() {
        return info;
    }

    public void begin(Object low, List<Object> ids) {
        long shardIndex = DtsShardIndexContext.getShardIndex();
        info = new RateofprogressInfo(low, ids, shardIndex == -1 ? null : shardIndex);
    }

    public void end(Object high) {
        info.setHighObject(high);
    }

    public void clear() {
        info = null;
    }
}
