package kd.bos.dts.exception;

import java.util.List;

/**
 * A batch that the destination could not apply, with the ids of its rows.
 */
public class ApplyException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final List<Object> errorIds;
    private final String msg;

    public ApplyException(List<Object> errorIds, String msg, Throwable cause) {
        super(msg, cause);
        this.errorIds = errorIds;
        this.msg = msg;
    }

    public List<Object> getErrorIds() {
        return errorIds;
    }

    public String getMsg() {
        return msg;
    }
}
