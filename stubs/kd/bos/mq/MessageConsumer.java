// Stand-in for the host platform's message queue consumer callback.
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object message, String topic, boolean redelivered, MessageAcker acker);
}
