// Stand-in for the host platform's data set: the rows of one query, read into memory.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final RowMeta rowMeta;
    private final List<Row> rows = new ArrayList<>();
    private int index;

    public DataSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        String[] names = new String[md.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = md.getColumnLabel(i + 1).toLowerCase();
        }
        this.rowMeta = new RowMeta(names);
        while (rs.next()) {
            Row row = new Row();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], rs.getObject(i + 1));
            }
            rows.add(row);
        }
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return index < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(index++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
    }
}
