package kd.bos.form;

/** Stand-in for the host platform's message kinds. */
public enum MessageTypes {
    /**
     * This stub defines only these two kinds, fewer than the platform's enum.
     */
    ImageWithText_m, Business
}
