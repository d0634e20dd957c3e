package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/** Stand-in for the host platform's base data field: it tells its listeners before its F7 list opens. */
public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(final String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(final BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void fireBeforeF7Select(final BeforeF7SelectEvent event) {
        listeners.forEach(listener -> listener.beforeF7Select(event));
    }
}
