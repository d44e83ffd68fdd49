/*
 * Error codes for DTS failures; the %s codes take one message argument, as InitializeFactory
 * supplies for dtserror.
 */
package kd.bos.dts.exception;

import kd.bos.exception.ErrorCode;

public class DtsErrorCode {

    public static final ErrorCode noPKSql = new ErrorCode("dts.noPKSql", "sql has no primary key column");
    public static final ErrorCode exectueDBError = new ErrorCode("dts.exectueDBError", "execute db error: %s");
    public static final ErrorCode dtserror = new ErrorCode("dts.error", "dts error: %s");
}
