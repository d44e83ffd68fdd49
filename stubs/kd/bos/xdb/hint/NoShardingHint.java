// Stand-in for the host platform's hint that keeps a statement on the physical table it names.
package kd.bos.xdb.hint;

public class NoShardingHint {

    public static String genNoShardingSQL(String sql) {
        return "/*nosharding*/ " + sql;
    }
}
