// Stand-in for the host platform's data set row; field names are matched case-insensitively.
package kd.bos.algo;

import java.util.TreeMap;

public class Row {

    private final TreeMap<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    void put(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }
}
