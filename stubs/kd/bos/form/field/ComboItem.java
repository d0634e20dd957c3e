package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the host platform's combo choice: a value and its caption. */
public class ComboItem {
    private String value;
    private LocaleString caption;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setCaption(final LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return value + " " + caption;
    }
}
