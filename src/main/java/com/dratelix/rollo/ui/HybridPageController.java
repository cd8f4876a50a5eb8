/*
 * Hosts a web page inside a native view controller and lets that page drive native navigation, bar
 * buttons, pull-to-refresh, a map, an image picker, app and URL launching, and the system settings
 * screen. The constructor builds a WebViewBridge whose URL-loading and ready callbacks route back
 * into this controller. viewDidLoad creates the web view, attaches it, registers the command
 * handlers, copies route context into the bridge and calls prepareAndLoad, which builds _htmlPath
 * from the route params and loads it. Web code reaches native code by invoking registered command
 * names, and native events (lifecycle, bar taps, pulls, back presses, dispose) go back to the page
 * through glue.trigger. dispose and destroy both lead to viewWillDispose, which clears the shared
 * Rx subscriptions.
 */
package com.dratelix.rollo.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.SoundEffectConstants;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.schedulers.Schedulers;
import barbutton.ButtonConfig;
import app.datepicker.AppContext;
import app.datepicker.EventBus;
import app.datepicker.WebViewBridge;
import app.datepicker.WebViewController;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import com.dratelix.rollo.interfaces.RolloImagePickerActionCallback;
import com.dratelix.rollo.interfaces.RolloImagePickerCallback;
import com.dratelix.rollo.interfaces.RolloImagePickerDelegate;
import app.util.KeyboardUtils;
import com.dratelix.rollo.ui.events.DebouncedOnClickListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.maps.MapViewController;
import com.dratelix.mostar.frame.RectViewUtils;
import io.reactivex.Observable;
import app.router.RolloPackage;
import app.router.RouteTable;

import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Subclasses customise behaviour through the overridable hooks initGlue, createMapViewController,
 * setupRefreshControl, getIconGylph, shouldPushPage, shouldNavigateUrlWithTitle and
 * shouldOverrideUrlLoading, rather than by replacing the command handlers.
 */
public class HybridPageController extends ViewController {
    static final private String TAG = "d";
    /**
     * Created once in the constructor and used for every command registration, event trigger and
     * response; its webView is the view that is moved between the content container and the
     * refresh layout.
     */
    public WebViewBridge glue = null;
    /**
     * Stays empty until prepareAndLoad builds it from the route directory and _pageName;
     * loadHybridView loads whatever value it holds at the time.
     */
    private String _htmlPath = "";
    protected String _pageName = "";
    /**
     * Route state passed to the three-argument initWithPage; while non-null it takes precedence
     * over the navigator's current state in viewDidLoad and prepareAndLoad, and viewDidReady
     * resets it to null.
     */
    private RouteState _preloadContext = null;
    /**
     * True lets native back handling proceed; the ui.backButton command sets it to false, after
     * which shouldTriggerBackButton forwards each back press to the page instead.
     */
    private boolean shouldTriggerBackButton = true;
    /**
     * Text and icon of the single button last applied by the bar text-or-icon setters, compared
     * there so an unchanged button is not rebuilt; null means no text has been recorded.
     */
    String _currentRightBarText = null,
            _currentLeftBarText = null;
    /**
     * -1 means no icon; barButtonWithTextOrIcon only treats codes above zero as icons.
     */
    int _currentRightIconCode = -1, _currentLeftIconCode = -1;
    /**
     * Created on demand by the ui.mapView command and destroyed and reset to null by dispose.
     */
    public MapViewController mapViewController = null;
    public RolloImagePickerDelegate imagePickerDelegate;
    public RolloPackage.ResolvedRoute routeMatching;
    ArrayList<HybridPageController> __previousOperations;
    /**
     * One-shot listener; viewDidReady calls it at most once and then resets it to null.
     */
    ViewReadyListener _didReady = null;
    Navigator __parent;
    /**
     * Set only after the ready listener has fired; when true, viewDidLoad just attaches the web
     * view and skips command registration, context copying and loading.
     */
    Boolean _viewIsReady = false;
    /**
     * Start time of the most recent load, reset each time loadHybridView runs.
     */
    private Date _rolloPerf;

    /**
     * Set by dispose before its asynchronous callback runs, so a second dispose and a later
     * destroy both skip their cleanup.
     */
    Boolean isDisposed = false;

    /**
     * Non-null only while native pull-to-refresh is enabled; during that time it is the parent of
     * the web view.
     */
    protected SwipeRefreshLayout refreshControl = null;

