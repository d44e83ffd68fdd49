package kd.bos.dts.service;

import kd.bos.dts.config.change.DtsConfigChangeInfo;
import kd.bos.dts.config.change.DtsConfigChangeListener;

/**
 * On the master, a config change reloads the configuration that the sync agent captures statements with.
 */
public class DtsConfigChangeMasterListenerImpl implements DtsConfigChangeListener {

    private String appid;

    public DtsConfigChangeMasterListenerImpl(String appid) {
        this.appid = appid;
    }

    @Override
    public void onConfigChange(DtsConfigChangeInfo changeInfo) {
        DtsConfigMonitor.get().doInitConfig();
    }
}
