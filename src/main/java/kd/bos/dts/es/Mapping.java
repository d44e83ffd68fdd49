package kd.bos.dts.es;

/**
 * es 元数据
 */
public interface Mapping {
}
