/*
 * Drives a mobile form for receiving goods in batches against one sales-out-stock bill
 * (pur_saloutstock). When the form opens, it refuses bills with no open lines, fills the entry
 * grid with each open line and a default warehouse and location, and fills the conversion-rule
 * combo. Rules come from ReceiptUtil when ApiConfigUtil.hasEASConfig() is true, or from the
 * platform rules from pm_purorderbill to im_purreceivebill otherwise. The user adjusts receive
 * quantities with the plus and minus images or by editing them. The receive button then either
 * hands the rows to ReceiptUtil.toRecive or pushes the linked purchase-order entries into receipts
 * and saves, submits and audits them. The page-cache keys "isEAS", "qcode" and "list" are written
 * during loading and read during receiving, so loading must run first.
 */
package kd.scm.pur.formplugin.mobile;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.pur.common.ReceiptUtil;

import net.sf.json.JSONArray;

/**
 * Also serves as the F7 listener for the warehouse and location fields, so one beforeF7Select
 * handles both and tells them apart by property name.
 */
public class PurBatReceiveMobilePlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {
    private static Log log = LogFactory.getLog(PurBatReceiveMobilePlugin.class);
    private static final String RECEIVEQTY = "receiveqty";
    /**
     * Property list for the single-bill load in allotDynamicData; bindEntityData reads the header
     * fields and the materialentry fields listed here, and the open-line filter and
     * remaining-quantity default rely on entrystatus, qty and sumreceiptqty being present.
     */
    protected final StringBuilder selectProperties = new StringBuilder(
            "id,billno,billdate,curr,supplier,org,logstatus,materialentry.pobillno,materialentry.material,materialentry.unit,materialentry.unit1,materialentry.price,materialentry.sumreceiptqty,materialentry.qty,materialentry.goods,materialentry.pobillid,materialentry.poentryid,materialentry.warehouse,materialentry.lot,materialentry.project,materialentry.trace,materialentry.basicUnit,materialentry.entrystatus");

    /**
     * Registers the receive button and the plus and minus images for clicks, then routes the
     * warehouse and location F7 lookups to beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("mbarreceive", "addimg", "minimg");
        final BasedataEdit warehouse = this.getControl("warehouse");
        warehouse.addBeforeF7SelectListener(this::beforeF7Select);
        final BasedataEdit location = this.getControl("location");
        location.addBeforeF7SelectListener(this::beforeF7Select);
    }

    /**
     * Narrows F7 lists: warehouses by the header receiving org, locations by those configured on
     * the row's chosen warehouse; when the value each one depends on is empty, the lookup is
     * cancelled and a prompt is shown instead.
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final String name = beforeF7SelectEvent.getProperty().getName();
        // The row index matters only for location, because warehouse is an entry field while org
        // is a header field.
        final int row = beforeF7SelectEvent.getRow();
        final ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (name) {
            case "warehouse":
                final DynamicObject org = (DynamicObject) getModel().getValue("org");
                if (org != null) {
                    // Only warehouses whose createorg equals the header org's primary key are
                    // listed.
                    formShowParameter.getListFilterParameter().getQFilters()
                            .add(new QFilter("createorg", "=", org.getPkValue()));
                    beforeF7SelectEvent.setFormShowParameter(formShowParameter);
                } else {
                    beforeF7SelectEvent.setCancel(true);
                    this.getView().showMessage(ResManager.loadKDString("收货单无收货方不能添加仓库。",
                            "PurBatReceiveMobilePlugin_0", "scm-pur-mobile", new Object[0]));
                }
                break;
            case "location":
                // Reads the warehouse of the same entry row as the location cell being edited, so
                // each row's location list follows that row's warehouse.
                final DynamicObject warehouse = (DynamicObject) getModel().getValue("warehouse", row);
                if (warehouse != null) {
                    final QFilter destFilter = new QFilter("id", "=", warehouse.getPkValue());
                    // Loads the warehouse master record with its location entries and gathers
                    // every non-null location id; a warehouse with no locations leaves idSet
                    // empty.
                    final DynamicObject[] destArray = BusinessDataServiceHelper.load("bd_warehouse",
                            "id,name,number,entryentity.id,entryentity.location", new QFilter[]{destFilter});
                    final Set<Long> idSet = new HashSet<>();
                    if (destArray.length > 0) {
                        for (int i = 0; i < destArray.length; i++) {
                            final DynamicObjectCollection entry = destArray[i]
                                    .getDynamicObjectCollection("entryentity");
                            for (int j = 0; j < entry.size(); j++) {
                                final DynamicObject location = entry.get(j).getDynamicObject("location");
                                if (null != location) {
                                    idSet.add(location.getLong("id"));
                                }
                            }
                        }
                    }
                    // Restricts the location list to the ids gathered above.
                    formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", idSet));
                    beforeF7SelectEvent.setFormShowParameter(formShowParameter);
                } else {
                    beforeF7SelectEvent.setCancel(true);
                    this.getView().showMessage(
                            ResManager.loadKDString("请先设置仓库。", "PurBatReceiveMobilePlugin_1", "scm-pur-mobile"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Blocks opening when the passed bill has no entry in status "A". The query filters on an
     * entry field, so a bill with at least one open line returns its id and only an empty result
     * cancels. pkId must convert to a Long via toString. Without a pkId no check is made.
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        final FormShowParameter formShowParameter = e.getFormShowParameter();
        final Object pkId = formShowParameter.getCustomParam("pkId");
        if (pkId != null) {
            final List<Long> pkIds = new ArrayList<>();
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "pur_saloutstock", "id", new QFilter[]{new QFilter("id", "in", Long.valueOf(pkId.toString()))
                            .and(new QFilter("materialentry.entrystatus", "=", "A"))},
                    "id")) {
                // Only emptiness is used; the ids themselves are not read further here.
                dataSet.forEach(row -> pkIds.add(row.getLong("id")));
            }
            if (pkIds.isEmpty()) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("当前单据所有行状态为已关闭，无法继续收货。",
                        "PurBatReceiveMobilePlugin_11", "scm-pur-mobile"));
            }
        }
    }

    /**
     * Records how the form was opened and loads the bill. fromType "list" sets the "list" flag, so
     * a successful receipt closes the view. A missing fromType sets the "qcode" flag, so a
     * successful receipt opens the tips form with the receipt numbers. Any other fromType sets
     * neither flag.
     */
    public void afterCreateNewData(final EventObject e) {
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        final Object fromType = customParams.get("fromType");
        if (fromType != null) {
            if ("list".equals(fromType)) {
                this.getPageCache().put("list", "true");
            }
        } else {
            this.getPageCache().put("qcode", "true");
        }
        final Object pkId = customParams.get("pkId");
        if (pkId != null) {
            this.allotDynamicData(pkId);
        }
    }

