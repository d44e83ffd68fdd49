/*
 * Immutable, serializable pairing of an entity number with one DestinationTransRule;
 * DtsSnapConfigDao attaches one to every change it reports.
 */
package kd.bos.dts.define;

import java.io.Serializable;

import kd.bos.orm.datasync.DestinationTransRule;

/**
 * An entity with one of its destinations; status reports are kept per this pair.
 */
public class DestinationRuleConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String entityNumber;
    private final DestinationTransRule destination;

    private DestinationRuleConfig(String entityNumber, DestinationTransRule destination) {
        this.entityNumber = entityNumber;
        this.destination = destination;
    }

    /**
     * Returns a new instance on every call. equals is not overridden, so two pairs holding the
     * same values compare equal only if they are the same object.
     */
    public static DestinationRuleConfig get(String entityNumber, DestinationTransRule destination) {
        return new DestinationRuleConfig(entityNumber, destination);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public DestinationTransRule getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        // The destination part depends on DestinationTransRule's own toString.
        return entityNumber + "-" + destination;
    }
}
