package kd.bos.dts.service;

import kd.bos.orm.datasync.DtsAccountPowerListener;

/**
 * On the master, an account's DTS power change reloads the configuration; gaining power also initialises the
 * configurations that changed meanwhile.
 */
public class DtsAccountPowerMasterListenerImpl implements DtsAccountPowerListener {

    private String appid;

    public DtsAccountPowerMasterListenerImpl(String appid) {
        this.appid = appid;
    }

    @Override
    public void onPowerChange(String accountId, boolean power) {
        DtsConfigMonitor.get().doInitConfig();
        if (power) {
            DtsConfigMonitor.get().queryAndSend();
        }
    }
}
