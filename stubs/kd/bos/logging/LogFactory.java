package kd.bos.logging;

import java.util.logging.Logger;

/** Stand-in for the host platform's log factory: logs go to java.util.logging. */
public class LogFactory {

    public static Log getLog(final Class<?> type) {
        final Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(final String message) {
                logger.info(message);
            }

            public void error(final String message) {
                logger.severe(message);
            }
        };
    }
}
