package host;

import java.util.EventObject;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/** The stand-in host: opens a form from its view in /form/&lt;formId&gt;.json and runs its plug-in's events. */
public class FormHost {

    @SuppressWarnings("unchecked")
    public static FormView open(final String formId, final Map<String, Object> customParams) throws Exception {
        final ObjectMapper mapper = new ObjectMapper();
        final JsonNode form = mapper.readTree(FormHost.class.getResource("/form/" + formId + ".json"));
        final AbstractMobFormPlugin plugin = (AbstractMobFormPlugin) Class.forName(form.get("plugin").asText())
                .newInstance();
        final FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(customParams);
        final PreOpenFormEventArgs args = new PreOpenFormEventArgs(parameter);
        plugin.preOpenForm(args);
        final FormView view = new FormView(parameter, plugin, new AbstractFormDataModel(
                mapper.convertValue(form.get("fields"), Map.class),
                mapper.convertValue(form.get("entryentity"), Map.class), plugin::propertyChanged));
        if (args.isCancel()) {
            view.show("cancelled", args.getCancelMessage());
            return view;
        }
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        plugin.afterCreateNewData(new EventObject(view));
        return view;
    }
}
