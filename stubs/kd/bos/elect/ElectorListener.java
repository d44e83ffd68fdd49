// Stand-in for the host platform's master election callback.
package kd.bos.elect;

public interface ElectorListener {
    void notifyMaster();

    void notifyLostMaster();
}
