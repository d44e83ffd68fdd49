/*
 * Immutable description of one config change made of business type, entity name and app id. Two
 * instances are equal when all three match, nulls included, so they work as map keys.
 * DtsConfigChangeListener.fromKey builds it from a fired key and drops the time part, so repeated
 * fires of the same change compare equal.
 */
package kd.bos.dts.config.change;

import java.util.Objects;

public class DtsConfigChangeInfo {

    private final String businessType;
    private final String entityName;
    private final String appid;

    public DtsConfigChangeInfo(String businessType, String entityName, String appid) {
        this.businessType = businessType;
        this.entityName = entityName;
        this.appid = appid;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getAppid() {
        return appid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DtsConfigChangeInfo)) {
            return false;
        }
        DtsConfigChangeInfo other = (DtsConfigChangeInfo) o;
        return Objects.equals(businessType, other.businessType) && Objects.equals(entityName, other.entityName)
                && Objects.equals(appid, other.appid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(businessType, entityName, appid);
    }

    @Override
    public String toString() {
        return "businessType:" + businessType + ",entityName:" + entityName + ",appid:" + appid;
    }
}
