/*
 * Wires the app's navigation hooks once, when the lazily created singleton is first requested. It
 * installs a catch-all route callback on the shared WebResourceHost. That callback rebuilds the
 * path with its query, resolves it through RolloPackage, and either pushes it on the caller's
 * navigator or shows it inside the UserScreen root view. It also registers a main-thread handler
 * for the notifications.open event and adds three checkout routes. The payment-done and
 * payment-fail routes act only when the link's t parameter equals the token stored under checkout;
 * they publish checkout.completion and navigate to a result page themselves when notifyEvent
 * returns false.
 */
package app.common;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.Navigator;
import com.dratelix.uikit.ViewController;

import app.api2.AuthSession;
import app.api2.WebResourceHost;
import app.datepicker.DataStore;
import app.datepicker.EventBus;
import app.page.NotificationsController;
import app.page.UserScreen;
import app.router.RolloPackage;
import app.router.RouteTable;

import java.util.HashMap;
import java.util.List;

public class AppRouteRegistry {
    /**
     * Set once by getInstance, so routes are registered only on that first call.
     */
    protected static AppRouteRegistry instance;

    /**
     * Rebuilds a URI with a placeholder scheme so Uri can read the t query parameter, then
     * compares it with the t entry of the HashMap stored under checkout in DataStore(4). Returns
     * false when nothing is stored or when any step throws; a missing t makes equals run on null,
     * which the catch turns into false.
     */
    private boolean matchesCheckoutToken(String path, String query) {
        Uri uri = Uri.parse("ikea://" + path + "?" + query);
        String tokenParam = uri.getQueryParameter("t");
        try {
            DataStore dataStore = new DataStore(4);
            Object storedToken = dataStore.get("checkout");
            if (storedToken != null) {
                String expectedToken = (String) ((HashMap) storedToken).get("t");
                return tokenParam.equals(expectedToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Creates the instance and registers routes on the first call; later calls return the same
     * object without registering again.
     */
    public static AppRouteRegistry getInstance() {
        if( instance == null ) {
            instance = new AppRouteRegistry();
            instance.registerRoutes();
        }
        return instance;
    }

    protected void registerRoutes() {
        // Assigning this field replaces any callback set earlier on the shared host.
        WebResourceHost.getSharedInstance().routeCallback = new RouteTable.RouteListener() {
            @Override
            public void onNavigate(String path, String query, List<String> params, String rule, String source, Object context, HashMap<String, Object> args) {
                // Nothing happens when params is null.
                if (params != null) {
                    if( query != null ) {

                        // Example: rule /a/? with path /a and query x=1 gives /a/?x=1, otherwise
                        // /a?x=1, so the rebuilt path keeps the shape of the rule that matched.
                        if( rule != null && rule.indexOf("/?") > -1 ) {
                            path += "/?" + query;
                        } else {
                            path += "?" + query;
                        }
                    }
                    // A path RolloPackage cannot resolve is ignored without any fallback.
                    RolloPackage.ResolvedRoute entry = RolloPackage.getInstance().resolveRoute(path);
                    if( entry != null ) {
                        // viewMode picks the presentation: 0 pushes on the navigator, 2 shows the
                        // page in the UserScreen root view, and any other value does nothing.
                        int redirectType = entry.entry.viewMode;
                        Navigator pusher = null;
                        // The raw context is checked first, then its unwrapped form; for a
                        // RouterArgument context the second check replaces the first result.
                        if (context instanceof HybridPageController) {
                            pusher = ((HybridPageController) context).navigationController();
                        } else if (context instanceof Navigator) {
                            pusher = (Navigator) context;
                        }
                        if (DeepLinkHandler.unwrapContext(context) instanceof HybridPageController) {
                            pusher = ((HybridPageController) DeepLinkHandler.unwrapContext(context)).navigationController();
                        } else if (DeepLinkHandler.unwrapContext(context) instanceof Navigator) {
                            pusher = (Navigator) DeepLinkHandler.unwrapContext(context);
                        }
                        if( redirectType == 0 ) {
                            if (pusher != null) {
                                // The title is only present when the context is a RouterArgument,
                                // otherwise null is passed.
                                pusher.navigate(path, DeepLinkHandler.extractTitle(context));
                            }
                        } else if( redirectType == 2 ) {
                            // Nothing happens without a navigator, as for type 0, or when a
                            // UserScreen is already presented, so it is never stacked twice.
                            if( pusher != null && (pusher.presentedViewController() == null || !(pusher.presentedViewController() instanceof UserScreen)) ) {
                                UserScreen rootView = AuthSession.getInstance().getRootView();
                                ViewController topVc = RootActivity.getTopInstance().getOverlayController();
                                // If the overlay controller is itself presented, it is dismissed;
                                // otherwise whatever the navigator presents is dismissed. Both
                                // branches then reset the root view, navigate it to the path, and
                                // present it from the captured navigator only after that
                                // navigation completes.
                                if( topVc.presentingViewController() != null ) {
                                    final String _path = path;
                                    final Navigator _pusher = pusher;
                                    topVc.dismissViewControllerAnimated(true, new ViewController.DismissCallback() {
                                        @Override
                                        public void onDismissed() {
                                            rootView.reset();
                                            rootView.navigateWithOptions(_path, null, false, new Navigator.CompletionHandler() {
                                                @Override
                                                public void onComplete() {
                                                    _pusher.presentViewController(AuthSession.getInstance().getRootView(), true, null);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    final String _path = path;
                                    final Navigator _pusher = pusher;
                                    pusher.dismissViewControllerAnimated(true, new ViewController.DismissCallback() {
                                        @Override
                                        public void onDismissed() {
                                            rootView.reset();
                                            rootView.navigateWithOptions(_path, null, false, new Navigator.CompletionHandler() {
                                                @Override
                                                public void onComplete() {
                                                    _pusher.presentViewController(AuthSession.getInstance().getRootView(), true, null);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        };
        // Posting to the main looper keeps both UI calls on the main thread whatever thread fires
        // the event.
        EventBus.getInstance().addBlockListener("notifications.open", new EventBus.BlockListener() {
            @Override
            public void onBlock(final HashMap<String, Object> args) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slide menu is closed before the notifications controller is
                        // presented over the main controller.
                        RootActivity.getTopInstance().getSlideMenu().close(true);
                        RootActivity.getTopInstance().getMainController().presentViewController(NotificationsController.getNotificationsController(), true, null);

                    }
                });
            }
        });
        RouteTable.getInstance().addRoute("/checkout/payment-done(?source=:source&t=:t)", new RouteTable.RouteListener() {
            @Override
            public void onNavigate(String path, String query, List<String> params, String rule, String source, Object context, HashMap<String, Object> args) {
                // Eğer token eşleşmiyorsa bu işlem yapılmıyor
                if (!matchesCheckoutToken(path, query)) {
                    return;
                }

                // Token eşleşiyorsa notify et
                HashMap<String, Object> eventArgs = new HashMap<>();
                // Listeners of checkout.completion tell the two outcomes apart by this value: 1
                // here, 0 in the failure route.
                eventArgs.put("status", 1);
                // When notifyEvent returns false, the route falls back to navigating from the
                // outermost navigator found for the context.
                if (!EventBus.getInstance().notifyEvent("checkout.completion", eventArgs, null)) {
                    Navigator pusher = findTopController(DeepLinkHandler.unwrapContext(context));
                    if (pusher != null) {
                        pusher.navigate("/checkout/result", LocalizedStrings.localize("{@ title.checkout.result @}"));
                    }
                }
            }
        });
        RouteTable.getInstance().addRoute("/checkout/payment-fail(?source=:source&t=:t)", new RouteTable.RouteListener() {
            @Override
            public void onNavigate(String path, String query, List<String> params, String rule, String source, Object context, HashMap<String, Object> args) {
                // Eğer token eşleşmiyorsa bu işlem yapılmıyor
                if (!matchesCheckoutToken(path, query)) {
                    return;
                }

                // Token eşleşiyorsa notify et
                HashMap<String, Object> eventArgs = new HashMap<>();
                // Same token check and event as the payment-done route, with status 0 and the fail
                // page as fallback.
                eventArgs.put("status", 0);
                if (!EventBus.getInstance().notifyEvent("checkout.completion", eventArgs, null)) {
                    Navigator pusher = findTopController(DeepLinkHandler.unwrapContext(context));
                    if (pusher != null) {
                        pusher.navigate("/checkout/fail", LocalizedStrings.localize("{@ title.checkout.result @}"));
                    }
                }
            }
        });
        RouteTable.getInstance().addRoute("/checkout/payment-check(?:query)", new RouteTable.RouteListener() {
            @Override
            public void onNavigate(String path, String query, List<String> params, String rule, String source, Object context, HashMap<String, Object> args) {
                // Example: query source=abc&x=1 publishes checkout.abc.check with both pairs;
                // without source the default is inserted first, so it also appears in the fallback
                // result query.
                Uri uri = Uri.parse("ikea://" + path + "?" + query);
                HashMap<String, String> queryArgs = AppUtils.parseQuery(uri);
                if (!queryArgs.containsKey("source")) {
                    queryArgs.put("source", "gpay");
                }
                String eventName = String.format("checkout.%s.check", queryArgs.get("source"));

                // Copied into an Object-valued map for notifyEvent, while queryArgs keeps the
                // string pairs used to build the fallback query.
                HashMap<String, Object> withCallbackArgs = new HashMap<>(queryArgs);
                if (!EventBus.getInstance().notifyEvent(eventName, withCallbackArgs, null)) {
                    Navigator pusher = findTopController(DeepLinkHandler.unwrapContext(context));
                    if (pusher != null) {
                        // The result page receives every original query pair plus any added
                        // default source.
                        String resultPath = String.format("/checkout/result?%s", AppUtils.buildQuery(queryArgs));
                        pusher.navigate(resultPath, LocalizedStrings.localize("{@ title.checkout.result @}"));
                    }
                }
            }
        });
    }

    /**
     * Accepts a navigator, or a RootActivity whose main controller is used, then climbs
     * presentingViewController links while they are navigators and returns the last one reached;
     * any other context yields null.
     */
    private Navigator findTopController(Object context) {
        Navigator pusher = null;
        if (context instanceof Navigator) {
            pusher = (Navigator) context;
        } else { // Check if the context is an instance or subclass of RootActivity
            if (context instanceof RootActivity) {
                pusher = ((RootActivity) context).getMainController();
            }
        }
        // Walk up through the controllers that presented this one
        if (pusher != null) {
            while (true) {
                if (pusher.presentingViewController() != null && pusher.presentingViewController() instanceof Navigator) {
                    pusher = (Navigator) pusher.presentingViewController();
                } else {
                    break;
                }
            }
        }
        return pusher;
    }
}
