// Stand-in for the host platform's transaction scope; the H2 stand-in runs in auto-commit.
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
