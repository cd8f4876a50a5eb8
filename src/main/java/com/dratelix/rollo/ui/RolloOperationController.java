/*
 * Hosts one web page inside a native navigation stack and links it to native UI through an MRGlue
 * object built in the constructor. The glue sends its ready and URL-loading callbacks back to this
 * controller. viewDidLoad attaches the web view, registers the page's commands, copies the context
 * data into the glue and loads the page path built from the context manifest. Commands from the
 * page drive navigation, bar buttons, pull-to-refresh, the image picker delegate, URL opening and
 * a map controller, and view lifecycle changes are sent back to the page as "ui.*" events.
 */
package com.dratelix.rollo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dratelix.mostar.MRCore;
import com.dratelix.mostar.MRGlue;
import com.dratelix.mostar.MRNotification;
import com.dratelix.mostar.MRWebView;
import com.dratelix.mostar.frame.RectViewUtils;
import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.RolloRouteManager;
import com.dratelix.rollo.interfaces.RolloImagePickerActionCallback;
import com.dratelix.rollo.interfaces.RolloImagePickerCallback;
import com.dratelix.rollo.interfaces.RolloImagePickerDelegate;
import com.dratelix.rollo.interfaces.RolloLoader;
import com.dratelix.rollo.ui.events.DebouncedOnClickListener;
import com.dratelix.rollo.ui.map.MapPresentationType;
import com.dratelix.rollo.ui.map.RolloMapViewController;
import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class RolloOperationController extends ViewController implements RolloLoader {

    private final static String TAG = "RolloOperationController";

    public RolloMapViewController mapViewController;

    RolloNavigationController __parent;
    ArrayList<RolloOperationController> __previousOperations;
    /**
     * One-shot callback stored by the three-argument initWithPage; viewDidReady runs it once and
     * then clears it along with the preload context.
     */
    RolloReadyHandler _didReady = null;
    /**
     * Becomes true only after the ready handler has run; while true, viewDidLoad skips command
     * registration, context sharing and page loading.
     */
    Boolean _viewIsReady = false;

    public MRGlue glue = null;

    /**
     * Built by prepareAndLoad from the manifest directory and the page name; stays empty until
     * then or when the page name is empty.
     */
    private String _htmlPath = "";

    protected String _pageName = "";
    /**
     * When set, this context is used instead of the navigation controller's context for the shared
     * data and the manifest.
     */
    private RolloOperationContext _preloadContext = null;
    /**
     * Set by the "ui.backButton" command; when false, back presses are sent to the page as an
     * event instead of being allowed.
     */
    private boolean shouldTriggerBackButton = true;

    public RolloManager.RouteInfo routeMatching;
    public RolloImagePickerDelegate imagePickerDelegate;


    /**
     * Last right-bar title and icon code, kept so that setRightBarTextOrIcon can skip rebuilding
     * an unchanged item; -1 means no icon.
     */
    String _currentRightBarText = null;
    String _currentLeftBarText = null;

    int _currentRightIconCode = -1;
    int _currentLeftIconCode = -1;

    /**
     * Lets dispose run only once, and tells destroy whether dispose has already started the
     * teardown.
     */
    Boolean isDisposed = false;

    protected SwipeRefreshLayout refreshControl = null;

    /**
     * Timestamp taken each time loadHybridView starts a load.
     */
    private Date _rolloPerf;
    /**
     * Holds Rx subscriptions such as the restart reload; viewWillDispose clears them.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public RolloOperationController() {
        // The glue is created here, so it already exists when setContext and the lifecycle methods
        // use it.
        glue = initGlue();
    }

    public String pageName() {
        return _pageName;
    }

    /**
     * Overridable factory whose anonymous glue forwards viewDidReady and URL-loading decisions to
     * this controller, so that subclass overrides of those methods take effect.
     */
    protected MRGlue initGlue() {
        return new MRGlue() {
            @Override
            public void viewDidReady() {
                RolloOperationController.this.viewDidReady();
            }

            @Override
            public boolean shouldOverrideUrlLoading(MRWebView view, String url, Boolean userGesture) {
                return RolloOperationController.this.shouldOverrideUrlLoading(view, url, userGesture);
            }
        };
    }

    @Override
    public void setContext(Context context) {
        // The glue receives the context before the superclass does.
        glue.setContext(context);
        super.setContext(context);
    }

    public RolloOperationController initWithPage(String pageName) {
        _pageName = pageName;
        return this;
    }

    /**
     * Stores the callback and context, then calls viewDidReady right away; with a non-null
     * callback, the callback runs synchronously here and _viewIsReady becomes true before the view
     * loads.
     */
    public RolloOperationController initWithPage(String _pageName, RolloOperationContext context, RolloReadyHandler callback) {
        this.initWithPage(_pageName);
        _didReady = callback;
        _preloadContext = context;
        this.viewDidReady();
        return this;
    }

    public RolloNavigationController navigationController() {
        return (RolloNavigationController) super.navigationController();
    }

    @Override
    public void viewWillDispose() {
        disposables.clear();
    }

    /**
     * The web view is created and attached on every load, but commands, shared data and the page
     * load happen only while the controller is not yet marked ready.
     */
    public void viewDidLoad() {
        super.viewDidLoad();

        this.initWebView();

        glue.webview.setCacheMode(MRWebView.CacheMode.LOAD_CACHE_ELSE_NETWORK);

        View webview = (View) glue.webview;
        contentContainer().addView(webview);

        if (!_viewIsReady) {
            this.handleBaseCommands();

            // A preload context wins over the navigation controller's context.
            RolloOperationContext context = (this._preloadContext != null) ? this._preloadContext : navigationController().context();

            // The shared data is handed to the glue before prepareAndLoad starts the page load.
            glue.sharedContext = context.data();

            this.prepareAndLoad();
        }
    }

    public void viewDidUnload() {
        super.viewDidUnload();

        MRCore.log("RolloOperationController", "viewDidUnload", this.toString());

        // The web view is detached before the glue is disposed.
        contentContainer().removeView((View) glue.webview);

        glue.dispose();
    }

    public void viewWillAppear(ViewController fromViewController, Boolean animated) {
        super.viewWillAppear(fromViewController, animated);

        MRCore.log("RolloOperationController", "viewWillAppear", animated.toString(), this.toString());

        // Page lifecycle events go out only while the controller is attached to a navigation
        // controller, but the web view is shown and redrawn in every case.
        if (this.navigationController() != null) {
            glue.triggerEvent("ui.viewWillAppear");
        }

        glue.webview.onShow();
        ((View) glue.webview).invalidate();
    }

    public void viewDidAppear(ViewController fromViewController, Boolean animated) {
        super.viewDidAppear(fromViewController, animated);

        MRCore.log("RolloOperationController", "viewDidAppear", animated.toString(), this.toString());

        if (this.navigationController() != null) {
            glue.triggerEvent("ui.viewDidAppear");
        }
    }

    public void viewWillDisappear(ViewController toViewController, Boolean animated) {
        super.viewWillDisappear(toViewController, animated);

        MRCore.log("RolloOperationController", "viewWillDisappear", animated.toString(), this.toString());

        if (this.navigationController() != null) {
            glue.triggerEvent("ui.viewWillDisappear");
        }
    }

    public void viewDidDisappear(ViewController toViewController, Boolean animated) {
        super.viewDidDisappear(toViewController, animated);

        MRCore.log("RolloOperationController", "viewDidDisappear", animated.toString(), this.toString());

        // Unlike viewWillAppear, this checks that the web view exists before hiding it.
        if (glue.webview != null) {
            glue.webview.onHide();
        }

        if (this.navigationController() != null) {
            glue.triggerEvent("ui.viewDidDisappear");
        }
    }

    public String getHtmlPath() {
        return _htmlPath;
    }

    public interface RolloReadyHandler {
        void handle(RolloOperationController controller);
    }

    protected void initWebView() {
        glue.initWebView();
    }

    /**
     * Plays the standard click sound on the container when one exists; the navigation and picker
     * commands call this after acting.
     */
    protected void performFeedback() {
        if (container() != null) {
            container().playSoundEffect(android.view.SoundEffectConstants.CLICK);
        }
    }

    /**
     * Each handler reads short keys from params.data; the handlers registered here with 0 reply
     * through respondCommand or pass the invocation id on, while those registered with 3 send no
     * reply.
     */
    protected void handleBaseCommands() {
        // Captured so the anonymous handlers can call back into this controller.
        final RolloOperationController ovp = this;

        glue.handleCommand("ui.returnToLastNativeView", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                ovp.navigationController().returnLastNativeView();
            }
        });

        glue.handleCommand("ui.pushPage", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                String pageName = (String) params.data.get("p");
                // "i" is parsed from its string form, so a value of "2" gives target view 2; when
                // it is missing, 0 is used.
                int targetView = (params.data.get("i") != null) ? Integer.parseInt(params.data.get("i").toString()) : 0;

                // A "u" key switches to URL navigation with title "t", and the handler returns
                // even when the hook vetoes it or no navigation controller is attached.
                if (params.data.containsKey("u")) {
                    String url = (String) params.data.get("u");
                    String title = (String) params.data.get("t");
                    if(ovp.shouldNavigateUrlWithTitle(url, title)
                        && ovp.navigationController() != null) {
                        ovp.navigationController().navigateUrl(url, title, targetView, true, null);
                        performFeedback();
                    }
                    return;
                }

                String title = (String) params.data.get("t");
                // The page is pushed only when the shouldPushPage hook agrees and a navigation
                // controller is attached.
                if(ovp.shouldPushPage(pageName, title)
                    && ovp.navigationController() != null) {
                    ovp.navigationController().pushOperation(pageName, true, title, null, targetView, null);
                    performFeedback();
                }
            }
        });

        glue.handleCommand("ui.popPage", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                ovp.navigationController().popPage();
                performFeedback();
            }
        });

        glue.handleCommand("ui.popToPage", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                if (params.data.containsKey("p")) {
                    Object value = params.data.get("p");
                    // "p" selects the popToOperation overload by its runtime type: a string names
                    // a page, and any other value is cast to an int index.
                    if (value instanceof String) {
                        ovp.navigationController().popToOperation((String) value);
                    } else {
                        ovp.navigationController().popToOperation((int) value);
                    }

                    performFeedback();
                }
            }
        });

        glue.handleCommand("ui.popToPageIndex", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                if (params.data.containsKey("i")) {
                    // The page sends a one-based index, so "i" = 3 pops to index 2.
                    ovp.navigationController().popToPageIndex((int) params.data.get("i") - 1);
                    performFeedback();
                }
            }
        });

        glue.handleCommand("ui.rightBarButton", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                // Null data clears the right bar; otherwise "i" is the icon code (default -1) and
                // "t" is the title (default null).
                if (params.data == null) {
                    setRightBarTextOrIcon(null, -1);
                    return;
                }

                int iconCode = -1;
                if (params.data.containsKey("i")) iconCode = (int) params.data.get("i");
                String title = null;
                if (params.data.containsKey("t")) title = (String) params.data.get("t");

                setRightBarTextOrIcon(title, iconCode);
            }
        });

        glue.handleCommand("ui.leftBarButton", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                // Clearing here goes straight to navigationItem, so the cached left title and icon
                // code keep their values.
                if (params.data == null) {
                    navigationItem().setLeftItems(null);
                    return;
                }

                int iconCode = -1;
                if (params.data.containsKey("i")) iconCode = (int) params.data.get("i");
                String title = null;
                if (params.data.containsKey("t")) title = (String) params.data.get("t");

                setLeftBarTextOrIcon(title, iconCode);
            }
        });

        glue.handleCommand("ui.assetPicker", 0, new MRGlue.CommandHandler() {
            @Override
            public void handle(final MRGlue.CommandParams params) {
                if (imagePickerDelegate != null) {
                    // min and max are parsed from their string forms; a null picker result is
                    // answered with null and status 0, and a list is answered with status 1.
                    int min = Integer.parseInt(params.data.get("min").toString());
                    int max = Integer.parseInt(params.data.get("max").toString());

                    imagePickerDelegate.imagePickerShouldSelectMinimum(min, max, new RolloImagePickerCallback() {
                        @Override
                        public void onPicked(ArrayList<String> selectedImages) {
                            if (selectedImages == null) {
                                glue.respondCommand(params.invocationId, null, 0);
                            } else {
                                glue.respondCommand(params.invocationId, selectedImages, 1);
                            }
                        }
                    });
                } else {
                    glue.respondCommand(params.invocationId, null, 0);
                }
                performFeedback();
            }
        });

        glue.handleCommand("ui.assetPicker.delegate", 0, new MRGlue.CommandHandler() {
            @Override
            public void handle(final MRGlue.CommandParams params) {
                // The delegate gets the action name and its data map; an error is returned with
                // status 0 and a result with status 1, and with no delegate the reply is null with
                // status 0.
                if (imagePickerDelegate != null) {
                    String action = (String) params.data.get("action");
                    HashMap<String, Object> data = (HashMap<String, Object>) params.data.get("data");

                    imagePickerDelegate.imagePickerShouldHandleInvokedAction(action, data, new RolloImagePickerActionCallback() {
                        @Override
                        public void onActionResult(Exception error, Object result) {
                            if (error != null) {
                                glue.respondCommand(params.invocationId, error, 0);
                            } else {
                                glue.respondCommand(params.invocationId, result, 1);
                            }
                        }
                    });
                } else {
                    glue.respondCommand(params.invocationId, null, 0);
                }
            }
        });

        glue.handleCommand("utils.openUrl", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                // Nothing opens unless data contains a non-null "p".
                if (params.data != null && params.data.containsKey("p") && params.data.get("p") != null) {
                    String url = params.data.get("p").toString();
                    RolloRouteManager.getInstance().openUrl(url);
                }
            }
        });

        glue.handleCommand("utils.canOpenUrl", 0, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                if (params.data != null && params.data.containsKey("p") && params.data.get("p") != null) {
                    String url = params.data.get("p").toString();
                    Boolean canOpen = RolloRouteManager.getInstance().canOpenUrl(url);
                    // The answer is 1 or 0; a request without a usable "p" gets no reply.
                    glue.respondCommand(params.invocationId, canOpen ? 1 : 0);
                }
            }
        });

        glue.handleCommand("ui.backButton", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                // The flag becomes false only when "a" is present and Boolean.parseBoolean reads
                // it as true (for example "true" or "TRUE"); a missing, null or other value
                // restores the default.
                shouldTriggerBackButton = params.data == null || !params.data.containsKey("a") || params.data.get("a") == null || !Boolean.parseBoolean(params.data.get("a").toString());
            }
        });

        glue.handleCommand("ui.viewPull", 3, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {
                // The raw parameter is cast to Boolean and turns pull-to-refresh on or off.
                ovp.setPullToRefresh((Boolean) params.raw);
            }
        });

        glue.handleCommand("ui.endRefreshing", 3, new MRGlue.CommandHandler() {

            @Override
            public void handle(MRGlue.CommandParams params) {
                ovp.endRefreshing();
            }
        });

        glue.handleCommand("ui.mapView", 0, new MRGlue.CommandHandler() {
            @Override
            public void handle(MRGlue.CommandParams params) {

                // Non-empty data shows or updates the map; empty data dismisses a map that already
                // exists.
                if (params.data.size() > 0) {

                    // String.valueOf turns a missing "t" into the text "null".
                    String title = String.valueOf(params.data.get("t"));

                    if (mapViewController == null) {
                        mapViewController = createMapViewController();
                    }

                    if (params.data.containsKey("o")) {
                        mapViewController.presentationType = (int) params.data.get("o");
                    }

                    // The map is attached only when it is not already in a view hierarchy: it is
                    // presented modally unless its type is SUB_VIEW, and a SUB_VIEW map is loaded
                    // by hand and inserted at index 0 of the top controller's content container,
                    // behind that container's other children.
                    if (mapViewController.container() == null || mapViewController.container().getParent() == null) {
                        if (mapViewController.presentationType != MapPresentationType.SUB_VIEW) {
                            ovp.presentViewController(mapViewController, true, null);
                        } else {
                            mapViewController.setContext(getContext());
                            mapViewController.loadIfNeeded();
                            ovp.navigationController().getTopController().contentContainer().addView(mapViewController.container(), 0);
                            mapViewController.viewWillAppear(mapViewController, false);
                        }
                    }

                    // An optional "r" map gives the rectangle for the map container.
                    HashMap<String, Object> rectData = (HashMap<String, Object>) params.data.get("r");
                    if (rectData != null) {
                        RectViewUtils.applyRectToView(mapViewController.container(), rectData);
                    }

                    mapViewController.locations = (List) params.data.get("l");
                    mapViewController.operation = ovp;
                    // The map controller keeps this command's invocation id; this handler itself
                    // does not reply.
                    mapViewController.invocationId = params.invocationId;
                    mapViewController.title = title;

                    // "cl" is optional; without it the previous user-location type is kept.
                    if (params.data.containsKey("cl")) {
                        mapViewController.userLocationType = (int) params.data.get("cl");
                    }

                    // Runs after all fields have been assigned, so the map redraws with the new
                    // locations and title.
                    mapViewController.updateView();
                } else {
                    if (mapViewController != null) {
                        mapViewController.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Icon items get a fixed width of 35dp, converted to pixels with the display density, so a
     * density of 2.0 gives 70px. An icon code is formatted with %c as the character with that
     * code, and the typeface comes from getIconGylph, which returns null in this class.
     */
    protected NavigationBarItem barButtonWithTextOrIcon(String title, int iconCode) {
        NavigationBarItem item = NavigationBarItem.create(this.getContext());
        // A positive icon code or a single-character title is drawn with the icon font
        if (iconCode > 0 || title != null && title.length() == 1) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
            item.setLayoutParams(layoutParams);

            item.setTypeface(getIconGylph());

            if (iconCode > 0) {
                item.setText(String.format("%c", iconCode));
            } else {
                item.setText(title);
            }

        } else {
            item.setText(title);
        }

        return item;
    }

    public void setRightBarTextOrIcon(String title, int iconCode) {
        // A negative icon code together with a null or empty title clears the bar and resets the
        // cache. Otherwise the item is rebuilt only when the title is a different String object or
        // the icon code differs.
        if (iconCode < 0 && (title == null || title.isEmpty())) {
            navigationItem().setRightItems(null);
            _currentRightBarText = null;
            _currentRightIconCode = -1;
        } else {
            if (title != _currentRightBarText || iconCode != _currentRightIconCode) {
                ArrayList<NavigationBarItem> barItems = new ArrayList<>();

                NavigationBarItem itemRight = barButtonWithTextOrIcon(title, iconCode);

                // Taps are debounced and reported to the page as "ui.rightBarButton".
                itemRight.setOnClickListener(new DebouncedOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        glue.triggerEvent("ui.rightBarButton");
                    }
                }));

                barItems.add(itemRight);
                navigationItem().setRightItems(barItems);

                _currentRightBarText = title;
                _currentRightIconCode = iconCode;
            }
        }
    }

    /**
     * The cached left values are never assigned in this class and stay null and -1, so each call
     * that reaches the else branch rebuilds the item.
     */
    public void setLeftBarTextOrIcon(String title, int iconCode) {
        if (iconCode < 0 && (title == null || title.isEmpty())) {
            navigationItem().setLeftItems(null);
        } else {
            if(title != _currentLeftBarText || iconCode != _currentLeftIconCode) {
                ArrayList<NavigationBarItem> barItems = new ArrayList<NavigationBarItem>();

                NavigationBarItem itemLeft = barButtonWithTextOrIcon(title, iconCode);
                itemLeft.setOnClickListener(new DebouncedOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        glue.triggerEvent("ui.leftBarButton");
                    }
                }));

                barItems.add(itemLeft);
                navigationItem().setLeftItems(barItems);
            }
        }
    }

    /**
     * An empty page name returns without loading anything. A name starting with "../" is joined
     * with a plain "/", so "www" and "../a.html" give "www/../a.html". Every other name gets a "/"
     * only when the root lacks one, so "www/" and "b.html" give "www/b.html"; with the relative
     * flag set or not, the result is the same. With no context the root is empty, so the path
     * becomes "/b.html".
     */
    public void prepareAndLoad() {
        if (_pageName == null || _pageName.length() == 0) return;

        RolloOperationContext ctx = this._preloadContext != null ? this._preloadContext : (navigationController() == null ? null : navigationController().context());

        HashMap<String, Object> manifest;
        String rootDirectory = "";

        if (ctx != null) {
            manifest = ctx.manifest();

            rootDirectory = (String) manifest.get("directory");
        } else {
            manifest = new HashMap<>();
        }

        if (_pageName.startsWith("../")) {
            _htmlPath = rootDirectory + "/" + _pageName;
        } else if (manifest.get("relative") != null && Boolean.valueOf(manifest.get("relative").toString())) {
            _htmlPath = rootDirectory + (rootDirectory.endsWith("/") ? "" : "/") + _pageName;
        } else {
            _htmlPath = rootDirectory + (rootDirectory.endsWith("/") ? "" : "/") + this._pageName;
        }

        this.loadHybridView();
    }

    public void loadHybridView() {
        // Records the load start time; onReloadWebView also uses this method to reload the same
        // path.
        _rolloPerf = new Date();
        Log.d(TAG, "Operation Load path " + _htmlPath);
        glue.loadUrl(_htmlPath);
    }

    public boolean shouldOverrideUrlLoading(MRWebView webview, String url, Boolean fromUserAction) {
        // Returns true for loads started by the user and false for all others.
        if(fromUserAction) {
            return true;
        }
        return false;
    }

    public void dispose() {
        // Returns early after the first call. The map is destroyed first, then "ui.dispose" is
        // sent and viewWillDispose runs in the trigger callback whatever its success flag is.
        // isDisposed is set right after the trigger is sent.
        if (isDisposed) return;
        if (mapViewController != null) {
            mapViewController.destroy();
            mapViewController = null;
        }
        glue.triggerEvent("ui.dispose", new MRGlue.MRTriggerBlock() {
            @Override
            public void onTrigger(boolean success) {
                RolloOperationController.this.viewWillDispose();
            }
        });
        isDisposed = true;
    }

    /**
     * When dispose never ran, the subscriptions are cleared here before the superclass tears down.
     */
    @Override
    public void destroy() {
        if (!isDisposed) {
            this.viewWillDispose();
        }
        super.destroy();
    }

    // CALLBACKS
    public void viewDidReady() {
        // The handler runs once; clearing it also drops the preload context and marks the view
        // ready.
        if (_didReady != null) {
            _didReady.handle(this);
            _didReady = null;
            _preloadContext = null;
            _viewIsReady = true;
        }
    }

    /**
     * True lets the caller go ahead with the back action; false sends "ui.backButton" to the page
     * and reports the press as handled.
     */
    public Boolean shouldTriggerBackButton() {
        if (shouldTriggerBackButton) return true;
        else {
            glue.triggerEvent("ui.backButton");
            return false;
        }
    }

    /**
     * Turning refresh on first removes any existing control, then the new SwipeRefreshLayout is
     * added to the content container and the web view is moved inside it, so that pulling the page
     * starts a refresh.
     */
    public void setPullToRefresh(Boolean on) {
        if (on) {
            destroyRefreshControl();

            refreshControl = setupRefreshControl();
            refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    handleRefresh();
                }
            });

            contentContainer().addView(refreshControl);
            contentContainer().removeView((View) glue.webview);
            refreshControl.addView((View) glue.webview);
        } else {
            destroyRefreshControl();
        }
    }

    /**
     * Stops the spinner and moves the web view back into the content container before the layout
     * is removed, so the page stays on screen.
     */
    protected void destroyRefreshControl() {
        if (refreshControl != null) {
            refreshControl.setRefreshing(false);
            refreshControl.removeView((View) glue.webview);

            contentContainer().addView((View) glue.webview);
            contentContainer().removeView(refreshControl);
            refreshControl = null;
        }
    }

    protected SwipeRefreshLayout setupRefreshControl() {
        return new SwipeRefreshLayout(getContext());
    }

    /**
     * The page is told that a pull happened and ends the spinner with the "ui.endRefreshing"
     * command.
     */
    protected void handleRefresh() {
        glue.triggerEvent("ui.viewPulled");
    }

    protected void endRefreshing() {
        if (refreshControl != null) {
            refreshControl.setRefreshing(false);
        }
    }

    /**
     * Factory for the map controller, used only the first time a map is requested.
     */
    protected RolloMapViewController createMapViewController() {
        return new RolloMapViewController();
    }

    /**
     * Hook that can veto URL navigation from "ui.pushPage"; it allows every URL here.
     */
    public boolean shouldNavigateUrlWithTitle(String url, @Nullable String title) {
        return true;
    }

    /**
     * Hook that can veto page pushes from "ui.pushPage"; it allows every push here.
     */
    public boolean shouldPushPage(String pageName, String title) {
        return true;
    }

    @Override
    public void onReloadWebView() {
        loadHybridView();
    }

    @Override
    public void onReloadWebViewDebug() {

    }

    /**
     * reloadData runs on an IO thread and its result is delivered on the main thread, where
     * "reboot" is posted whatever the returned Boolean is. Errors are only logged, and the
     * subscription is kept in disposables so that viewWillDispose can cancel it.
     */
    @Override
    public void onRestartApplication() {
        disposables.add(
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return RolloManager.getInstance().reloadData();
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                MRNotification.getInstance().notifyTarget("reboot", null, null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.w("RolloOP", "Error happened while Restarting Application");
                                throwable.printStackTrace();
                            }
                        }));
    }

    /**
     * Returns null here; barButtonWithTextOrIcon uses this typeface for icon and single-character
     * items.
     */
    public Typeface getIconGylph() {
        return null;
    }
}
