/*
 * Keeps the signed-in session. The access token is persisted through the DataProvider base, while
 * user data lives in SessionSettings, and isLoggedIn needs both. The private constructor runs
 * once, from getInstance, and subscribes to two EventBus topics. 'auth.changed' pushes user
 * details to Crashlytics and re-saves notification preferences, and 'auth.init' opens a route in
 * the lazily built root screen inside the overlay. setUserData drives the flow by publishing
 * 'auth.changed' and then 'config' with the refreshed SessionSettings parameters, which
 * WebResourceHost's 'config' listener applies.
 */
package app.api2;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.Navigator;
import com.dratelix.rollo.ui.RouteState;
import com.dratelix.uikit.ViewController;

import java.util.HashMap;

import api.client.ApiClient;
import app.datepicker.EventBus;
import app.page.UserScreen;
import app.router.RolloPackage;
import com.dratelix.serialization.json.JSON;
import com.dratelix.rollo.providers.DataProvider;

public class AuthSession extends DataProvider {

    /**
     * Built alongside rootView in getRootView; a new one is created each time the screen is
     * rebuilt after resetRootView.
     */
    private RouteState presenter;
    private UserScreen rootView;
    private static AuthSession instance;

    /**
     * Lazily creates the single instance, so the constructor's listeners exist only once
     * getInstance has been called at least once.
     */
    public static AuthSession getInstance() {
        if (AuthSession.instance == null) {
            AuthSession.instance = new AuthSession();
        }

        return AuthSession.instance;
    }

    private AuthSession() {
        EventBus.getInstance().addBlockListener("auth.changed", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> event) {
                // Skips both the crash keys and the preference save; setUserData publishes its
                // argument here, and that argument is null on logout.
                if (event == null) {
                    return;
                }

                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                if (event.containsKey("Email")) {
                    crashlytics.setCustomKey("UserEmail", event.get("Email").toString());
                }

                // The full name is recorded only when both parts exist, e.g. FirstName 'A' and
                // LastName 'B' give 'A B'.
                if (event.containsKey("FirstName") && event.containsKey("LastName")) {
                    crashlytics.setCustomKey("UserFullName", String.format("%s %s", event.get("FirstName").toString(), event.get("LastName").toString()));
                }

                // A missing email is saved as an empty string rather than null.
                String email = "";
                if (event.containsKey("Email")) {
                    email = event.get("Email").toString();
                }

                // The current notification switches and device token are re-sent together with the
                // email; the last argument is passed as null.
                Boolean generalEnabled = ApiClient.getInstance().isGeneralNotificationEnabled();
                Boolean personalEnabled = ApiClient.getInstance().isPersonalNotificationEnabled();
                String deviceToken = ApiClient.getInstance().getNotificationDeviceToken();

                ApiClient.getInstance().saveUserPreferences(email, deviceToken, personalEnabled, generalEnabled, null);
            }
        });

        EventBus.getInstance().addBlockListener("auth.init", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> config) {

                // 'u' is the route to open and 't' a token handed to navigation; without a route
                // the event is ignored.
                final String route = (String)config.get("u");
                final String token = (String)config.get("t");

                if (route == null) {
                    return;
                }

                // When the overlay already presents a controller, it is dismissed first and the
                // page is shown from the dismiss callback, so the root screen is presented only
                // after the previous one has gone.
                if (RootActivity.getTopInstance().getOverlayController().presentingViewController() != null) {
                    RootActivity.getTopInstance().getOverlayController().presentingViewController().dismissViewControllerAnimated(true, new ViewController.DismissCallback() {
                        @Override
                        public void onDismissed() {
                            showPage(route, token);
                        }
                    });
                }
                else {
                    showPage(route, token);
                }
            }

            // Clears the root screen's navigation stack, then navigates to the route with the
            // token, and only on completion presents the root screen in the overlay, animated;
            // each step waits for the previous step's callback.
            private void showPage(final String route, String token) {
                getRootView().resetStack(new Runnable() {
                    @Override
                    public void run() {
                        getRootView().navigateWithOptions(route, token, false, new Navigator.CompletionHandler() {
                            @Override
                            public void onComplete() {
                                RootActivity.getTopInstance().getOverlayController().presentViewController(getRootView(), true, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * With defaultData, autoSave and isEncrypted this configures the DataProvider base: values are
     * kept under 'Auth', start empty, and are flagged for automatic saving and encryption.
     */
    @Override
    protected String configKey() {
        return "Auth";
    }

    @Override
    protected HashMap<String, Object> defaultData() {
        return new HashMap<String, Object>();
    }

    @Override
    protected boolean autoSave() {
        return true;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    /**
     * Builds the root screen on first use. A white RelativeLayout hosts a UserScreen whose
     * RouteState comes from the 'app.main' package parameters, and later calls return the same
     * screen until resetRootView.
     */
    public UserScreen getRootView() {
        if (this.rootView == null) {
            RelativeLayout viewRef = new RelativeLayout(RootActivity.getTopInstance());
            viewRef.setBackgroundColor(Color.WHITE);

            this.presenter = new RouteState.RouteStateFactory().fromParams((HashMap) RolloPackage.getInstance().getPackages().get("app.main"));
            this.rootView = new UserScreen.UserScreenFactory(viewRef).buildRoot(this.presenter);
        }

        return this.rootView;
    }

    /**
     * Only drops the cached screen; the next getRootView builds a new screen and RouteState, and a
     * screen that is already presented is not dismissed here.
     */
    public void resetRootView () {
        if (this.rootView != null) {
            this.rootView = null;
        }
    }

    public String getAccessToken() {
        return (String) this.getValue("AccessToken");
    }

    /**
     * True only when both a stored access token and SessionSettings customer data exist; either
     * one alone counts as logged out.
     */
    public Boolean isLoggedIn() {
        return this.getAccessToken() != null && this.getUserData() != null;
    }

    public HashMap<String, Object> getUserData() {
        return SessionSettings.getInstance().getCustomer();
    }

    public void setAccessToken(String token) {
        this.setValue("AccessToken", token);
    }

    /**
     * The 'config' event is sent after the customer and current list are updated, so its
     * parameters reflect them; a null data clears the customer and the current list.
     */
    public void setUserData(HashMap<String, Object> data) {
        EventBus.getInstance().notifyEvent("auth.changed", data, null);

        SessionSettings.getInstance().setCustomer(data);

        if (data == null) {
            // when the user logs out, clear the current list
            SessionSettings.getInstance().setCurrentListId(null);
        }

        EventBus.getInstance().notifyEvent("config", SessionSettings.getInstance().getConfigParams(), null);
    }

    /**
     * Invalid JSON or a non-object result is logged and treated as null, which clears the user as
     * a logout would.
     */
    public void setUserDataFromJson(String jsonData) {
        HashMap<String, Object> data = null;

        try {
            data = (HashMap<String, Object>) JSON.parse(jsonData);
        }
        catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        this.setUserData(data);
    }
}
