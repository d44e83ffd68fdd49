package kd.bos.dts.init;

import java.util.concurrent.Semaphore;

/**
 * Caps the configuration initialisations that run at once (-Ddts.configure.init.count, default 1).
 */
public class DtsConfigureInitSemaphore {

    private static final Semaphore semaphore = new Semaphore(Integer.getInteger("dts.configure.init.count", 1));

    public static Semaphore getDtsConfigureInitSemaphore() {
        return semaphore;
    }
}
