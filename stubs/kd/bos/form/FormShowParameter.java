package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host platform's parameters of a form to show. */
public class FormShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private String appId;
    private String caption;

    public Object getCustomParam(final String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(final String key, final Object value) {
        customParams.put(key, value);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(final String formId) {
        this.formId = formId;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(final String caption) {
        this.caption = caption;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** How the form opens. */
    public static class OpenStyle {
        private ShowType showType;

        public void setShowType(final ShowType showType) {
            this.showType = showType;
        }
    }
}
