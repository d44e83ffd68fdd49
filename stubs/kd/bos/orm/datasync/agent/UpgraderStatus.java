// Stand-in for the host platform's upgrade status; the host sets it while an upgrade runs.
package kd.bos.orm.datasync.agent;

public class UpgraderStatus {

    public static final UpgraderStatus status = new UpgraderStatus();

    private volatile boolean upgradering;

    public boolean isUpgradering() {
        return upgradering;
    }

    public void setUpgradering(boolean upgradering) {
        this.upgradering = upgradering;
    }
}
