package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * The stand-in host's form view: it records and prints all it is asked to show, and plays a user on
 * the form (click, type a value into a row, open a base data F7 on a row).
 */
public class FormView {
    private final FormShowParameter formShowParameter;
    private final AbstractMobFormPlugin plugin;
    private final AbstractFormDataModel model;
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Set<String> clickKeys = new HashSet<>();
    private final List<String> shown = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private boolean closed;

    public FormView(final FormShowParameter formShowParameter, final AbstractMobFormPlugin plugin,
            final AbstractFormDataModel model) {
        this.formShowParameter = formShowParameter;
        this.plugin = plugin;
        this.model = model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    /** What the form was asked to show, each as "kind: text". */
    public List<String> getShown() {
        return shown;
    }

    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    public boolean isClosed() {
        return closed;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(final String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            final String type = model.getFieldType(k);
            return "combo".equals(type) ? new ComboEdit(k) : type.isEmpty() ? new Control(k) : new BasedataEdit(k);
        });
    }

    public void addClickListeners(final String... keys) {
        clickKeys.addAll(Arrays.asList(keys));
    }

    void show(final String kind, final String text) {
        shown.add(kind + ": " + text);
        System.out.println("[form] " + kind + ": " + text);
    }

    public void showMessage(final String message) {
        show("message", message);
    }

    public void showMessage(final String message, final String detail, final MessageTypes type,
            final Object callBack) {
        show("message", message + (detail.isEmpty() ? "" : " | " + detail));
    }

    public void showErrorNotification(final String message) {
        show("error", message);
    }

    public void showTipNotification(final String message) {
        show("tip", message);
    }

    public void setEnable(final Boolean enable, final String... keys) {
        for (final String key : keys) {
            enabled.put(key, enable);
            show("enabled " + key, String.valueOf(enable));
        }
    }

    public void showForm(final FormShowParameter parameter) {
        show("form " + parameter.getFormId(), parameter.getCaption() + " " + parameter.getCustomParams());
    }

    public void close() {
        closed = true;
        show("closed", formShowParameter.getFormId());
    }

    /** The user clicks a control; only keys registered with addClickListeners reach the plug-in. */
    public void click(final String key) {
        if (clickKeys.contains(key)) {
            plugin.click(new EventObject(getControl(key)));
        }
    }

    /** The user types a value into a field of a row, which becomes the current row. */
    public void type(final String field, final int row, final Object value) {
        model.setEntryCurrentRowIndex("entryentity", row);
        model.setValue(field, value, row);
    }

    /** The user opens the F7 list of a base data field on a row: null when cancelled, else the objects it lists. */
    public List<DynamicObject> f7(final String field, final int row) {
        model.setEntryCurrentRowIndex("entryentity", row);
        final BeforeF7SelectEvent event = new BeforeF7SelectEvent(() -> field, row, new ListShowParameter());
        ((BasedataEdit) getControl(field)).fireBeforeF7Select(event);
        return event.isCancel() ? null : Store.find(model.getFieldType(field), ((ListShowParameter) event
                .getFormShowParameter()).getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }
}