    /**
     * Loads the bill with selectProperties, fills header and entry rows, then builds the rule
     * combo from the bill's material entries. Called both at creation and after a successful
     * receipt in the isEAS branch, so the grid is rebuilt with fresh remaining quantities.
     */
    public void allotDynamicData(final Object pkId) {
        final DynamicObject purSaloutstockBill = BusinessDataServiceHelper.loadSingle(pkId, "pur_saloutstock",
                this.selectProperties.toString());
        this.bindEntityData(purSaloutstockBill, "entryentity", "");
        this.bindBotpListData(purSaloutstockBill.getDynamicObjectCollection("materialentry"));
    }

    /**
     * Copies header fields from the bill's reference ids, then rebuilds the entry grid named by
     * entityKey with one row per open line.
     */
    protected void bindEntityData(final DynamicObject purSaloutstockBill, final String entityKey, final String suffix) {
        final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        final Long billId = purSaloutstockBill.getLong("id");
        model.setValue("billno", purSaloutstockBill.get("billno"));
        model.setValue("supplier", purSaloutstockBill.get("supplier_id"));
        model.setValue("curr", purSaloutstockBill.get("curr_id"));
        model.setValue("org", purSaloutstockBill.get("org_id"));
        final Long orgId = purSaloutstockBill.getLong("org_id");
        Long warehouseId = null;
        Long locationId = null;
        // Default warehouse is one pur_warehouse record for the bill's org; the default location
        // is one pur_location record of that warehouse. The same pair is put on every row, and
        // each stays null when no record matches.
        final DynamicObject warehouse = QueryServiceHelper.queryOne("pur_warehouse", "id",
                new QFilter[]{new QFilter("org", "=", orgId)});
        if (warehouse != null) {
            warehouseId = warehouse.getLong("id");
        }
        final DynamicObject location = QueryServiceHelper.queryOne("pur_location", "id",
                new QFilter[]{new QFilter("warehouse", "=", warehouseId)});
        if (location != null) {
            locationId = location.getLong("id");
        }
        model.setValue("billdate", purSaloutstockBill.get("billdate"));
        final DynamicObjectCollection materialentry = purSaloutstockBill.getDynamicObjectCollection("materialentry");
        // Clears existing rows first, so reloading after a receipt replaces the grid instead of
        // appending a second copy.
        model.deleteEntryData(entityKey);
        // Counts only kept lines, so the TableValueSetter rows stay contiguous when closed lines
        // are skipped.
        int rowCount = 0;
        final TableValueSetter vs = new TableValueSetter(new String[0]);
        for (final DynamicObject mater : materialentry) {
            final String entrystatus = mater.getString("entrystatus");
            // Keeps only lines in status "A", the same rule preOpenForm checks; a null status is
            // skipped too.
            if (entrystatus == null || !"A".equals(entrystatus)) {
                continue;
            }
            vs.set("pobillno", mater.get("pobillno"), rowCount);
            vs.set("material", mater.get("material_id"), rowCount);
            vs.set("unit", mater.get("unit_id"), rowCount);
            vs.set("goods", mater.get("goods_id"), rowCount);
            // unit1 is filled from the same unit_id as unit.
            vs.set("unit1", mater.get("unit_id"), rowCount);
            vs.set("basicunit", mater.get("basicunit_id"), rowCount);
            vs.set("location", locationId, rowCount);
            vs.set("warehouse", warehouseId, rowCount);
            vs.set("lot", mater.get("lot_id"), rowCount);
            vs.set("project", mater.get("project_id"), rowCount);
            vs.set("trace", mater.get("trace_id"), rowCount);
            vs.set("billid", billId, rowCount);
            vs.set("entryid", mater.get("id"), rowCount);
            vs.set("poentryid", mater.get("poentryid"), rowCount);
            vs.set("pobillid", mater.get("pobillid"), rowCount);
            vs.set("qty", mater.get("qty"), rowCount);
            vs.set("sumreceiptqty", mater.get("sumreceiptqty"), rowCount);
            // Default receive quantity is what remains to be received, for example qty 10 with
            // sumreceiptqty 3 gives 7; plus, minus and propertyChanged all use the same qty minus
            // sumreceiptqty ceiling.
            vs.set("receiveqty", mater.getBigDecimal("qty").subtract(mater.getBigDecimal("sumreceiptqty")), rowCount);
            ++rowCount;
        }
        // All collected rows are created in one batch call; with zero open lines the grid stays
        // empty.
        model.batchCreateNewEntryRow(entityKey, vs);
    }

