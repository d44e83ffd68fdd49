// Stand-in for the host platform's data sync destination types.
package kd.bos.orm.datasync;

public enum DestinationType {
    BUSINESSDB, FULLTEXT;

    public static DestinationType getType(String name) {
        for (DestinationType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name();
    }
}
