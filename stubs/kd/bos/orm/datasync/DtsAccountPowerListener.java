// Stand-in for the host platform's listener of an account's DTS power.
package kd.bos.orm.datasync;

public interface DtsAccountPowerListener {
    void onPowerChange(String accountId, boolean power);
}