    /**
     * Holds Rx subscriptions such as the package reload in onRestartApplication; viewWillDispose
     * clears it.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * initGlue runs during construction, before any subclass field initialisers, so an override
     * must not depend on subclass fields.
     */
    public HybridPageController() {
        super();
        glue = initGlue();
    }

    /**
     * Passes a null tint; the three-argument overload then adds the default text size of 19.
     */
    protected NavigationBarItem barButtonWithTextOrIcon(String text, int icon) {
        return barButtonWithTextOrIcon(text, icon, null);
    }

    /**
     * Answers from the RouteTable singleton; openUrl and the utils.canOpenUrl command both rely on
     * this check.
     */
    public Boolean canOpenUrl(String url) {
        return RouteTable.getInstance().canOpen(url);
    }


    /**
     * ui.mapView calls this only while no map controller exists, so an override runs once per map
     * lifetime unless dispose has reset the field.
     */
    protected MapViewController createMapViewController() {
        return new MapViewController();
    }

    /**
     * If dispose has already run, isDisposed is true even when its bridge callback is still
     * pending, so viewWillDispose is not run a second time from here.
     */
    @Override
    public void destroy() {
        if (!isDisposed)
            viewWillDispose();
        super.destroy();
    }

    /**
     * Reverses setPullToRefresh. The web view must leave the refresh layout before it is added
     * back to the content container, because an Android View can have only one parent and addView
     * throws if it already has one.
     */
    protected void destroyRefreshControl() {
        if (refreshControl != null) {
            refreshControl.setRefreshing(false);
            refreshControl.removeView((View) glue.webView);
            contentContainer().addView((View) glue.webView);
            contentContainer().removeView(refreshControl);
            refreshControl = null;
        }
    }

