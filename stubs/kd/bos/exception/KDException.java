package kd.bos.exception;

/** Stand-in for the host platform's exception: a message and its error code. */
public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(final String message) {
        super(message);
        this.errorCode = new ErrorCode(message);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
