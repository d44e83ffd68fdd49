package kd.bos.dts.oplog;

/**
 * Steps of a configuration task, as written into the task log.
 */
public enum Status {
    accept_sync_task, begin_sync_task, end_sync_task, end_delete_sync_task, begin_have_finish_sync_task, have_sync_initdata
}
