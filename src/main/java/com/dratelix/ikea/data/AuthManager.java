/*
 * Persistent, encrypted store under config key "Auth" that holds the access token and links
 * sign-in events to the app. The private constructor subscribes to "auth.changed" and to
 * "auth.init". The first tags crash reports with the user and saves notification preferences; the
 * second resets, navigates and presents a lazily built auth navigator. updateCustomerInfo turns a
 * customer JSON string into the stored customer and broadcasts the change. isAuthenticated needs
 * both a stored token and a stored customer.
 */
package com.dratelix.ikea.data;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.com.dratelix.ikea.navigation.AuthNavigator;
import com.dratelix.mostar.MRNotification;
import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.api.RolloApi;
import com.dratelix.rollo.providers.DataProvider;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationContext;
import com.dratelix.serialization.json.JSON;

import java.util.HashMap;

public class AuthManager extends DataProvider {
    private RolloOperationContext _authContext;

    @Override
    protected boolean autoSave() {
        return true;
    }

    @Override
    protected HashMap<String, Object> defaultData() {
        return new HashMap<>();
    }

    @Override
    protected String configKey() {
        return "Auth";
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    /**
     * Created lazily on the first getInstance call, which is also when both listeners are
     * registered.
     */
    private static AuthManager INSTANCE;

    private AuthManager() {
        super();
        MRNotification.getInstance().listenNotification("auth.changed", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> arguments) {
                // A null payload, which updateCustomerInfo sends on sign-out or unparsable JSON,
                // skips both the crash-report tagging and the preference save.
                if (arguments == null)
                    return;
                if (arguments.containsKey("Email")) {
                    Crashlytics.setUserEmail(arguments.get("Email").toString());
                }
                if (arguments.containsKey("FirstName") && arguments.containsKey("LastName")) {
                    // Both names must be present; FirstName "A" and LastName "B" give "A B".
                    Crashlytics.setUserName(String.format("%s %s", arguments.get("FirstName").toString(), arguments.get("LastName").toString()));
                }

                // Without an Email key the preference is saved for an empty email; the token and
                // both notification flags come from RolloApi's current state.
                String email = arguments.containsKey("Email") ? arguments.get("Email").toString() : "";
                Boolean generalEnabled = RolloApi.getInstance().isGeneralNotificationAllowed();
                Boolean personalEnabled = RolloApi.getInstance().isPersonalNotificationAllowed();
                String token = RolloApi.getInstance().notificationToken();

                RolloApi.getInstance().saveUserPreference(email, token, personalEnabled, generalEnabled, null);

            }
        });

        MRNotification.getInstance().listenNotification("auth.init", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> arguments) {
                // The payload must be non-null; "u" is the page URL and "t" its title, and nothing
                // happens when "u" is missing.
                final String url = (String) arguments.get("u");
                final String title = (String) arguments.get("t");
                if (url != null) {
                    // The nested callbacks fix the order: clear the old stack, load the URL, and
                    // present the navigator only from navigateUrl's completion handler.
                    authNavigator().removeAllOperations(new Runnable() {
                        @Override
                        public void run() {
                            authNavigator().navigateUrl(url, title, false, new RolloNavigationController.RolloHandler() {
                                @Override
                                public void handle() {
                                    RootActivity.getInstance().presentationView().presentViewController(authNavigator(), true,  null);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * A parse failure or a non-map result is caught and leaves userMap null, so input like "not
     * json" is treated like a sign-out. Listeners get null, the stored customer becomes null, the
     * current list id is cleared and "listID.changed" carries an empty id. The "config" broadcast
     * follows in every case.
     */
    public void updateCustomerInfo(String securedCustomer) {
        HashMap<String, Object> userMap = null;
        try {
            userMap = (HashMap<String, Object>) JSON.parse(securedCustomer);
        } catch (Exception e) { e.printStackTrace(); }

        MRNotification.getInstance().notifyTarget("auth.changed", userMap, null);
        SettingsProvider.getInstance().customer(userMap);
        // Signed out: clear the current list
        if (userMap == null) {
            SettingsProvider.getInstance().currentListId(null);
            HashMap<String, Object> listIdUpdateMap = new HashMap<>();
            listIdUpdateMap.put("id", "");
            MRNotification.getInstance().notifyTarget("listID.changed", listIdUpdateMap, null);
        }
        MRNotification.getInstance().notifyTarget("config", SettingsProvider.getInstance().getJsonValues(), null);
    }

    private AuthNavigator _authNavigator;

    /**
     * Built once, on the first call, with a white layout and the "app.main" manifest, then reused;
     * its context is kept in _authContext.
     */
    public AuthNavigator authNavigator() {
        if (this._authNavigator == null) {
            RelativeLayout layout = new RelativeLayout(RootActivity.getInstance());
            layout.setBackgroundColor(Color.WHITE);
            _authContext = new RolloOperationContext.Builder().buildWithManifest((HashMap<String, Object>) RolloManager.getInstance().operations().get("app.main"));
            this._authNavigator = new AuthNavigator.Builder(layout).buildWithContext(_authContext);
        }
        return this._authNavigator;
    }

    public void storeAccessToken(String token) {
        setValue("AccessToken", token);
    }

    public String getAccessToken() {
        return (String)getValue("AccessToken");
    }

    public HashMap<String, Object> securedCustomer() {
        return SettingsProvider.getInstance().customer();
    }

    /**
     * True only when this store holds a token and SettingsProvider holds a customer; the two are
     * written separately, so a token alone does not count.
     */
    public Boolean isAuthenticated() {
        return getAccessToken() != null && securedCustomer() != null;
    }

    public static AuthManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuthManager();
        }
        return INSTANCE;
    }
}
