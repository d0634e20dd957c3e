package kd.bos.dataentity.utils;

/** Stand-in for the host platform's string helpers. */
public class StringUtils {

    public static boolean isNotEmpty(final String text) {
        return text != null && !text.isEmpty();
    }
}
