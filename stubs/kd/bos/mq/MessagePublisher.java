// Stand-in for the host platform's message publisher: hands each message to the in-memory consumer of its queue.
package kd.bos.mq;

import kd.bos.mq.support.QueueManager;

public class MessagePublisher {

    private final String region;
    private final String queue;

    MessagePublisher(String region, String queue) {
        this.region = region;
        this.queue = queue;
    }

    public void publish(Object message) {
        QueueManager.getLazyInitConsumer(region, queue).deliver(message);
    }

    public void publishInDbTranscation(String routeKey, Object message) {
        publish(message);
    }

    public void close() {
    }
}
