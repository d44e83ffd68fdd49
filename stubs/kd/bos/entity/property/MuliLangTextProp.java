// Stand-in for the host platform's multilingual text property; its texts live in the table with suffix _l.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MuliLangTextProp extends DynamicSimpleProperty {

    public MuliLangTextProp(String name, String alias) {
        super(name, alias, java.sql.Types.VARCHAR);
    }
}
