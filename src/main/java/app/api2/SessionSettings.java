package app.api2;

import com.dratelix.rollo.providers.DataProvider;

import java.util.HashMap;

/**
 * The store session's settings (store, customer, shopping type, lists, ...), kept across runs and
 * refreshed by the store API's initialize. The counts and the catalog trees live only in memory.
 */
public class SessionSettings extends DataProvider {

    private static SessionSettings instance;

    /** Catalog trees as JSON text, keyed "storeId-language". */
    public HashMap<String, Object> catalogTrees = new HashMap<>();
    public Boolean shouldShowCampaigns = false;
    /** The cart type pages set through "cartType". */
    public Integer shoppingType;
    public int shoppingCartItemCount = 0;
    public int shoppingListItemCount = 0;

    public static SessionSettings getInstance() {
        if (instance == null) {
            instance = new SessionSettings();
        }

        return instance;
    }

    @Override
    protected String configKey() {
        return "Settings";
    }

    @Override
    protected HashMap<String, Object> defaultData() {
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("shoppingType", 2);

        return defaults;
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }

    @Override
    protected boolean autoSave() {
        return true;
    }

    /** True when the settings were stored by an earlier run. */
    public boolean hasSession() {
        return !isFirstLaunch();
    }

    public Object get(String key) {
        return getValue(key);
    }

    public Object getSetting(String key) {
        return getValue(key);
    }

    public Object getOrDefault(String key, Object defaultValue) {
        return getValue(key, defaultValue);
    }

    /** A copy of the settings, which the "config" event and config.js carry. */
    public HashMap<String, Object> getConfigParams() {
        return getJsonValues();
    }

    public HashMap<String, Object> getStore() {
        return (HashMap<String, Object>) getValue("store");
    }

    public void setStore(HashMap<String, Object> store) {
        setValue("store", store);
    }

    public HashMap<String, Object> getCustomer() {
        return (HashMap<String, Object>) getValue("customer");
    }

    public void setCustomer(HashMap<String, Object> customer) {
        setValue("customer", customer);
    }

    public String getCurrentListId() {
        return (String) getValue("currentListID");
    }

    public void setCurrentListId(String listId) {
        setValue("currentListID", listId);
    }

    /** Never null: an empty map when no physical store was used yet. */
    public HashMap<String, Object> getLastUsedPhysicalStore() {
        return (HashMap<String, Object>) getValue("lastUsedPhysicalStore", new HashMap<String, Object>());
    }

    public void setLastUsedPhysicalStore(HashMap<String, Object> store) {
        setValue("lastUsedPhysicalStore", store);
    }

    public String getCampaignCode() {
        return (String) getValue("campaignCode");
    }

    public void setCampaignCode(String campaignCode) {
        setValue("campaignCode", campaignCode);
    }

    public Object getInformationMessages() {
        return getValue("informationMessages");
    }
}
