package kd.bos.exception;

/** Stand-in for the host platform's error code: the message an exception carries. */
public class ErrorCode {
    private final String message;

    public ErrorCode(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
