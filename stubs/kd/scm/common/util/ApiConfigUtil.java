package kd.scm.common.util;

/** Stand-in for the SCM API configuration: an EAS config exists when the setting eas.url is not empty. */
public class ApiConfigUtil {

    public static boolean hasEASConfig() {
        final String url = System.getProperty("eas.url");
        return url != null && !url.isEmpty();
    }
}
