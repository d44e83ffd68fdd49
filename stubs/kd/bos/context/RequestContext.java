// Stand-in for the host platform's request context: the account comes from -Ddts.account (default "0").
package kd.bos.context;

public class RequestContext {

    private static final RequestContext context = new RequestContext();

    public static RequestContext get() {
        return context;
    }

    public String getAccountId() {
        return System.getProperty("dts.account", "0");
    }
}
