// Stand-in for the host platform's KSQL insert body: table, columns and values in column order.
package kd.bos.ksql.dom;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.dom.expr.SqlExpr;

public class SqlInsert {

    public String tableName;
    public List<Object> columnList = new ArrayList<>();
    public List<SqlExpr> valueList = new ArrayList<>();
}
