// Stand-in for the host platform's transaction handle; the H2 stand-in runs in auto-commit.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
