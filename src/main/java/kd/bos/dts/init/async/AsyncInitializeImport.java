package kd.bos.dts.init.async;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dts.init.AbstractRowGenerator;
import kd.bos.orm.datasync.DestinationTransRule;

/**
 * Holds the row generators of import batches handed over for asynchronous import, by batch id.
 */
public class AsyncInitializeImport {

    private static final AsyncInitializeImport instance = new AsyncInitializeImport();

    private final Map<String, List<AbstractRowGenerator>> batches = new ConcurrentHashMap<>();

    public static AsyncInitializeImport get() {
        return instance;
    }

    public void send(String batchId, List<AbstractRowGenerator> rowGenerators, DestinationTransRule destination, String entityKey, int batchCount) {
        batches.put(batchId, rowGenerators);
    }
}
