// Stand-in for the host platform's shard table name: t_x$1 is shard 1 of t_x.
package kd.bos.xdb.tablemanager;

public class TableName {

    private final String originalName;
    private final long shardingIndex;

    private TableName(String originalName, long shardingIndex) {
        this.originalName = originalName;
        this.shardingIndex = shardingIndex;
    }

    public static TableName of(String name) {
        int i = name.lastIndexOf('$');
        return i < 0 ? new TableName(name, -1) : new TableName(name.substring(0, i), Long.parseLong(name.substring(i + 1)));
    }

    public String getOriginalName() {
        return originalName;
    }

    public long getShardingIndex() {
        return shardingIndex;
    }

    public String getShardingTable(long index) {
        return originalName + "$" + index;
    }
}
