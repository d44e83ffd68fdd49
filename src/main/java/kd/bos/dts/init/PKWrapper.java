package kd.bos.dts.init;

import java.io.Serializable;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Keeps the name and column alias of an entity's primary key.
 */
public class PKWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String alias;

    public PKWrapper(ISimpleProperty pk) {
        this.name = pk.getName();
        this.alias = pk.getAlias();
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
