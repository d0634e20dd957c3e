package kd.bos.dataentity.resource;

/** Stand-in for the host platform's resource manager: the given text, its %s filled with the arguments. */
public class ResManager {

    public static String loadKDString(final String text, final String resourceId, final String project,
            final Object... args) {
        // This stub ignores resourceId and project and returns the given text, whereas the
        // platform uses them to look up the text in the user's language.
        return args.length == 0 ? text : String.format(text, args);
    }
}
