package kd.bos.form.control;

/** Stand-in for the host platform's control of a form: its key. */
public class Control {
    private final String key;

    public Control(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
