// Stand-in for the host platform's KSQL shell hook; DTS only names it in its logs.
package kd.bos.ksql.shell;

public class DtsSqlHandle {
}
