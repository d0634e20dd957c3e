package kd.bos.exception;

/** Stand-in for the host platform's business exception. */
public class KDBizException extends KDException {

    public KDBizException(final String message) {
        super(message);
    }
}
