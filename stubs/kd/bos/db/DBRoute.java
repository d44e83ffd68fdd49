// Stand-in for the host platform's database route: names the database a statement runs on.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