    /**
     * Fills the botplist combo and records in the page cache which receive route pushReceive must
     * take. The value "500" is the placeholder that pushReceive refuses to use.
     */
    protected void bindBotpListData(final DynamicObjectCollection materialentry) {
        final List<ComboItem> ruleItems = new ArrayList<ComboItem>();
        final ComboEdit ruleCombo = this.getView().getControl("botplist");
        if (ApiConfigUtil.hasEASConfig()) {
            this.getPageCache().put("isEAS", "true");
            // ReceiptUtil takes a List, so the entry collection is copied into one.
            final List<DynamicObject> selectDynaObj = new ArrayList<DynamicObject>();
            for (final DynamicObject col : materialentry) {
                selectDynaObj.add(col);
            }
            String errorMessage = null;
            String inwareRules = null;
            try {
                // A KDException leaves inwareRules null and keeps the error code's message for the
                // placeholder check below.
                inwareRules = ReceiptUtil.getBotpRule(selectDynaObj, "receive");
            } catch (KDException e) {
                log.info(ExceptionUtil.getStackTrace(e));
                errorMessage = e.getErrorCode().getMessage();
            }
            JSONArray array = null;
            if (inwareRules != null) {
                try {
                    // A parse failure leaves array null and records the error, so only the
                    // placeholder is shown.
                    array = JSONArray.fromObject(inwareRules);
                } catch (Exception e) {
                    log.info(ExceptionUtil.getStackTrace(e));
                    errorMessage = e.getLocalizedMessage();
                }
            }
            // "500" marks the placeholder entry shown when no conversion rule is available
            if (errorMessage != null) {
                final ComboItem ruleItem = new ComboItem();
                ruleItem.setValue("500");
                ruleItem.setCaption(new LocaleString(ResManager.loadKDString("无可用转换规则。",
                        "PurBatReceiveMobilePlugin_2", "scm-pur-mobile", new Object[0])));
                ruleItems.add(ruleItem);
            }
            if (array != null && array.size() == 0) {
                final ComboItem ruleItem = new ComboItem();
                ruleItem.setValue("500");
                ruleItem.setCaption(new LocaleString(ResManager.loadKDString("无可用转换规则。",
                        "PurBatReceiveMobilePlugin_2", "scm-pur-mobile", new Object[0])));
                ruleItems.add(ruleItem);
            }
            if (array != null) {
                for (final Object rule : array) {
                    // Each element is read as a map: "number" becomes the combo value passed later
                    // as the rule number, "alias" becomes the caption.
                    final Map<String, Object> ruleMap = (Map<String, Object>) rule;
                    final ComboItem ruleItem = new ComboItem();
                    ruleItem.setValue(String.valueOf(ruleMap.get("number")));
                    ruleItem.setCaption(new LocaleString(String.valueOf(ruleMap.get("alias"))));
                    ruleItems.add(ruleItem);
                }
            }
        } else {
            this.getPageCache().put("isEAS", "false");
            // Platform route: only enabled rules are listed, with the rule id as value. If every
            // rule is disabled, the list stays empty; only a null result gives the placeholder.
            final List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules("pm_purorderbill",
                    "im_purreceivebill");
            if (rules != null) {
                for (final ConvertRuleElement convertRuleElement : rules) {
                    final ComboItem ruleItem = new ComboItem();
                    if (convertRuleElement.isEnabled()) {
                        ruleItem.setValue(String.valueOf(convertRuleElement.getId()));
                        ruleItem.setCaption(new LocaleString(String.valueOf(convertRuleElement.getName())));
                        ruleItems.add(ruleItem);
                    }
                }
            } else {
                final ComboItem ruleItem = new ComboItem();
                ruleItem.setValue("500");
                ruleItem.setCaption(new LocaleString(ResManager.loadKDString("无可用转换规则。",
                        "PurBatReceiveMobilePlugin_2", "scm-pur-mobile", new Object[0])));
                ruleItems.add(ruleItem);
            }
        }
        // The first item becomes the default selection, so a placeholder list leaves "500"
        // selected.
        ruleCombo.setComboItems(ruleItems);
        if (ruleItems.size() == 0) {
            this.getModel().setValue("botplist", "");
        } else {
            this.getModel().setValue("botplist", ruleItems.get(0).getValue());
        }
    }

