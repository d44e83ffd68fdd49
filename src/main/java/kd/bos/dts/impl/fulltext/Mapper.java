package kd.bos.dts.impl.fulltext;

import kd.bos.dts.es.Mapping;
import kd.sdk.annotation.SdkPublic;

/**
 * es 元数据接口
 */
@SdkPublic
public interface Mapper extends Mapping {
}
