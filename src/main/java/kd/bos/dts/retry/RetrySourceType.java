package kd.bos.dts.retry;

/**
 * Who runs the current sync: the asynchronous sender or the background retry task.
 */
public enum RetrySourceType {
    ASYNCSENDED, BACKGROUNDTASK
}
