// Stand-in for the host platform's KSQL EXEC statement of a stored procedure.
package kd.bos.ksql.dom.stmt;

import java.util.ArrayList;
import java.util.List;

public class SqlExecStmt extends SqlStmt {

    private final String processName;
    public List<Object> paramList = new ArrayList<>();

    public SqlExecStmt(String sql, String processName) {
        super(sql);
        this.processName = processName;
    }

    public String getOrgProcessName() {
        return processName;
    }
}
