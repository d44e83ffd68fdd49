// Stand-in for the host platform's message queue factory.
package kd.bos.mq;

public class MQFactory {

    private static final MQFactory factory = new MQFactory();

    public static MQFactory get() {
        return factory;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(region, queue);
    }
}
