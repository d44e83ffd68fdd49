// Stand-in for the host platform's queue consumer: an in-memory queue that, once started, delivers each message
// in order to its message consumer and keeps it as received.
package kd.bos.mq.support;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.mq.MessageConsumer;

public class Consumer {

    private final String queueName;
    private final Queue<Object> pending = new ArrayDeque<>();
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private MessageConsumer messageConsumer;
    private boolean started;
    private boolean delivering;

    Consumer(String queueName) {
        this.queueName = queueName;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setMessageConsumer(MessageConsumer messageConsumer) {
        this.messageConsumer = messageConsumer;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public List<Object> getReceived() {
        return received;
    }

    public void start() {
        synchronized (this) {
            started = true;
        }
        drain();
    }

    public synchronized void stop() {
        started = false;
    }

    public void deliver(Object message) {
        synchronized (this) {
            pending.add(message);
        }
        drain();
    }

    /**
     * A message published while this thread delivers is queued and delivered after the current one.
     */
    private void drain() {
        while (true) {
            Object message;
            synchronized (this) {
                if (!started || delivering || pending.isEmpty()) {
                    return;
                }
                delivering = true;
                message = pending.poll();
            }
            try {
                received.add(message);
                if (messageConsumer != null) {
                    messageConsumer.onMessage(message, queueName, false, id -> { });
                }
            } finally {
                synchronized (this) {
                    delivering = false;
                }
            }
        }
    }
}
