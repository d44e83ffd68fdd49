// Stand-in for the host platform's watched-value listener.
package kd.bos.util;

public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
