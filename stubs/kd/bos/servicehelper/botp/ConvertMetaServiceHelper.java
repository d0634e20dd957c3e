package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform's conversion metadata: the rules of the store's botp_rule table. */
public class ConvertMetaServiceHelper {

    /** The rules from the source to the target entity, or null when there is none. */
    public static List<ConvertRuleElement> loadRules(final String source, final String target) {
        final List<ConvertRuleElement> rules = new ArrayList<>();
        for (final DynamicObject rule : Store.find("botp_rule", new QFilter("source", "=", source),
                new QFilter("target", "=", target))) {
            rules.add(new ConvertRuleElement(rule));
        }
        return rules.isEmpty() ? null : rules;
    }
}
