/*
 * Names the DTS queues and starts their consumers: without queue splitting the three base queues
 * are used, with splitting each business type gets its own copy of every queue with a suffix. Only
 * init-config queues get DtsConfigureConsumer set here before starting.
 */
package kd.bos.dts.service;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dts.DtsUtils;
import kd.bos.dts.config.DtsConfig;
import kd.bos.dts.init.DtsConfigureConsumer;
import kd.bos.mq.support.Consumer;

/**
 * The DTS queues and their consumers.
 */
public class DtsMQueueDefManager {

    public static final String REGION = "dts";
    public static final String INIT_CONFIG_QUEUE = "kd.bos.service.dts.init_config_queue";
    public static final String SYNC_DATA_QUEUE = "kd.bos.service.dts.sync_data_queue";
    public static final String SYNC_DATA_RETRY_QUEUE = "kd.bos.service.dts.sync_data_retry_queue";
    /**
     * Order here is the order the returned sets list the names in.
     */
    private static final String[] QUEUES = {INIT_CONFIG_QUEUE, SYNC_DATA_QUEUE, SYNC_DATA_RETRY_QUEUE};

    public static Set<String> getDtsQueueNames() {
        Set<String> names = new LinkedHashSet<>();
        if (DtsUtils.isDtsQueueSplit()) {
            // Collects the suffixed queue names of every configured business type; the
            // LinkedHashSet drops repeats and keeps first-seen order.
            DtsConfig.get().getBusinessTypes().forEach(businessType -> names.addAll(getAppidDtsQueueNames(businessType)));
        } else {
            names.addAll(Arrays.asList(QUEUES));
        }
        return names;
    }

    /**
     * An app runs the queues of the business type named by its appid.
     */
    public static Set<String> getAppidDtsQueueNames(String appid) {
        Set<String> names = new LinkedHashSet<>();
        for (String queue : QUEUES) {
            // The split key for the appid is appended to the base name, so split names still begin
            // with the base name.
            names.add(DtsUtils.isDtsQueueSplit() ? queue + DtsConfig.get().getDtsQueueSplitKey(appid, null) : queue);
        }
        return names;
    }

    public static void start(Consumer consumer) {
        // startsWith matches both the plain name and its suffixed split forms; the other queues
        // start with whatever consumer they already have.
        if (consumer.getQueueName().startsWith(INIT_CONFIG_QUEUE)) {
            consumer.setMessageConsumer(new DtsConfigureConsumer());
        }
        consumer.start();
    }

    public static void stop(Consumer consumer) {
        consumer.stop();
    }
}
