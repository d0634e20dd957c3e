package kd.bos.entity.botp;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the host platform's conversion rule: a row of the store's botp_rule table. */
public class ConvertRuleElement {
    private final DynamicObject rule;

    public ConvertRuleElement(final DynamicObject rule) {
        this.rule = rule;
    }

    public String getId() {
        return rule.getString("id");
    }

    public String getName() {
        return rule.getString("name");
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(rule.get("enabled"));
    }
}