    /**
     * The receive button disables the mtoolbarap toolbar before pushReceive, and each outcome
     * branch in pushReceive enables it again, so repeated taps cannot start a second receipt while
     * one runs.
     */
    public void click(final EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        switch (key) {
            case "addimg":
                this.calOutStockQty("+");
                break;
            case "minimg":
                this.calOutStockQty("-");
                break;
            case "mbarreceive":
                this.getView().setEnable(Boolean.FALSE, new String[]{"mtoolbarap"});
                this.pushReceive();
                break;
            default:
                break;
        }
    }

    /**
     * The whole string must consist of digits; the empty string also matches, which is why the
     * caller checks for it separately, and "-5" or "1.5" do not.
     */
    public boolean isNumeric(final String str) {
        final Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Receives every grid row with a positive receive quantity. Rows are filtered through
     * ReceiptUtil.getAvailableData, and the rule in botplist must be usable. The isEAS page-cache
     * value then picks the ReceiptUtil.toRecive route or the platform push, save, submit and audit
     * route.
     */
    private void pushReceive() {
        final String isEAS = this.getPageCache().get("isEAS");
        final DynamicObjectCollection entryCols = this.getModel().getEntryEntity("entryentity");
        final List<DynamicObject> selectDynaObj = new ArrayList<DynamicObject>();
        final List<Long> selectOrder = new ArrayList<>();
        final Map<String, String> dataMap = new HashMap<>();
        // Collects rows with receive quantity above zero, together with each row's warehouse and
        // location keyed by "warehouse_" or "location_" plus its PO entry id. The map holds ids
        // when isEAS is "false" and numbers otherwise; two rows with the same PO entry id keep
        // only the later row's values.
        entryCols.forEach(entry -> {
            final BigDecimal qty = entry.getBigDecimal("receiveqty");
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                selectDynaObj.add(entry);
                final String poBillId = entry.getString("pobillid");
                if (poBillId != null && !"".equals(poBillId) && this.isNumeric(poBillId)) {
                    selectOrder.add(Long.valueOf(poBillId));
                }
                final String poEntryId = entry.getString("poentryid");
                final DynamicObject warehouse = entry.getDynamicObject("warehouse");
                final DynamicObject location = entry.getDynamicObject("location");
                if ("false".equals(isEAS)) {
                    dataMap.put("warehouse_" + poEntryId, (warehouse != null) ? warehouse.getString("id") : null);
                    dataMap.put("location_" + poEntryId, (location != null) ? location.getString("id") : null);
                } else {
                    dataMap.put("warehouse_" + poEntryId,
                            (warehouse != null) ? warehouse.getString("number") : null);
                    dataMap.put("location_" + poEntryId,
                            (location != null) ? location.getString("number") : null);
                }
            }
        });
        final StringBuilder errorMessage = new StringBuilder();
        // An empty result from getAvailableData ends the receive with an error notification and
        // re-enables the toolbar.
        final List<DynamicObject> availableData = ReceiptUtil.getAvailableData(selectDynaObj, "");
        if (availableData.size() == 0) {
            errorMessage
                    .append(ResManager.loadKDString("没有选择分录或者所选分录收货数量为0。", "PurBatReceiveMobilePlugin_3",
                            "scm-pur-mobile", new Object[0]));
            this.getView().showErrorNotification(errorMessage.toString());
            this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
        } else {
            final Object ruleNumber = this.getModel().getValue("botplist");
            // Proceeds only when a real rule is selected: the "500" placeholder, a null value and
            // the literal text "null" are all refused.
            if (ruleNumber != null && !"500".equals(ruleNumber) && !"null".equals(ruleNumber)) {
                if ("true".equals(isEAS)) {
                    String result = null;
                    try {
                        // Hands the positive-quantity rows and the rule number to ReceiptUtil; a
                        // KDException adds its message and leaves result null.
                        result = ReceiptUtil.toRecive(selectDynaObj, String.valueOf(ruleNumber), "");
                    } catch (KDException e) {
                        log.error(ExceptionUtil.getStackTrace(e));
                        errorMessage.append(e.getLocalizedMessage());
                    }
                    Map<String, Object> map = null;
                    if (result != null) {
                        try {
                            // The reply is read as a map keyed by source entry id, each value
                            // holding "error" and "billnumber".
                            map = (Map<String, Object>) JacksonJsonUtil.fromJson(result, Map.class);
                        } catch (Exception e) {
                            log.info(ExceptionUtil.getStackTrace(e));
                            errorMessage.append(e.getLocalizedMessage());
                        }
                    }
                    final StringBuilder billNumber = new StringBuilder();
                    for (final DynamicObject col : selectDynaObj) {
                        final String srcEntryId = col.getString("entryid");
                        if (map != null) {
                            final Map<String, Object> msgMap = (Map<String, Object>) map.get(srcEntryId);
                            // Entries without a reply are skipped.
                            if (msgMap == null) {
                                continue;
                            }
                            // Success below requires the accumulated error text to stay empty, so
                            // each reply's error value must be an empty string; a missing key
                            // appends the text null.
                            errorMessage.append(msgMap.get("error"));
                            final Object billno = msgMap.get("billnumber");
                            // Bill numbers are joined without a separator; a number already
                            // contained in the text is skipped, so two entries that returned R1
                            // list it once.
                            if (billNumber.toString().contains(billno.toString())) {
                                continue;
                            }
                            billNumber.append(msgMap.get("billnumber"));
                        }
                    }
                    // With no error text, shows success and reloads the bill from the original
                    // pkId. It opens the tips form when qcode is set and closes the view when the
                    // form came from a list.
                    if ("".equals(errorMessage.toString())) {
                        this.getView().showMessage(
                                ResManager.loadKDString("收货成功。", "PurBatReceiveMobilePlugin_13",
                                        "scm-pur-mobile", new Object[0]),
                                "", MessageTypes.ImageWithText_m, null);
                        final Object pkId = this.getView().getFormShowParameter().getCustomParams().get("pkId");
                        this.allotDynamicData(pkId);
                        if ("true".equals(this.getPageCache().get("qcode"))) {
                            final MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
                            final StringBuilder message = new StringBuilder(ResManager.loadKDString("收货单号：",
                                    "PurBatReceiveMobilePlugin_6", "scm-pur-mobile", new Object[0]));
                            message.append(billNumber);
                            mobileFormShowParameter.setCaption(
                                    ResManager.loadKDString("EAS收货成功反馈。",
                                            "PurBatReceiveMobilePluginEasShsfk", "scm-pur-mobile", new Object[0]));
                            mobileFormShowParameter.setCustomParam("title",
                                    ResManager.loadKDString("收货成功",
                                            "PurBatReceiveMobilePlugin_5",
                                            "scm-pur-mobile", new Object[0]));
                            mobileFormShowParameter.setCustomParam("content", message.toString());
                            this.openTips(mobileFormShowParameter);
                        }
                        this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
                        if ("true".equals(this.getPageCache().get("list"))) {
                            this.getView().close();
                        }
                    } else {
                        // The accumulated error text is used both as the message and as its
                        // detail.
                        this.getView().showMessage(errorMessage.toString(), errorMessage.toString(), MessageTypes.Business, null);
                        this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
                    }
                } else {
                    // Platform route: pushes from purchase-order entries to purchase receipts with
                    // the selected rule, and requests a conversion report so that failures can be
                    // shown below.
                    final PushArgs pushArgs = new PushArgs();
                    pushArgs.setSourceEntityNumber("pm_purorderbill");
                    pushArgs.setTargetEntityNumber("im_purreceivebill");
                    pushArgs.setBuildConvReport(true);
                    pushArgs.setRuleId(ruleNumber.toString());
                    this.buildPushArgs(selectDynaObj, pushArgs);
                    final ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
                    if (result.isSuccess()) {
                        final MainEntityType mainType = EntityMetadataCache
                                .getDataEntityType(pushArgs.getTargetEntityNumber());
                        // Generated receipts are loaded with their referenced base data filled in
                        // through BusinessDataServiceHelper.loadRefence.
                        final List<DynamicObject> targetData = result.loadTargetDataObjects(new IRefrencedataProvider() {
                            public void fillReferenceData(final Object[] objects, final IDataEntityType iDataEntityType) {
                                BusinessDataServiceHelper.loadRefence(objects, iDataEntityType);
                            }
                        }, mainType);
                        // option is used for the save; operateOption carries the same two
                        // variables and is used for submit and audit.
                        OperateOption option = OperateOption.create();
                        option.setVariableValue("isStrict", "false");
                        option.setVariableValue("ishasright", String.valueOf(true));
                        // Overwrites warehouse and location on each generated entry with the
                        // user's choice for its source PO entry id. Here the map holds ids, which
                        // are parsed as longs; entries with no choice get 0.
                        for (DynamicObject bill : targetData) {
                            DynamicObjectCollection billentry = bill.getDynamicObjectCollection("billentry");
                            for(DynamicObject entry : billentry){
                                String srcbillentryid = entry.getString("srcbillentryid");
                                String warehouseid = dataMap.get("warehouse_"+ srcbillentryid);
                                String locationid = dataMap.get("location_"+ srcbillentryid);
                                entry.set("warehouse_id", warehouseid != null ? Long.parseLong(warehouseid) : 0L);
                                entry.set("location_id", locationid != null ? Long.parseLong(locationid) : 0L);
                            }
                        }
                        OperateOption operateOption = OperateOption.create();
                        operateOption.setVariableValue("ishasright", String.valueOf(true));
                        operateOption.setVariableValue("isStrict", String.valueOf(false));
                        // Save, submit and audit run in order, and submit and audit act only on
                        // the primary keys that the save reported as successful.
                        final OperationResult save = SaveServiceHelper.saveOperate("im_purreceivebill",
                                targetData.toArray(new DynamicObject[0]), option);
                        if (save.isSuccess()) {
                            final OperationResult submit = OperationServiceHelper.executeOperate("submit",
                                    "im_purreceivebill", save.getSuccessPkIds().toArray(), operateOption);
                            if (submit.isSuccess()) {
                                // Audit errors are only logged; the success feedback below runs
                                // whatever the audit outcome.
                                final OperationResult audit = OperationServiceHelper.executeOperate("audit",
                                        "im_purreceivebill", save.getSuccessPkIds().toArray(), operateOption);
                                final StringBuilder messageError = new StringBuilder();
                                audit.getAllErrorOrValidateInfo()
                                        .forEach(row -> messageError.append(row.getMessage()));
                                log.info(messageError + audit.getMessage());
                                if ("true".equals(this.getPageCache().get("qcode"))) {
                                    final MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
                                    final StringBuilder message = new StringBuilder(ResManager.loadKDString("收货单号：",
                                            "PurBatReceiveMobilePlugin_6", "scm-pur-mobile", new Object[0]));
                                    // Reads back the bill numbers of the saved receipts and
                                    // appends them to the tips text without a separator.
                                    try (final DataSet dataSet = QueryServiceHelper.queryDataSet(
                                            this.getClass().getName(), "im_purreceivebill", "billno",
                                            new QFilter[]{new QFilter("id", "in", save.getSuccessPkIds())}, "billno")) {
                                        dataSet.forEach(row -> message.append(row.getString("billno")));
                                    }
                                    mobileFormShowParameter.setCaption(ResManager.loadKDString("苍穹供应链收货成功反馈。",
                                            "PurBatReceiveMobilePluginScmShsfk", "scm-pur-mobile", new Object[0]));
                                    mobileFormShowParameter.setCustomParam("title",
                                            ResManager.loadKDString("收货成功",
                                                    "PurBatReceiveMobilePlugin_5",
                                                    "scm-pur-mobile", new Object[0]));
                                    mobileFormShowParameter.setCustomParam("content", message.toString());
                                    this.openTips(mobileFormShowParameter);
                                }
                                this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
                                if ("true".equals(this.getPageCache().get("list"))) {
                                    this.getView().close();
                                }
                            } else {
                                final StringBuilder messageError = new StringBuilder();
                                submit.getAllErrorOrValidateInfo()
                                        .forEach(row -> messageError.append(row.getMessage()));
                                this.getView().showMessage(ResManager.loadKDString("提交收货单失败。",
                                        "PurBatReceiveMobilePlugin_7", "scm-pur-mobile", new Object[0]),
                                        submit.getMessage() + messageError.toString(),
                                        MessageTypes.ImageWithText_m, null);
                                log.info(messageError + submit.getMessage());
                                this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
                            }
                        } else {
                            this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
                            final StringBuilder messageError = new StringBuilder();
                            save.getAllErrorOrValidateInfo().forEach(row -> messageError.append(row.getMessage()));
                            this.getView().showMessage(
                                    ResManager.loadKDString("保存收货单失败。",
                                            "PurBatReceiveMobilePlugin_8", "scm-pur-mobile", new Object[0]),
                                    save.getMessage() + messageError.toString(), MessageTypes.ImageWithText_m,
                                    null);
                            log.info(messageError + save.getMessage());
                        }
                    } else {
                        final StringBuilder messageError = new StringBuilder();
                        // Each conversion report's fail message is joined and passed as the third
                        // placeholder of the resource template, after " : " and the overall result
                        // message.
                        result.getReports().forEach(row -> messageError.append(row.getFailMessage()));
                        this.getView()
                                .showErrorNotification(MessageFormat.format(
                                        ResManager.loadKDString("下推收货单失败{0}{1}{2}。",
                                                "PurBatReceiveMobilePlugin_9", "scm-pur-mobile", new Object[0]),
                                        " : ", result.getMessage(), messageError.toString()));
                        log.info(messageError + result.getMessage());
                        this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
                    }
                }
            } else {
                // Reached when the selected rule is the placeholder, null or the text "null".
                errorMessage.append(ResManager.loadKDString("无可用转换规则无法生成收货单。",
                        "PurBatReceiveMobilePlugin_4", "scm-pur-mobile", new Object[0]));
                this.getView().showErrorNotification(errorMessage.toString());
                this.getView().setEnable(Boolean.TRUE, new String[]{"mtoolbarap"});
            }
        }
    }

