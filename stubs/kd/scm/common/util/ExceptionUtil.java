package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the SCM exception helpers. */
public class ExceptionUtil {

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
