package kd.bos.form;

/** Stand-in for the host platform's ways to show a form. */
public enum ShowType {
    /**
     * This stub defines only Floating, fewer than the platform's enum.
     */
    Floating
}
