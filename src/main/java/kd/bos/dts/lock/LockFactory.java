/*
 * Returns a new, not yet taken Lock on the key; the caller must call lock() and close it.
 */
package kd.bos.dts.lock;

public class LockFactory {

    public static Lock create(String key) {
        return new Lock(key);
    }
}
