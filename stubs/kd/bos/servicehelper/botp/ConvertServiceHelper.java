package kd.bos.servicehelper.botp;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * Stand-in for the host platform's conversion service. One target bill per source bill; one target
 * entry per map in the source entry's custom parameter (split rows), else one from the source entry.
 */
public class ConvertServiceHelper {

    public static ConvertOperationResult push(final PushArgs args) {
        final ConvertOperationResult result = new ConvertOperationResult();
        final DynamicObject rule = Store.get("botp_rule", args.getRuleId());
        if (rule == null || !new ConvertRuleElement(rule).isEnabled()) {
            result.fail("Conversion rule " + args.getRuleId() + " is missing or disabled.");
            return result;
        }
        final Map<Object, DynamicObject> targets = new LinkedHashMap<>();
        for (final ListSelectedRow selected : args.getSelectedRows()) {
            final DynamicObject bill = Store.get(args.getSourceEntityNumber(), selected.getPrimaryKeyValue());
            DynamicObject entry = null;
            for (final DynamicObject row : bill == null ? new DynamicObjectCollection()
                    : bill.getDynamicObjectCollection(selected.getEntryEntityKey())) {
                if (String.valueOf(selected.getEntryPrimaryKeyValue()).equals(row.getString("id"))) {
                    entry = row;
                }
            }
            if (entry == null) {
                result.fail("Entry " + selected.getEntryPrimaryKeyValue() + " is not an entry of "
                        + args.getSourceEntityNumber() + " " + selected.getPrimaryKeyValue() + ".");
                continue;
            }
            final DynamicObject target = targets.computeIfAbsent(bill.getPkValue(), pk -> {
                final DynamicObject newBill = new DynamicObject();
                newBill.put("billentry", new DynamicObjectCollection());
                return newBill;
            });
            final String suffix = "_" + entry.getPkValue();
            // The rule's field mappings are never read, so these fixed fields are copied whatever
            // the rule says, whereas the platform fills the target as the rule maps it.
            for (final Map<String, Object> split : splits(args.getCustomParams().get(entry.getString("id")))) {
                final DynamicObject targetEntry = new DynamicObject();
                targetEntry.put("srcbillid", bill.getPkValue());
                targetEntry.put("srcbillentryid", entry.getPkValue());
                targetEntry.put("material", entry.get("material"));
                targetEntry.put("qty", split.containsKey("qty" + suffix)
                        ? new BigDecimal(split.get("qty" + suffix).toString()) : entry.getBigDecimal("qty"));
                targetEntry.put("lot", split.containsKey("lot" + suffix)
                        ? Store.get("bd_lot", split.get("lot" + suffix)) : entry.get("lot"));
                targetEntry.put("saloutid", split.get("saloutId" + suffix));
                targetEntry.put("saloutentryid", split.get("saloutEntryId" + suffix));
                target.getDynamicObjectCollection("billentry").add(targetEntry);
            }
        }
        result.getTargets().addAll(targets.values());
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> splits(final String customParam) {
        try {
            return customParam == null ? Collections.singletonList(Collections.emptyMap())
                    : new ObjectMapper().readValue(customParam, List.class);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
