/*
 * Process-wide key-value store for client state such as the token, versions and notification
 * settings. It is built on DataProvider under the RolloData key, with saving on every change and
 * no encryption. getInstance creates the instance lazily on first use.
 */
package api.client;

import com.dratelix.rollo.providers.DataProvider;

import java.util.HashMap;

public class PreferenceStore extends DataProvider {

    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {

        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }

    @Override
    protected boolean autoSave() {
        return true;
    }

    @Override
    protected String configKey() {
        return "RolloData";
    }

    @Override
    protected HashMap<String, Object> defaultData() {
        return new HashMap<>();
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }


    /**
     * Returns true as soon as any of the five request values differs, by equals, from its stored
     * value. saveUserPreferences uses this result to skip a request that would change nothing.
     */
    public boolean preferencesChanged(HashMap<String, Object> data) {
        return !data.get("userId").equals(getValue("RolloNotificationUserId")) ||
                !data.get("deviceToken").equals(getValue("RolloNotificationDeviceToken")) ||
                !data.get("enablePersonelNotification").equals(getValue("RolloNotificationPersonal")) ||
                !data.get("enableGeneralNotification").equals(getValue("RolloNotificationGeneral")) ||
                !data.get("appVersion").equals(getValue("RolloAppVersion"));
    }
}