    /**
     * Turns the receive rows into push arguments. pushOrderData maps each PO bill id to a set of
     * its entry ids and becomes the selected rows. receipt maps each PO entry id to one info map
     * per row and becomes one JSON custom parameter per PO entry. For example, rows on PO 100 with
     * entries 1 and 2 and on PO 200 with entry 3 give selected rows (100,1), (100,2) and (200,3).
     * Two rows against entry 1 give one selected row but two maps in its list.
     */
    private void buildPushArgs(final List<DynamicObject> entryCols, final PushArgs pushArgs) {
        final LinkedHashMap<String, List<Map<String, String>>> receipt = new LinkedHashMap<String, List<Map<String, String>>>(
                8);
        final Map<Long, Collection<Long>> pushOrderData = new LinkedHashMap<>(1024);
        for (final DynamicObject row : entryCols) {
            final String poEntryId = row.getString("poentryid");
            final String poBillId = row.getString("pobillid");
            // Rows without both a PO entry id and a PO bill id are left out of the selected rows
            // and of the custom parameters.
            if (poEntryId.isEmpty() || poBillId.isEmpty()) {
                continue;
            }
            Collection<Long> poEntryIdSet = pushOrderData.get(Long.parseLong(poBillId));
            if (poEntryIdSet == null) {
                // A HashSet drops repeated entry ids, so within one PO bill the entry order
                // follows the set rather than the grid.
                poEntryIdSet = new HashSet<Long>(1024);
                poEntryIdSet.add(Long.parseLong(poEntryId));
                pushOrderData.put(Long.parseLong(poBillId), poEntryIdSet);
            } else {
                poEntryIdSet.add(Long.parseLong(poEntryId));
                pushOrderData.put(Long.parseLong(poBillId), poEntryIdSet);
            }
            List<Map<String, String>> salOutInfoS = receipt.get(poEntryId);
            // Keys carry the PO entry id as suffix, for example qty_5 and warehouse_5 for PO entry
            // 5; unset warehouse, location, lot or ids are simply omitted.
            final Map<String, String> salOutInfoMap = new LinkedHashMap<String, String>(1024);
            final BigDecimal receiveqty = row.getBigDecimal("receiveqty");
            // Quantity is written only when positive, in plain notation without an exponent.
            if (receiveqty.compareTo(BigDecimal.ZERO) > 0) {
                salOutInfoMap.put("qty_" + poEntryId, receiveqty.toPlainString());
            }
            final String saloutId = row.getString("billid");
            final String saloutEntryId = row.getString("entryid");
            final DynamicObject warehouse = row.getDynamicObject("warehouse");
            if (warehouse != null) {
                salOutInfoMap.put("warehouse_" + poEntryId, Long.toString(warehouse.getLong("id")));
            }
            final DynamicObject location = row.getDynamicObject("location");
            if (location != null) {
                salOutInfoMap.put("location_" + poEntryId, Long.toString(location.getLong("id")));
            }
            final DynamicObject lot = row.getDynamicObject("lot");
            if (lot != null) {
                salOutInfoMap.put("lot_" + poEntryId, Long.toString(lot.getLong("id")));
            }
            if (StringUtils.isNotEmpty(saloutId)) {
                salOutInfoMap.put("saloutId_" + poEntryId, saloutId);
            }
            if (StringUtils.isNotEmpty(saloutEntryId)) {
                salOutInfoMap.put("saloutEntryId_" + poEntryId, saloutEntryId);
            }
            if (salOutInfoS == null) {
                salOutInfoS = new ArrayList<Map<String, String>>(64);
            }
            salOutInfoS.add(salOutInfoMap);
            receipt.put(poEntryId, salOutInfoS);
        }
        for (final Map.Entry<String, List<Map<String, String>>> entry : receipt.entrySet()) {
            // Each PO entry id becomes a custom parameter whose value is a JSON array of that
            // entry's info maps.
            pushArgs.addCustomParam(entry.getKey(), SerializationUtils.toJsonString(entry.getValue()));
        }
        final List<ListSelectedRow> selectedRowList = new ArrayList<ListSelectedRow>(8);
        for (final Map.Entry<Long, Collection<Long>> entry : pushOrderData.entrySet()) {
            final Long poBillId = entry.getKey();
            for (final Long entryId : entry.getValue()) {
                final ListSelectedRow listSelectedRow = new ListSelectedRow();
                listSelectedRow.setPrimaryKeyValue(poBillId);
                listSelectedRow.setEntryEntityKey("billentry");
                listSelectedRow.setEntryPrimaryKeyValue(entryId);
                selectedRowList.add(listSelectedRow);
            }
        }
        pushArgs.setSelectedRows(selectedRowList);
        // Requests the splitrow split strategy for the conversion.
        pushArgs.addCustomParam("splitstrategy", "splitrow");
    }

