/*
 * Key-value store for the SDK's app version, package details, access token and notification
 * registration settings. It is built on DataProvider under the config key "RolloData",
 * unencrypted, and starts from an empty map. One shared instance is created on the first
 * getInstance call and reused after that. The notification manager also keeps its inbox here,
 * under "inbox".
 */
package com.dratelix.rollo.api;

import com.dratelix.rollo.providers.DataProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RolloDataProvider extends DataProvider {

    private static RolloDataProvider INSTANCE;

    /**
     * Names under which values are stored; the notification keys are compared by
     * isNotificationSettingsChanged and cleared by resetNotificationSettings.
     */
    public static final String AppVersion = "RolloAppVersion";
    public static final String PackageVersion = "RolloPackageVersion";
    public static final String PackageIsBundle = "RolloPackageIsBundle";
    public static final String AccessToken = "RolloAccessToken";
    public static final String NotificationDeviceToken = "RolloNotificationDeviceToken";
    public static final String NotificationUserId = "RolloNotificationUserId";
    public static final String NotificationGeneral = "RolloNotificationGeneral";
    public static final String NotificationPersonal = "RolloNotificationPersonal";

    public static RolloDataProvider getInstance(){
        if(INSTANCE==null){
            INSTANCE =new RolloDataProvider();
        }
        return INSTANCE;
    }

    @Override
    protected String configKey() {
        return "RolloData";
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }

    @Override
    protected boolean autoSave() {
        return true;
    }

    @Override
    protected HashMap<String, Object> defaultData() {
        return new HashMap<>();
    }


    /**
     * Returns true as soon as any of the five registration values differs from the stored one.
     * registerParameters must hold non-null values for "userId", "deviceToken",
     * "enablePersonelNotification", "enableGeneralNotification" and "appVersion", because equals
     * is called on each of them.
     */
    public boolean isNotificationSettingsChanged(HashMap<String, Object> registerParameters){

      if(!registerParameters.get("userId").equals(this.getValue(NotificationUserId)) ||
              !registerParameters.get("deviceToken").equals(this.getValue(NotificationDeviceToken)) ||
              !registerParameters.get("enablePersonelNotification").equals(this.getValue(NotificationPersonal)) ||
              !registerParameters.get("enableGeneralNotification").equals(this.getValue(NotificationGeneral)) ||
              !registerParameters.get("appVersion").equals(this.getValue(AppVersion))
              ){
          return true;
      }

      return false;
    }

    /**
     * Clears the access token and the four notification values but leaves AppVersion and the
     * package entries in place.
     */
    public void resetNotificationSettings(){
        Set<String> keys = new HashSet<>();
        keys.add(AccessToken);
        keys.add(NotificationDeviceToken);
        keys.add(NotificationGeneral);
        keys.add(NotificationPersonal);
        keys.add(NotificationUserId);

        this.deleteKeys(keys);
    }



}
