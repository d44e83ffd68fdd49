// Stand-in for the host platform's property list of an entity type, also found by property name.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        return stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
