/*
 * Lazily created singleton that, on first access, wires app navigation into the Rollo routing and
 * Mostar notification systems. It installs a generic route handler on PackageManager that resolves
 * a URL against Rollo's route table, then either pushes it or presents it through the auth
 * navigator. It also listens for notifications.open to present the notification screen on the main
 * thread, and it maps the payment-done and payment-fail checkout routes. The checkout handlers act
 * only when the t parameter matches the transaction stored under checkout. They then notify a
 * checkout.completion target, or fall back to navigating to a result page.
 */
package com.dratelix.ikea.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.com.dratelix.ikea.navigation.AuthNavigator;
import com.dratelix.ikea.com.dratelix.ikea.navigation.NotificationNavigator;
import com.dratelix.ikea.data.AuthManager;
import com.dratelix.ikea.data.PackageManager;
import com.dratelix.mostar.MRNotification;
import com.dratelix.mostar.MRStorage;
import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.RolloRouteManager;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationController;

import java.util.HashMap;
import java.util.List;

public class RouteManager {
    static protected RouteManager INSTANCE;

    /**
     * Creates and initializes the instance on the first call, so each handler is registered once.
     */
    static public RouteManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RouteManager();
            INSTANCE.initialize();
        }

        return INSTANCE;
    }

    protected void initialize() {
        PackageManager.getInstance().operationRouteMapBlock = new RolloRouteManager.RouteCallback() {
            @Override
            public void OnRoute(String url, String query, List<String> paths, String host, String scheme, Object URLOpener) {
                if (paths == null)
                    return;

                // Re-attaches the query so route matching sees it. For example, url /a with query
                // x=1 gives /a?x=1, or /a/?x=1 when the host contains /?.
                if (query != null) {
                    if (host != null && host.indexOf("/?") > -1) {
                        url += "/?" + query;
                    } else {
                        url += "?" + query;
                    }
                }

                RolloManager.RouteInfo routeInfo = RolloManager.getInstance().resolveRouteMatching(url);
                if (routeInfo != null) {
                    int showType = routeInfo.route.viewMode;

                    RolloNavigationController navigationController = null;
                    // The opener may be an operation controller, whose navigation controller is
                    // used, or a navigation controller itself; any other opener leaves it null.
                    if (URLOpener instanceof RolloOperationController) {
                        navigationController = ((RolloOperationController) URLOpener).navigationController();
                    } else if (URLOpener instanceof RolloNavigationController) {
                        navigationController = ((RolloNavigationController) URLOpener);
                    }

                    // view mode 0 pushes the route, view mode 2 presents it modally in the auth navigator
                    if (showType == 0) {
                        navigationController.navigateUrl(url, null);
                    } else if (showType == 2) {
                        // Skips presenting when this controller is already presenting the auth
                        // navigator, so it is never presented twice.
                        if (navigationController.presentedViewController() == null || !(navigationController.presentedViewController() instanceof AuthNavigator)) {
                            // Clears whatever the auth navigator held before loading the new URL
                            // into it.
                            AuthManager.getInstance().authNavigator().removeAllOperations();

                            final RolloNavigationController fAppRoot = navigationController;
                            // Presentation happens in the handler passed to navigateUrl rather
                            // than right away.
                            AuthManager.getInstance().authNavigator().navigateUrl(url, null, false, new RolloNavigationController.RolloHandler() {
                                @Override
                                public void handle() {
                                    fAppRoot.presentViewController(AuthManager.getInstance().authNavigator(), true, null);
                                }
                            });
                        }
                    }
                }
            }
        };

        MRNotification.getInstance().listenNotification("notifications.open", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> info) {
                // Posting to the main looper keeps the menu and presentation work on the UI
                // thread, whichever thread delivers the notification.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the slide menu without animation before presenting the
                        // notification navigator over the main navigation controller.
                        RootActivity.getInstance().slideMenu().close(false);
                        RootActivity.getInstance().mainNavigationController().presentViewController(NotificationNavigator.sharedInstance(), true, null);
                    }
                });
            }
        });

        RolloRouteManager.getInstance().mapRoute("/checkout/payment-done(?source=:source&t=:t)", new RolloRouteManager.RouteCallback() {
            @Override
            public void OnRoute(String url, String query, List<String> paths, String host, String scheme, Object URLOpener) {
                // Ignored unless the t query value matches the stored checkout transaction.
                if (!checkTransactionId(url, query))
                    return;

                HashMap<String, Object> info = new HashMap<>();
                // Status 1 marks a completed payment; the fail route sends 0.
                info.put("status", 1);

                // When notifyTarget returns false, the app falls back to navigating to the result
                // page on the outermost navigation controller.
                if (!MRNotification.getInstance().notifyTarget("checkout.completion", info, null)) {
                    RolloNavigationController nc = getVisibleRolloNavigationController(URLOpener);

                    if (nc != null) {
                        nc.navigateUrl("/checkout/result", Lang.value("{@ title.checkout.result @}"));
                    }
                }
            }
        });

        RolloRouteManager.getInstance().mapRoute("/checkout/payment-fail(?source=:source&t=:t)", new RolloRouteManager.RouteCallback() {
            @Override
            public void OnRoute(String url, String query, List<String> paths, String host, String scheme, Object URLOpener) {
                if (!checkTransactionId(url, query))
                    return;

                HashMap<String, Object> info = new HashMap<>();
                info.put("status", 0);

                if (!MRNotification.getInstance().notifyTarget("checkout.completion", info, null)) {
                    RolloNavigationController nc = getVisibleRolloNavigationController(URLOpener);

                    if (nc != null) {
                        nc.navigateUrl("/checkout/fail", Lang.value("{@ title.checkout.result @}"));
                    }
                }
            }
        });
    }

    private boolean checkTransactionId(String url, String query) {
        // Prefixes a scheme so Uri can parse the query; for example, url /checkout/payment-done
        // with query source=app&t=123 yields t equal to 123. A null query becomes the literal text
        // null, so t comes back null.
        Uri uri = Uri.parse("ikea://" + url + "?" + query);
        String ts = uri.getQueryParameter("t");

        try {
            // Reads the checkout map from an MRStorage built with 4; with no stored map the check
            // fails.
            MRStorage sm = new MRStorage(4);
            HashMap<String, String> info = (HashMap<String, String>) sm.get("checkout");

            if (info == null) return false;

            // A missing t makes ts null, and the resulting NullPointerException is caught below,
            // so the answer is false.
            return ts.equals(info.get("t"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resolves the opener to a navigation controller, either the opener itself or the root
     * activity's main controller. It then climbs the presentingViewController chain while each
     * step is a RolloNavigationController and returns the outermost one, or null.
     */
    private RolloNavigationController getVisibleRolloNavigationController(Object URLOpener) {
        RolloNavigationController nc = null;

        if (URLOpener instanceof RolloNavigationController) {
            nc = (RolloNavigationController) URLOpener;
        } else if (URLOpener instanceof RootActivity) {
            nc = (RolloNavigationController) ((RootActivity) URLOpener).mainNavigationController();
        }

        if (nc != null) {
            while (nc.presentingViewController() != null && nc.presentingViewController() instanceof RolloNavigationController) {
                nc = (RolloNavigationController) nc.presentingViewController();
            }
        }

        return nc;
    }
}
