package api.client;

import j8.BasePreferences;

import java.util.HashMap;

public class PreferenceStore extends BasePreferences {

    private static PreferenceStore _ins;

    public static PreferenceStore getInstance() {

        if (_ins == null) {
            _ins = new PreferenceStore();
        }

        return _ins;
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected String getPreferenceName() {
        return "RolloData";
    }

    @Override
    protected HashMap<String, Object> createDefaults() {
        return new HashMap<>();
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }


    public boolean preferencesChanged(HashMap<String, Object> data) {
        return !data.get("userId").equals(getValue("RolloNotificationUserId")) ||
                !data.get("deviceToken").equals(getValue("RolloNotificationDeviceToken")) ||
                !data.get("enablePersonelNotification").equals(getValue("RolloNotificationPersonal")) ||
                !data.get("enableGeneralNotification").equals(getValue("RolloNotificationGeneral")) ||
                !data.get("appVersion").equals(getValue("RolloAppVersion"));
    }
}
