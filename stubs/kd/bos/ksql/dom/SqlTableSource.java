// Stand-in for the host platform's KSQL table source.
package kd.bos.ksql.dom;

public class SqlTableSource {

    public String name;

    public SqlTableSource(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
