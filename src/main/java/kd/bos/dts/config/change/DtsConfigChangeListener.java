package kd.bos.dts.config.change;

/**
 * Told of every DTS config change fired on any node.
 */
public interface DtsConfigChangeListener {

    String SEPARATOR = "|";

    void onConfigChange(DtsConfigChangeInfo changeInfo);

    /**
     * The fire time is part of the key, so that firing the same change again changes the watched value.
     */
    static String currentKey(String businessType, String entityName, String appid) {
        return businessType + SEPARATOR + entityName + SEPARATOR + appid + SEPARATOR + System.currentTimeMillis();
    }

    static DtsConfigChangeInfo fromKey(String key) {
        String[] values = key.split("\\" + SEPARATOR, -1);
        return new DtsConfigChangeInfo(values[0], values[1], values[2]);
    }
}
