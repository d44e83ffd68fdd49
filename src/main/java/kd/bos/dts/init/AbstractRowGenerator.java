/*
 * Collects generated RowInfo rows in a protected list and passes that same list to a consumer
 * supplied by the caller; gen produces rows, consumDatas delivers them, and clear empties the list
 * for the next batch.
 */
package kd.bos.dts.init;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.algo.Row;
import kd.bos.dts.RowInfo;

/**
 * 生成数据抽象类
 *
 */
public abstract class AbstractRowGenerator implements Serializable {

    private static final long serialVersionUID = 4082124163118795035L;
    protected List<RowInfo> consumrDatas = new ArrayList<>();
    protected boolean isConsumData = true;

    public void consumDatas(Consumer<List<RowInfo>> consumer) {
        // The consumer is skipped when the list is empty or when delivery was turned off with
        // setConsumData(false); it receives the live list, so a later clear empties what it was
        // given.
        if (consumrDatas.size() > 0 && isConsumData) {
            consumer.accept(consumrDatas);
        }
    }

    public void setConsumData(boolean consumData) {
        this.isConsumData = consumData;
    }

    public void clear() {
        consumrDatas.clear();
    }

    /**
     * 生成数据
     * 
     * @param row
     * @param fields
     */
    public abstract void gen(Row row, String[] fields);

    public abstract String getName();

    protected int getBatchSize() {
        // Read from a JVM system property, falling back to 1000 when the property is unset or is
        // not an integer.
        return Integer.getInteger("dts.fulltext.init.batchsize", 1000);
    }
}
