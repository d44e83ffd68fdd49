// Stand-in for the host platform's data sync destination rule.
package kd.bos.orm.datasync;

import java.io.Serializable;

public class DestinationTransRule implements Serializable {

    private static final long serialVersionUID = 1L;
    private DestinationType type;
    private String mappingrule;
    private String region;
    private String businessType;

    public DestinationType getType() {
        return type;
    }

    public void setType(DestinationType type) {
        this.type = type;
    }

    public String getMappingrule() {
        return mappingrule;
    }

    public void setMappingrule(String mappingrule) {
        this.mappingrule = mappingrule;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    @Override
    public String toString() {
        return type + "-" + region + "-" + mappingrule + "-" + businessType;
    }
}
