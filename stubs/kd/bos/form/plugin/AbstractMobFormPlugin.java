package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import host.FormView;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;

/** Stand-in for the host platform's mobile form plug-in base: the host hands it its view; its events do nothing. */
public abstract class AbstractMobFormPlugin {
    private FormView view;

    public void setView(final FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public AbstractFormDataModel getModel() {
        return view.getModel();
    }

    public Map<String, String> getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(final String key) {
        return view.getControl(key);
    }

    public void addClickListeners(final String... keys) {
        view.addClickListeners(keys);
    }

    public void registerListener(final EventObject e) {
    }

    public void preOpenForm(final PreOpenFormEventArgs e) {
    }

    public void afterCreateNewData(final EventObject e) {
    }

    public void click(final EventObject e) {
    }

    public void propertyChanged(final PropertyChangedArgs e) {
    }
}