    /**
     * Shows the given parameter as the floating pbd_succeedtips form under a fixed app id; callers
     * set the caption and the title and content parameters first.
     */
    private void openTips(final MobileFormShowParameter mobileFormShowParameter) {
        mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        mobileFormShowParameter.setAppId("181/2AWNX/C6");
        mobileFormShowParameter.setFormId("pbd_succeedtips");
        this.getView().showForm(mobileFormShowParameter);
    }

    /**
     * Steps the current row's receive quantity by one. Plus applies only while the quantity is
     * below qty minus sumreceiptqty, and minus applies only while it is at least one, so integer
     * quantities stay between 0 and the remaining amount. For example, with qty 10 and
     * sumreceiptqty 3, 6 becomes 7 and then stays at 7; 0.5 does not go down.
     */
    private void calOutStockQty(final String operator) {
        final int rowindex = this.getModel().getEntryCurrentRowIndex("entryentity");
        final BigDecimal sumreceiptqty = (BigDecimal) this.getModel().getValue("sumreceiptqty", rowindex);
        final BigDecimal receiptqty = (BigDecimal) this.getModel().getValue("receiveqty", rowindex);
        final BigDecimal qty = (BigDecimal) this.getModel().getValue("qty", rowindex);
        final BigDecimal maxqty = qty.subtract(sumreceiptqty);
        switch (operator) {
            case "+":
                if (maxqty.compareTo(receiptqty) > 0) {
                    this.getModel().setValue("receiveqty", receiptqty.add(BigDecimal.ONE), rowindex);
                }
                break;
            case "-":
                if (receiptqty.compareTo(BigDecimal.ONE) >= 0) {
                    this.getModel().setValue("receiveqty", receiptqty.subtract(BigDecimal.ONE), rowindex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps a receive quantity from exceeding qty minus sumreceiptqty by restoring the previous
     * value in the changed row and showing a tip. Only the first change in the change set is
     * inspected. For example, qty 10 and sumreceiptqty 3 with a new value of 8 gives 7 < 8, so the
     * old value returns.
     */
    public void propertyChanged(final PropertyChangedArgs e) {
        final String name = e.getProperty().getName();
        final int rowIndex = e.getChangeSet()[0].getRowIndex();
        final Object newValue = e.getChangeSet()[0].getNewValue();
        final Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (name) {
            case "receiveqty":
                final BigDecimal qty = (BigDecimal) this.getModel().getValue("qty");
                final BigDecimal sumReceiptQty = (BigDecimal) this.getModel().getValue("sumreceiptqty");
                if (qty.subtract(sumReceiptQty).compareTo((BigDecimal) newValue) < 0) {
                    this.getView()
                            .showTipNotification(
                                    ResManager.loadKDString("收货数量不能大于发货数量。",
                                            "PurBatReceiveMobilePlugin_10", "scm-pur-mobile", new Object[0]));
                    this.getModel().setValue("receiveqty", oldValue, rowIndex);
                }
                break;
            default:
                break;
        }
    }
}
