package kd.bos.logging;

/** Stand-in for the host platform's log. */
public interface Log {
    void info(String message);

    void error(String message);
}
