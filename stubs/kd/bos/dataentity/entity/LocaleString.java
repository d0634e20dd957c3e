package kd.bos.dataentity.entity;

/** Stand-in for the host platform's localised text: one text for every locale. */
public class LocaleString {
    private final String text;

    public LocaleString(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