    /**
     * Tears down the map at once but runs viewWillDispose only when the bridge reports back from
     * the ui.dispose event, so the page is notified before native subscriptions are cleared.
     */
    public void dispose() {
        if (isDisposed)
            return;

        if (mapViewController != null) {
            mapViewController.destroy();
            mapViewController = null;
        }

        glue.trigger("ui.dispose", new WebViewBridge.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                viewWillDispose();
            }
        });
        isDisposed = true;
    }

    /**
     * Does nothing while pull-to-refresh is off; the layout stays installed, with only its spinner
     * stopped.
     */
    protected void endRefreshing() {
        if (refreshControl != null)
            refreshControl.setRefreshing(false);
    }

    public String getHtmlPath() {
        return _htmlPath;
    }

    /**
     * barButtonWithTextOrIcon applies this typeface to icon-style buttons; subclasses override it
     * to supply the icon font.
     */
    public Typeface getIconGylph() {
        return null;
    }


    /**
     * Registers every native command the page may invoke, each handler capturing this page.
     * viewDidLoad calls it once, and only while the view is not yet ready; the second argument to
     * register is passed through unchanged.
     */
    protected void handleBaseCommands() {
        final HybridPageController page = this;
        // Hands control back to the navigator's failure path instead of popping a page.
        this.glue.register("ui.returnToLastNativeView", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                page.navigationController().onNavigationFailed();
            }
        });
        // Reads "p" (page name), optional "i" (insertion index), "u" (route URL) and "t" (title).
        // If "u" is present the page routes by URL, otherwise it pushes by name. Either path can
        // be vetoed by the subclass hooks and needs a navigator, and the click sound plays only
        // when navigation happens. Example: {"p":"detail.html","i":"2"} leads to
        // pushPage("detail.html", true, null, null, 2, null).
        this.glue.register("ui.pushPage", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                String pageName = (String) command.data.get("p");
                int index = 0;
                if (command.data.get("i") != null) {
                    // Going through toString lets both a numeric object and a string such as "2"
                    // be parsed.
                    index = Integer.parseInt(command.data.get("i").toString());
                }
                // Only the key's presence is tested, so a "u" key mapped to null still takes the
                // URL branch.
                if (command.data.containsKey("u")) {
                    String uri = (String) command.data.get("u");
                    String title = (String) command.data.get("t");
                    if (page.shouldNavigateUrlWithTitle(uri, title) && page.navigationController() != null) {
                        page.navigationController().navigateToRoute(uri, title, index, true, null);
                        performFeedback();
                    }
                } else {
                    String title = (String) command.data.get("t");
                    if (page.shouldPushPage(pageName, title) && page.navigationController() != null) {
                        page.navigationController().pushPage(pageName, true, title, null, index, null);
                        performFeedback();
                    }
                }
            }
        });

        this.glue.register("ui.popPage", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                page.navigationController().popOperation();
                performFeedback();
            }
        });

        // A String "p" pops back to the page with that name; any other value is cast to Integer
        // and used as an index, so a non-integer value throws ClassCastException.
        this.glue.register("ui.popToPage", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                if (command.data.containsKey("p")) {
                    Object o = command.data.get("p");
                    if (o instanceof String)
                        page.navigationController().popToPageName((String) o);
                    else
                        page.navigationController().popToIndex((Integer) o);
                    performFeedback();
                }
            }
        });

        // The page sends a one-based position, so 1 is subtracted; for example "i":1 pops to
        // operation 0.
        this.glue.register("ui.popToPageIndex", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                if (command.data.containsKey("i")) {
                    page.navigationController().popToOperationAt(((Integer) command.data.get("i")) - 1);
                    performFeedback();
                }
            }
        });

        // A null payload clears the right items; otherwise the whole map becomes one ButtonConfig,
        // applied as a one-element list.
        this.glue.register("ui.rightBarButton", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data == null) {
                    navigationItem().setRightItems(null);
                } else {
                    ButtonConfig buttonConfig = new ButtonConfig(data);
                    setRightBarButtons(Collections.singletonList(buttonConfig));
                }
            }
        });

        this.glue.register("ui.leftBarButton", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data == null) {
                    navigationItem().setLeftItems(null);
                } else {
                    ButtonConfig buttonConfig = new ButtonConfig(data);
                    setLeftBarButtons(Collections.singletonList(buttonConfig));
                }
            }
        });
        // Expects "buttons" to be a list of maps, each of which becomes one ButtonConfig in list
        // order; if "buttons" is missing or not a List, the bar is left unchanged.
        this.glue.register("ui.rightBarButtons", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data == null) {
                    navigationItem().setRightItems(null);
                } else {
                    Object o = data.get("buttons");

                    if (o instanceof List) {
                        List<HashMap<String, Object>> buttonsData = (List<HashMap<String, Object>>) o;
                        List<ButtonConfig> buttonConfigs = new ArrayList<>(buttonsData.size());
                        for (HashMap<String, Object> buttonData : buttonsData) {
                            ButtonConfig buttonConfig = new ButtonConfig(buttonData);
                            buttonConfigs.add(buttonConfig);
                        }
                        setRightBarButtons(buttonConfigs);
                    }

                }
            }
        });

        this.glue.register("ui.leftBarButtons", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data == null) {
                    navigationItem().setLeftItems(null);
                } else {
                    Object o = data.get("buttons");
                    if (o instanceof List) {
                        List<HashMap<String, Object>> buttonsData = (List<HashMap<String, Object>>) o;
                        List<ButtonConfig> buttonConfigs = new ArrayList<>(buttonsData.size());
                        for (HashMap<String, Object> buttonData : buttonsData) {
                            ButtonConfig buttonConfig = new ButtonConfig(buttonData);
                            buttonConfigs.add(buttonConfig);
                        }
                        setLeftBarButtons(buttonConfigs);

                    }

                }
            }
        });
        // Responds with status 1 and the file list, or status 0 and null when the picker returns
        // null or no delegate is set. The click sound plays straight after the request, not when
        // the result arrives.
        this.glue.register("ui.assetPicker", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand command) {
                if (imagePickerDelegate != null) {
                    // Both limits are parsed from their string form; a missing "min" or "max"
                    // makes toString throw NullPointerException.
                    int minItems = Integer.parseInt(command.data.get("min").toString());
                    int maxItems = Integer.parseInt(command.data.get("max").toString());
                    imagePickerDelegate.imagePickerShouldSelectMinimum(minItems, maxItems, new RolloImagePickerCallback() {
                        @Override
                        public void onPicked(ArrayList<String> files) {
                            if (files == null) {
                                glue.respondWith(command.requestId, null, 0);
                            } else {
                                glue.respondWith(command.requestId, files, 1);
                            }
                        }
                    });
                } else {
                    glue.respondWith(command.requestId, null, 0);
                }


                performFeedback();
            }
        });

        // Forwards an arbitrary "action" and its "data" map to the delegate; an error object goes
        // back with status 0, and a result goes back with status 1.
        this.glue.register("ui.assetPicker.delegate", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand command) {
                if (imagePickerDelegate != null) {
                    String action = (String) command.data.get("action");
                    HashMap<String, Object> data = (HashMap<String, Object>) command.data.get("data");
                    imagePickerDelegate.imagePickerShouldHandleInvokedAction(action, data, new RolloImagePickerActionCallback() {
                        @Override
                        public void onActionResult(Exception
                                                           error, Object result) {
                            if (error != null) {
                                glue.respondWith(command.requestId, error, 0);
                            } else {
                                glue.respondWith(command.requestId, result, 1);

                            }

                        }
                    });
                } else {
                    glue.respondWith(command.requestId, null, 0);
                }
            }
        });
        // Treats a package as openable when the PackageManager has a launch intent for it,
        // replying true/1 or false/0; without "p" no response is sent.
        this.glue.register("utils.canOpenPackage", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data != null && data.containsKey("p") && command.data.get("p") != null) {
                    String packageName = command.data.get("p").toString();
                    PackageManager pm = getContext().getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        glue.respondWith(command.requestId, true, 1);
                    } else {
                        glue.respondWith(command.requestId, false, 0);
                    }
                }
            }
        });

        // Needs both "p" (package) and "c" (class); the optional "d" map becomes string extras.
        // Nothing is sent back when either required key is absent.
        this.glue.register("utils.openPackage", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data != null && data.containsKey("p") && command.data.get("p") != null && command.data.containsKey("c") && command.data.get("c") != null) {
                    String packageName = command.data.get("p").toString();
                    String className = command.data.get("c").toString();
                    HashMap<String, Object> extraInfo = (command.data.containsKey("d") && command.data.get("d") != null) ? (HashMap<String, Object>) command.data.get("d") : null;
                    if (openAppByPackageName(packageName, className, extraInfo)) {
                        glue.respondWith(command.requestId, true, 1);
                    } else {
                        glue.respondWith(command.requestId, false, 0);
                    }
                }
            }
        });
        // Responds with nothing; the result of openUrl is not passed back to the page.
        this.glue.register("utils.openUrl", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data != null && data.containsKey("p") && command.data.get("p") != null) {
                    String url = command.data.get("p").toString();
                    HashMap<String, Object> extraData = (HashMap<String, Object>) command.data.get("d");
                    openUrl(url, extraData);
                }
            }
        });
        // The answer travels only in the status of an empty response: 1 if the route table can
        // open the URL, 0 if not.
        this.glue.register("utils.canOpenUrl", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap<String, Object> data = command.data;
                if (data != null && data.containsKey("p") && command.data.get("p") != null) {
                    String url = command.data.get("p").toString();
                    Boolean result = canOpenUrl(url);
                    glue.respondEmpty(command.requestId, result ? 1 : 0);
                }
            }
        });
        this.glue.register("utils.openKeyboard", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                KeyboardUtils.openKeyboard(getContext());
            }
        });
        // Example: {"a":"true"} sets the flag to false, so the page handles back; {}, null data or
        // {"a":"false"} set it to true and restore native handling.
        this.glue.register("ui.backButton", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                shouldTriggerBackButton = !(command.data != null && command.data.containsKey("a") && command.data.get("a") != null && Boolean.parseBoolean(command.data.get("a").toString()));
            }
        });
        // The raw payload is unboxed as a Boolean: true installs the native refresh layout, false
        // removes it.
        this.glue.register("ui.viewPull", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                page.setPullToRefresh((Boolean) command.raw);
            }
        });
        this.glue.register("ui.endRefreshing", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                page.endRefreshing();
            }
        });
        // A non-empty payload shows or updates the map, and an empty one dismisses it. The map is
        // attached only when its container is absent or detached, so repeat calls just reapply the
        // rect, locations, title, mode and request id, then reload. "t" goes through
        // String.valueOf, so a missing title becomes the text "null".
        this.glue.register("ui.mapView", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                if (command.data.size() > 0) {
                    String mapTitle = String.valueOf(command.data.get("t"));

                    if (mapViewController == null)
                        mapViewController = createMapViewController();

                    if (command.data.containsKey("o")) {
                        mapViewController.presentationStyle = (Integer) command.data.get("o");
                    }

                    if (mapViewController.container() == null || mapViewController.container().getParent() == null) {
                        // Any presentation style other than 1 is presented modally; style 1 embeds
                        // the map in the top controller's content.
                        if (mapViewController.presentationStyle != 1) {
                            page.presentViewController(mapViewController, true, null);
                        } else {
                            mapViewController.setContext(getContext());
                            mapViewController.loadIfNeeded();
                            // Index 0 puts the map behind the existing children of the top
                            // controller's content container, so web content drawn later stays
                            // above it.
                            page.navigationController().getTopController().contentContainer().addView(mapViewController.container(), 0);
                            mapViewController.viewWillAppear(mapViewController, false);
                        }
                    }
                    HashMap<String, Object> rectData = (HashMap<String, Object>) command.data.get("r");
                    if (rectData != null)
                        RectViewUtils.applyRectToView(mapViewController.container(), rectData);
                    mapViewController.locations = (List) command.data.get("l");
                    mapViewController.controller = page;
                    mapViewController.modelId = command.requestId;
                    mapViewController.title = mapTitle;
                    if (command.data.containsKey("cl")) mapViewController.locationMode = (Integer) command.data.get("cl");
                    mapViewController.reload();
                } else {
                    if (mapViewController != null)
                        mapViewController.dismissMap();
                }
            }
        });
        // Opens this app's own details screen in system settings, using a "package:" URI built
        // from the bridge context's package name.
        this.glue.register("utils.settings", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", glue.getContext().getPackageName(), null);
                intent.setData(uri);
                glue.getContext().startActivity(intent);
            }
        });
        // Reloads whatever the web view currently shows, while onReloadWebView loads _htmlPath
        // again.
        this.glue.register("ui.reload", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                ((WebView) glue.webView).reload();
            }
        });
    }


    /**
     * Called by the SwipeRefreshLayout listener; the spinner keeps running until ui.endRefreshing
     * or destroyRefreshControl stops it.
     */
    protected void handleRefresh() {
        glue.trigger("ui.viewPulled");

    }

    /**
     * The anonymous bridge forwards URL-loading decisions and its ready signal to this controller,
     * so subclass overrides of those methods take effect.
     */
    protected WebViewBridge initGlue() {
        return new WebViewBridge() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewController webView, String url, Boolean isUserGesture) {
                return HybridPageController.this.shouldOverrideUrlLoading(webView, url, isUserGesture);
            }

            @Override
            public void onReady() {
                HybridPageController.this.viewDidReady();
            }
        };
    }

    protected void initWebView() {
        glue.createWebView();
    }

    /**
     * Only records the name; the path is built later by prepareAndLoad.
     */
    public HybridPageController initWithPage(String pageName) {
        this._pageName = pageName;
        return this;
    }


    /**
     * Loads _htmlPath as stored; if prepareAndLoad has not run yet, this is the empty string.
     */
    public void loadHybridView() {
        this._rolloPerf = new Date();
        Log.d(TAG, "Operation Load path " + _htmlPath);
        glue.loadUrl(_htmlPath);
    }

    public void onReloadWebView() {
        loadHybridView();
    }

    public void onReloadWebViewDebug() {
        //do nothing you can use this callback for additional work
    }

    /**
     * Reloads the package on the io scheduler, then posts "reboot" on the main thread whatever
     * boolean the load returned; errors are only logged. The subscription is kept in disposables,
     * so viewWillDispose cancels a reload still in flight.
     */
    public void onRestartApplication() {
        disposables.add(Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return RolloPackage.getInstance().load();
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                EventBus.getInstance().notifyEvent("reboot", null, null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.w("RolloOP", "Error happened while Restarting Application");
                                throwable.printStackTrace();
                            }
                        })
        );

    }

    /**
     * Starts an explicit component with the MAIN action and LAUNCHER category. Each extra value is
     * stored as its toString form, so {"id":5} becomes the string extra "5".
     * FLAG_ACTIVITY_NEW_TASK is needed when starting from a context that is not an Activity. Any
     * exception, such as a missing component or a null extra value, is logged and turned into
     * false.
     */
    public Boolean openAppByPackageName(String packageName, String className, HashMap<String, Object> extra) {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(packageName, className);
            i.setComponent(cn);
            if (extra != null) {
                Bundle extras = new Bundle();
                Iterator<String> it = extra.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = extra.get(key);
                    extras.putString(key, value.toString());
                }
                i.putExtras(extras);
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            glue.getContext().startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("RolloOperationController", "error: ", e);
            return false;
        }
    }

    /**
     * Returns false without touching the route table when canOpenUrl rejects the URL.
     */
    public Boolean openUrl(String url, HashMap<String, Object> extra) {
        if (canOpenUrl(url)) {
            // launch it; an in-app route is pushed from this page
            return RouteTable.getInstance().open(url, extra, this);
        }
        return false;
    }


    public String pageName() {
        return _pageName;
    }

    /**
     * Plays the standard click sound from the root container, or skips it when no container
     * exists.
     */
    protected void performFeedback() {
        if (container() != null)
            container().playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * Example: directory "/pages" and name "list.html" give "/pages/list.html", and "/pages/"
     * gives the same result. A name starting with "../" always gets a slash, so "../x.html" gives
     * "/pages/../x.html". With no route state the directory is "" and the path becomes
     * "/list.html". An empty or null page name loads nothing.
     */
    public void prepareAndLoad() {
        if (_pageName == null || _pageName.length() == 0)
            return;

        RouteState context = _preloadContext != null ? _preloadContext : navigationController() == null ? null : navigationController().getState();
        String directory = "";
        HashMap<String, Object> contextParams = new HashMap<>();
        if (context != null) {
            contextParams = context.getParams();
            directory = (String) contextParams.get("directory");
        }
        if (_pageName.startsWith("../")) {
            _htmlPath = directory + "/" + _pageName;
        } else if (contextParams.get("relative") != null && (Boolean.valueOf(contextParams.get("relative").toString()))) {
            _htmlPath = directory + (!directory.endsWith("/") ? "/" : "") + _pageName;
        } else {
            _htmlPath = directory + (!directory.endsWith("/") ? "/" : "") + _pageName;
        }
        loadHybridView();
    }

    /**
     * The bridge receives the context before the superclass does.
     */
    @Override
    public void setContext(Context context) {
        this.glue.setContext(context);
        super.setContext(context);
    }

    /**
     * Replaces all left items. Each tap is debounced and triggers ui.leftBarButton with "i" set to
     * the tapped view's tag; an empty list leaves the bar with no items.
     */
    public void setLeftBarButtons(List<ButtonConfig> buttons) {
        ArrayList<NavigationBarItem> barItems = new ArrayList<>();
        for(ButtonConfig config : buttons) {
            NavigationBarItem modernMenuItem = barButtonWithTextOrIcon(config.getText(), config.getIcon(), config.getTintColor(), config.getTextSize());
            modernMenuItem.setOnClickListener(new DebouncedOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("i", v.getTag());
                    glue.trigger("ui.leftBarButton", map);
                }
            }
            ));
            barItems.add(modernMenuItem);
        }
        navigationItem().setLeftItems(barItems);
    }

    /**
     * Clears the bar only when there is no icon (below 0) and no text. Since && binds tighter than
     * ||, a rebuild happens when non-null text differs from the cached text or the icon differs
     * from the cached code. For example, icon 0 with empty text against a cached -1 builds a
     * button with empty text. Taps trigger ui.leftBarButton with no payload.
     */
    public void setLeftBarTextOrIcon(String text, int icon, String tintColor) {
        if (icon < 0 && (text == null || text.isEmpty())) {
            navigationItem().setLeftItems(null);
        } else if (text != null && !text.equals(_currentLeftBarText) || icon != _currentLeftIconCode) {
            ArrayList<NavigationBarItem> barItems = new ArrayList<>();
            NavigationBarItem modernMenuItem = barButtonWithTextOrIcon(text, icon, tintColor);
            modernMenuItem.setOnClickListener(new DebouncedOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    glue.trigger("ui.leftBarButton");
                }
            }
            ));
            barItems.add(modernMenuItem);
            navigationItem().setLeftItems(barItems);
        }

    }

    /**
     * True always rebuilds: any previous layout is removed first so the web view is never wrapped
     * twice. The layout is added before the web view moves into it, and the web view must leave
     * the container before refreshControl.addView, because a view can have only one parent.
     */
    public void setPullToRefresh(Boolean useNativeRefresh) {
        if (useNativeRefresh) {
            destroyRefreshControl();
            refreshControl = setupRefreshControl();
            refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    handleRefresh();
                }
            });
            contentContainer().addView(refreshControl);
            contentContainer().removeView((View) glue.webView);
            refreshControl.addView((View) glue.webView);

        } else {
            destroyRefreshControl();
        }
    }

    /**
     * Mirrors setLeftBarButtons for the right side, triggering ui.rightBarButton with the tapped
     * view's tag under "i".
     */
    public void setRightBarButtons(List<ButtonConfig> buttons) {
        ArrayList<NavigationBarItem> barItems = new ArrayList<>();
        for(ButtonConfig config : buttons) {
            NavigationBarItem modernMenuItem = barButtonWithTextOrIcon(config.getText(), config.getIcon(), config.getTintColor(), config.getTextSize());
            modernMenuItem.setOnClickListener(new DebouncedOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("i", v.getTag());
                    glue.trigger("ui.rightBarButton", map);
                }
            }
            ));
            barItems.add(modernMenuItem);
        }
        navigationItem().setRightItems(barItems);
    }

    /**
     * Same test as the left setter; the cache is updated after a rebuild and reset to null and -1
     * after clearing, so a repeated identical call does nothing.
     */
    public void setRightBarTextOrIcon(String text, int icon, String tintColor) {
        if (icon < 0 && (text == null || text.isEmpty())) {
            navigationItem().setRightItems(null);
            _currentRightBarText = null;
            _currentRightIconCode = -1;
        } else if (text != null && !text.equals(_currentRightBarText) || icon != _currentRightIconCode) {
            ArrayList<NavigationBarItem> barItems = new ArrayList<>();
            NavigationBarItem modernMenuItem = barButtonWithTextOrIcon(text, icon, tintColor);
            modernMenuItem.setOnClickListener(new DebouncedOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    glue.trigger("ui.rightBarButton");
                }
            }
            ));
            barItems.add(modernMenuItem);
            navigationItem().setRightItems(barItems);
            _currentRightBarText = text;
            _currentRightIconCode = icon;
        }
    }

    /**
     * Override to return a customised layout; setPullToRefresh installs whatever this returns.
     */
    protected SwipeRefreshLayout setupRefreshControl() {
        return new SwipeRefreshLayout(getContext());
    }

    /**
     * Fixes the default text size at 19 dip.
     */
    protected NavigationBarItem barButtonWithTextOrIcon(String text, int icon, String tintColor) {
        return barButtonWithTextOrIcon(text, icon, tintColor, 19);
    }

    /**
     * On the icon path the button is 35 dip wide and uses the icon typeface. "%c" with an int
     * formats it as a Unicode code point, so icon 65 shows "A". A tint needs at least 6 characters
     * and gains a leading "#". When it is 8 or more characters long, the last two characters move
     * to the front: "FF000080" becomes "#FF000080" and then "#80FF0000", the #AARRGGBB order of
     * Android colour strings. "00FF00" becomes "#00FF00".
     */
    protected NavigationBarItem barButtonWithTextOrIcon(String text, int icon, String tintColor, int textSize) {
        NavigationBarItem modernMenuItem = NavigationBarItem.create(getContext());
        modernMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // a positive icon code or a single character is drawn with the icon typeface
        if (icon > 0 || (text != null && text.length() == 1)) {
            // Assumes the item was created with RelativeLayout params; any other params type makes
            // this cast throw.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) modernMenuItem.getLayoutParams();
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
            modernMenuItem.setLayoutParams(params);
            modernMenuItem.setTypeface(getIconGylph());
            if (icon > 0)
                modernMenuItem.setText(String.format("%c", icon));
            else
                modernMenuItem.setText(text);
        } else {
            modernMenuItem.setText(text);
        }
        if (!TextUtils.isEmpty(tintColor) && tintColor.length() >= 6) {
            if (!tintColor.startsWith("#")) {
                tintColor = "#" + tintColor;
            }
            if (tintColor.length() >= 8) {
                tintColor = String.format("#%s%s", tintColor.substring(tintColor.length() - 2, tintColor.length()), tintColor.substring(1, tintColor.length() - 2));
            }

            modernMenuItem.setTintColor(tintColor);
        }
        return modernMenuItem;
    }

    /**
     * Returning false from an override vetoes URL navigation requested through ui.pushPage.
     */
    public boolean shouldNavigateUrlWithTitle(String url, String title) {
        return true;
    }

    /**
     * Returns isUserGesture, so only user-initiated loads report true to the bridge.
     */
    public boolean shouldOverrideUrlLoading(WebViewController webView, String url, Boolean isUserGesture) {
        if (isUserGesture)
            return true;
        return false;
    }

    /**
     * Returning false from an override vetoes page pushes requested through ui.pushPage.
     */
    public boolean shouldPushPage(String page, String title) {
        return true;
    }

    /**
     * While the page has claimed the back button, each press fires ui.backButton and returns
     * false, so native back handling does not run.
     */
    @Override
    public Boolean shouldTriggerBackButton() {
        if (shouldTriggerBackButton) {
            return true;
        }
        glue.trigger("ui.backButton");
        return false;
    }

    /**
     * The page is told only while this controller belongs to a navigator.
     */
    @Override
    public void viewDidAppear(ViewController viewController, Boolean animationTriggered) {
        super.viewDidAppear(viewController, animationTriggered);
        AppContext.log("RolloOperationController", "viewDidAppear", animationTriggered.toString(), pageName(), getClass().getSimpleName());
        if (navigationController() != null) {
            glue.trigger("ui.viewDidAppear");
        }

    }


    /**
     * The web view is paused before the page is notified, and the pause happens even without a
     * navigator.
     */
    @Override
    public void viewDidDisappear(ViewController viewController, Boolean animationTriggered) {
        super.viewDidDisappear(viewController, animationTriggered);
        AppContext.log("RolloOperationController", "viewDidDisappear", animationTriggered.toString(), pageName(), getClass().getSimpleName());
        if (glue.webView != null)
            glue.webView.onPause();
        if (navigationController() != null) {
            glue.trigger("ui.viewDidDisappear");
        }
    }

    /**
     * Prefers cached content over the network. When not yet ready, the route state comes from
     * _preloadContext or else the navigator, so a navigator must exist at that point. Its context
     * is copied into the bridge before prepareAndLoad starts the load.
     */
    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        //first initialize a WebView and Load your Operation
        initWebView();
        glue.webView.setCacheMode(WebViewController.CacheMode.LOAD_CACHE_ELSE_NETWORK);
        View view = (View) glue.webView;
        contentContainer().addView(view);
        if (!_viewIsReady) {
            handleBaseCommands();
            RouteState context = _preloadContext == null ? navigationController().getState() : _preloadContext;
            glue.contextData = context.getContext();
            prepareAndLoad();
        }

    }

    /**
     * Runs from the bridge's onReady and directly from the three-argument initWithPage; it acts
     * only while a listener is pending, then clears the preload state so later lookups use the
     * navigator's state.
     */
    public void viewDidReady() {
        if (_didReady != null) {
            _didReady.onReady(this);
            _didReady = null;
            _preloadContext = null;
            _viewIsReady = true;
        }

    }

    /**
     * The web view is detached from the container before the bridge that owns it is destroyed.
     */
    @Override
    public void viewDidUnload() {
        super.viewDidUnload();
        AppContext.log("RolloOperationController", "viewDidUnload", pageName(), getClass().getSimpleName());
        contentContainer().removeView((View) glue.webView);
        this.glue.destroy();
    }

    /**
     * Resumes and redraws the web view whether or not a navigator exists, to balance the pause in
     * viewDidDisappear.
     */
    @Override
    public void viewWillAppear(ViewController viewController, Boolean animationTriggered) {
        super.viewWillAppear(viewController, animationTriggered);
        AppContext.log("RolloOperationController", "viewWillAppear", animationTriggered.toString(), pageName(), getClass().getSimpleName());
        if (navigationController() != null) {
            glue.trigger("ui.viewWillAppear");
        }
        glue.webView.onResume();
        ((View) glue.webView).invalidate();
    }

    @Override
    public void viewWillDisappear(ViewController viewController, Boolean animationTriggered) {
        super.viewWillDisappear(viewController, animationTriggered);
        AppContext.log("RolloOperationController", "viewWillDisappear", animationTriggered.toString(), pageName(), getClass().getSimpleName());
        if (navigationController() != null) {
            glue.trigger("ui.viewWillDisappear");
        }
    }

    /**
     * CompositeDisposable.clear disposes the held subscriptions but leaves the container usable,
     * so later subscriptions can still be added.
     */
    @Override
    public void viewWillDispose() {
        disposables.clear();
    }

    /**
     * Receives the controller once its preload setup completes.
     */
    public interface ViewReadyListener {
        void onReady(HybridPageController pageController);

    }

    /**
     * With a non-null listener, the listener runs before this call returns, _preloadContext is
     * reset to null and _viewIsReady is set, so viewDidLoad later skips registration and loading.
     * With a null listener, the route state is kept for viewDidLoad and prepareAndLoad.
     */
    public HybridPageController initWithPage(String pageName, RouteState baseRouteData, ViewReadyListener didReady) {
        initWithPage(pageName);
        this._didReady = didReady;
        this._preloadContext = baseRouteData;
        this.viewDidReady();
        return this;
    }

    /**
     * Narrows the superclass result to Navigator; a parent of any other type throws
     * ClassCastException.
     */
    @Override
    public Navigator navigationController() {
        return (Navigator) super.navigationController();
    }
}
