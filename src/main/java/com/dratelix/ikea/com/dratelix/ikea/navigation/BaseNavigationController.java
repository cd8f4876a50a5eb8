/*
 * Builds the shared navigation shell used by the app's navigators. On construction it adds a store
 * header at the top and, for navigators that are not ChildNavigator instances, a floating
 * cart/list button at the bottom, then subscribes to store, cart and list notifications that
 * refresh those views. The shopping mode comes from the navigator's own type, from flags in the
 * root operation's shared context, or from the stored "shoppingType" setting (1 store list, 2
 * online cart). That mode drives header text, colours, badge counts and which modal navigator the
 * floating button opens. Root navigators lazily create and cache one cart and one list navigator,
 * and all subscriptions are released in viewWillDispose.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.BaseOperationController;
import com.dratelix.ikea.data.SettingsProvider;
import com.dratelix.ikea.util.HUD;
import com.dratelix.ikea.util.IkeaColor;
import com.dratelix.ikea.util.Lang;
import com.dratelix.ikea.util.Utils;
import com.dratelix.ikea.view.FloatingButtonView;
import com.dratelix.ikea.view.StoreHeaderView;
import com.dratelix.mostar.MRGlue;
import com.dratelix.mostar.MRNotification;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationContext;
import com.dratelix.rollo.ui.RolloOperationController;
import com.dratelix.rollo.ui.RolloRouteMatcher;
import com.dratelix.uikit.ViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * <p/>
 * Parent Navigation Controller class for opening other navigation controller and doing transitions between them.
 */
public class BaseNavigationController extends RolloNavigationController {

    /**
     * Added to the container in the constructor; its label and colours are refreshed on every
     * push, pop and store change.
     */
    public StoreHeaderView storeHeader;

    /**
     * Notification listener block that will get called when {@see store.changed} notification triggered.
     */
    private MRNotification.MRNotificationBlock storeChangedBlock;

    /**
     * Notification listener block that will get called when {@see cart.updated} notification triggered.
     */
    private MRNotification.MRNotificationBlock cartUpdatedBlock;
    private MRNotification.MRNotificationBlock listUpdatedBlock;

    /**
     * Registered only by root navigators in viewDidLoad, so these stay null for child navigators
     * and before the view loads.
     */
    private MRNotification.MRNotificationBlock cartOpenBlock;
    private MRNotification.MRNotificationBlock listOpenBlock;
    private MRNotification.MRNotificationBlock notificationsOpenBlock;


    /**
     * Lazily created caches returned by cartNavigator() and listNavigator(). Once built they are
     * reused, so their mode flags reflect the setting at first creation.
     */
    private CartNavigator _cartNavigator;
    private ListNavigator _listNavigator;

    /**
     * Created only when isChild() is false; child navigators keep it null, which is why every use
     * first checks isChild() or null.
     */
    public FloatingButtonView floatingButton;



    protected BaseNavigationController(final ViewGroup containerView) {

        super(containerView);

        storeHeader = new StoreHeaderView(containerView.getContext());
        // The header spans the full width, is 44 tall and is pushed down by a 40 top margin, both
        // scaled through Utils.convertPx.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.convertPx(44));
        lp.setMargins(0, Utils.convertPx(40), 0, 0);
        storeHeader.setLayoutParams(lp);

        // Store changes may arrive off the UI thread, so the view updates are posted to the
        // container's message queue.
        storeChangedBlock = MRNotification.getInstance().listenNotification("store.changed", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> notificationInfo) {

                BaseNavigationController.this.container().post(new Runnable() {
                    @Override
                    public void run() {

                        storeHeader.updateColors();

                        // Only root navigators own a floating button.
                        if (floatingButton != null && !isChild()) floatingButton.updateColors();

                        updateStoreLabel();
                    }
                });
            }
        });

        // Keeps the cart badge in step with the number of entries in the notification's
        // "ShoppingCartItems" list; e.g. three items give a badge of 3. A missing map or list
        // leaves both the stored count and the button unchanged.
        cartUpdatedBlock = MRNotification.getInstance().listenNotification("cart.updated", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> notificationInfo) {

                final ArrayList<Object> items = notificationInfo != null ? (ArrayList<Object>) notificationInfo.get("ShoppingCartItems") : null;
                if (items != null) {
                    // The stored count is written at once so updateStoreLabel can restore it
                    // later, while the button itself is updated on the UI thread below.
                    SettingsProvider.getInstance().cartBadge = items.size();
                }

                containerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (floatingButton != null && items != null) {
                            floatingButton.setBadgeCount(items.size());
                        }
                    }
                });
            }
        });


        // List updates are counted only while the stored shopping type is 1; in online mode (2)
        // the badge keeps showing the cart count.
        listUpdatedBlock = MRNotification.getInstance().listenNotification("list.updated", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> notificationInfo) {

                final HashMap<String, Object> info = notificationInfo;
                if (SettingsProvider.getInstance().getValue("shoppingType") != null && Integer.parseInt(SettingsProvider.getInstance().getValue("shoppingType").toString()) == 1) {
                    int itemCount = 0;
                    if (info != null) {
                        // Adds the size of every list-valued entry, or, on reaching a "Groups"
                        // map, adds the sizes of its inner lists and stops. For {"Groups": {"A":
                        // [x, y], "B": [z]}} the count is 3. Entries that HashMap iterates after
                        // "Groups" are not counted.
                        for (Map.Entry<String, Object> entry : info.entrySet()) {
                            if (entry.getKey().equals("Groups") && entry.getValue() instanceof HashMap) {

                                for (Map.Entry<String, Object> innerEntry : ((HashMap<String, Object>) entry.getValue()).entrySet()) {
                                    itemCount += ((ArrayList<Object>) innerEntry.getValue()).size();
                                }
                                break;
                            }

                            if (entry.getValue() instanceof ArrayList) {
                                itemCount += ((ArrayList<Object>) entry.getValue()).size();
                            }
                        }
                    }

                    // The badge and the stored listBadge change only when this navigator has a
                    // floating button, so child navigators leave listBadge untouched.
                    if (floatingButton != null) {
                        floatingButton.setBadgeCount(itemCount);
                        SettingsProvider.getInstance().listBadge = itemCount;
                    }

                }
            }
        });

        containerView.addView(this.storeHeader);

        // Tapping store details disables the button and re-enables it 2000 ms later to absorb
        // double taps. Online mode (2) opens the online store page; otherwise it opens
        // "/store/<storeId()>" titled with storeTitle().
        storeHeader.btnStoreDetails().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                view.setEnabled(false);

                // navigate url
                if (BaseNavigationController.this.shoppingType() == 2) {
                    BaseNavigationController.this.navigateUrl("/online-store", Lang.value("{@ label.online_store @}"));
                } else {
                    BaseNavigationController.this.navigateUrl("/store/" + storeId(), storeTitle());
                }

                // for prevent double tap issue we have to use 2sec interval
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 2000);
            }
        });

        // List mode opens the store picker directly; any other mode returns to the landing page
        // flagged as a store change.
        storeHeader.btnStoreChange().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // navigate url
                if (BaseNavigationController.this.isListMode())
                    BaseNavigationController.this.navigateUrl("/store/change", BaseNavigationController.this.storeTitle());
                else {
                    BaseNavigationController.this.navigateUrl("/landing/?isFromStoreChange=true", null);
                }
            }
        });

        // isChild() depends only on the runtime type, so it already gives its final answer here
        // inside the constructor.
        if (!isChild()) {
            this.floatingButton = new FloatingButtonView(containerView.getContext());
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.convertPx(44));
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            floatingButton.setLayoutParams(lp2);
            containerView.addView(floatingButton);

            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the stored type with -1 as the default. Only 2 opens the cart, while
                    // 1, -1 or any other value opens the shopping list.
                    int shoppingType = Integer.valueOf(SettingsProvider.getInstance().getValue("shoppingType", -1).toString());
                    BaseNavigationController fNavigator = (shoppingType == 2) ? BaseNavigationController.this.cartNavigator() : BaseNavigationController.this.listNavigator();
                    // Presents the cached navigator modally over this one, animated.
                    presentViewController(fNavigator, true, null);
                }
            });
        }

        // Runs after the button exists, so the badge write in updateStoreLabel has a target for
        // root navigators.
        updateStoreLabel();
    }

    @Override
    protected String getMapperClassPath(String url) {
        // Resolves the class to instantiate for a route URL through RolloRouteMatcher.
        return RolloRouteMatcher.getMatchedClassPath(url);
    }

    // region ViewController Life Cycle

    @Override
    public void viewWillAppear(ViewController viewControllerWillAppear, Boolean animated) {
        super.viewWillAppear(viewControllerWillAppear, animated);

        // The slide menu can be dragged open only while a root navigator appears. Child navigators
        // disable it here and then adjust it on push and pop.
        RootActivity.getInstance().slideMenu().setSlideEnabled(!isChild());
    }

    @Override
    public void viewWillDispose() {
        super.viewWillDispose();


        MRNotification mRNotification = MRNotification.getInstance();

        // Every block registered in the constructor or in viewDidLoad is removed, so
        // MRNotification stops calling into this disposed navigator.
        mRNotification.unlistenNotification(this.storeChangedBlock);
        mRNotification.unlistenNotification(this.cartUpdatedBlock);
        mRNotification.unlistenNotification(this.listUpdatedBlock);
        mRNotification.unlistenNotification(this.cartOpenBlock);
        mRNotification.unlistenNotification(this.listOpenBlock);
        mRNotification.unlistenNotification(this.notificationsOpenBlock);
    }

    // endregion


    @Override
    public void viewError(MRGlue glue, Object error) {
        super.viewError(glue, error);

        // Forces any visible progress HUD away so it does not stay on screen after the error.
        HUD.getInstance().forceHide();

        ObjectMapper mapper = new ObjectMapper();

        try {
            // The error object is serialised to JSON with Jackson and sent to Crashlytics at ERROR
            // level under "Script Error". A serialisation failure only prints its stack trace.
            String errorJson = mapper.writeValueAsString(error);
            Crashlytics.log(Log.ERROR, "Script Error", errorJson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // region Class

    /**
     * Get shopping type
     *
     * isListMode return 1 (store)
     * isCartMode return 2 (online)
     * otherwise {@link SettingsProvider#getValue(String shoppingType, Object defaultValue)}
     *
     * @return int
     */
    private int shoppingType() {
        // List mode wins over cart mode. The stored setting, which defaults to 1, is used only
        // when neither mode applies.
        if (isListMode()) return 1;
        if (isCartMode()) return 2;

        return Integer.valueOf(SettingsProvider.getInstance().getValue("shoppingType", 1).toString());
    }

    /**
     * Find and return store id
     *
     * isListMode return lastUsedPhysicalStore store id
     * isCartMode return {@code "-1"}
     * otherwise return store store id
     *
     * @return string
     */
    public String storeId() {

        // In list mode a missing physical-store Id falls through to the current store's Id. Cart
        // mode always yields "-1", and with no store at all the result is the empty string.
        if (isListMode()) {
            if (SettingsProvider.getInstance().lastUsedPhysicalStore().get("Id") != null)
                return SettingsProvider.getInstance().lastUsedPhysicalStore().get("Id").toString();
        } else if (isCartMode()) return "-1";

        if (SettingsProvider.getInstance().store() != null && SettingsProvider.getInstance().store().get("Id") != null)
            return SettingsProvider.getInstance().store().get("Id").toString();

        return "";
    }

    /**
     * Find and return store title
     *
     * isListMode return {@link com.dratelix.ikea.data.SettingsProvider#lastUsedPhysicalStore} title
     * isCartMode return the online store label
     * otherwise return {@link com.dratelix.ikea.data.SettingsProvider#store()} title
     *
     * @return string
     */
    public String storeTitle() {

        // Follows the same order as storeId(): the list-mode physical store title, then the online
        // store label in cart mode, then the current store title, else an empty string.
        if (isListMode() && SettingsProvider.getInstance().lastUsedPhysicalStore().get("Title") != null)
            return SettingsProvider.getInstance().lastUsedPhysicalStore().get("Title").toString();
        else if (isCartMode()) return Lang.value("{@ label.online_store @}");

        if (SettingsProvider.getInstance().store() != null && SettingsProvider.getInstance().store().get("Title") != null)
            return SettingsProvider.getInstance().store().get("Title").toString();

        return "";
    }

    /**
     * Checks this is a {@link com.dratelix.ikea.com.dratelix.ikea.navigation.ListNavigator} or the first operation's shared context has "isListMode"
     *
     * @return boolean
     */
    private Boolean isListMode() {

        // Checked first so ListNavigator instances count as list mode even with an empty stack.
        if (this instanceof ListNavigator) return true;

        // Only the first controller on the stack is inspected, and the key counts whenever its
        // value is non-null. An empty stack, or a first controller that is not a
        // RolloOperationController, gives false.
        if (this.viewControllers().size() > 0 && this.viewControllers().get(0) instanceof RolloOperationController) {
            if (((RolloOperationController) this.viewControllers().get(0)).glue.sharedContext.get("isListMode") != null) {
                return true;
            }
        } else return false;
        return false;
    }

    /**
     * Checks this is a {@link com.dratelix.ikea.com.dratelix.ikea.navigation.CartNavigator} or the first operation's shared context has "isCartMode"
     *
     * @return boolean
     */
    private Boolean isCartMode() {

        // Mirrors isListMode(), using CartNavigator and the "isCartMode" key.
        if (this instanceof CartNavigator) return true;

        if (this.viewControllers().size() > 0 && this.viewControllers().get(0) instanceof RolloOperationController) {
            if (((RolloOperationController) this.viewControllers().get(0)).glue.sharedContext.get("isCartMode") != null) {
                return true;
            }
        } else return false;
        return false;
    }

    // endregion


    // region UiViewController Life Cycle

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        // Applies nav bar and status bar colours for the root controller before the cart and list
        // listeners are set up.
        setupColorsForCurrentViewController();
        // Only root navigators answer "cart.open" and "list.open", so each request opens one modal
        // navigator from the main stack.
        if (!isChild()) {
            cartOpenBlock = MRNotification.getInstance().listenNotification("cart.open", new MRNotification.MRNotificationBlock() {
                @Override
                public void onBlock(HashMap<String, Object> notificationInfo) {
                    // new Handler() binds to the calling thread's Looper, so these notifications
                    // must be posted on a thread that has one. The presentation then runs on a
                    // later pass of that loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The side menu closes without animation before the modal navigator is
                            // presented over it.
                            RootActivity.getInstance().slideMenu().close(false);
                            presentViewController(cartNavigator(), true, new CompletionHandler() {
                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    });
                }
            });

            listOpenBlock = MRNotification.getInstance().listenNotification("list.open", new MRNotification.MRNotificationBlock() {
                @Override
                public void onBlock(HashMap<String, Object> notificationInfo) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            RootActivity.getInstance().slideMenu().close(false);
                            presentViewController(listNavigator(), true, new CompletionHandler() {
                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    // endregion

    protected void updateStoreLabel() {
        SettingsProvider settingsProvider = SettingsProvider.getInstance();

        // In online mode the header always shows the online store label. Otherwise a store id of
        // "-1" shows the select-store prompt, and any other id shows storeTitle().
        if (shoppingType() == 2) {
            storeHeader.label().setText(Lang.value("{@ label.online_store @}"));
        } else {
            if (storeId().equals("-1"))
                (this.storeHeader).label().setText(Lang.value("{@ label.select_store @}"));
            else
                (this.storeHeader).label().setText(storeTitle());
        }

        // Root navigators show the cart badge in online mode and the list badge otherwise, using
        // the counts the notification handlers stored in SettingsProvider.
        if (!isChild()) {
            if (shoppingType() == 2) {
                floatingButton.setBadgeCount(settingsProvider.cartBadge);
            } else {
                floatingButton.setBadgeCount(settingsProvider.listBadge);
            }
        }
    }

    // endregion

    // region RolloNavigationController

    @Override
    public RolloOperationController builderForOperationController() {

        return new BaseOperationController();
    }

    /**
     * The root navigator's floating button always takes IkeaColor.backgroundColor(), whatever
     * colour is passed in. The nav bar and status bar are styled only when a navigation bar
     * exists.
     */
    public void setNavBarBackgroundColorWithForegroundColor(int backgroundColor, int foregroundColor) {

        if (!isChild()) {
            floatingButton.setBackgroundColor(IkeaColor.backgroundColor());
        }

        if (navigationBar() != null) {
            navigationBar().setBackgroundColor(backgroundColor);
            navigationBar().setTintColor(foregroundColor);

            // The title text gets 12 units of horizontal padding on each side, scaled through
            // Utils.convertPx.
            navigationBar().getTitleTextView().setPadding(Utils.convertPx(12), 0, Utils.convertPx(12), 0);

            setStatusBarColor(backgroundColor, foregroundColor);
        }
    }

    public void setStatusBarColor(int color, int foregroundColor) {
        // Window.setStatusBarColor exists from API 21, so older devices keep their status bar
        // unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            Activity activity = (Activity) this.container().getContext();
            Window window = activity.getWindow();

            window.setStatusBarColor(color);

            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // A foreground of -1 (0xFFFFFFFF, opaque white) clears the light-status-bar flag so
            // icons draw light, and any other foreground sets it for dark icons. All other
            // visibility flags are kept.
            decorView.setSystemUiVisibility(
                    foregroundColor == -1 ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
    }

    protected int getStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            Activity activity = (Activity) this.container().getContext();
            Window window = activity.getWindow();

            return window.getStatusBarColor();
        }

        // Below API 21 both status bar getters return 0.
        return 0;
    }

    protected int getStatusBarForegroundColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            Activity activity = (Activity) this.container().getContext();
            Window window = activity.getWindow();
            int flags = window.getDecorView().getSystemUiVisibility();

            // Reports white (-1) only when no system UI visibility flags are set at all, and black
            // (-16777216, 0xFF000000) when any flag is set.
            return (flags == 0) ? -1 : -16777216;
        }

        return 0;
    }

    /**
     * Controllers with a non-empty title get the theme colours. Untitled ones get a white bar with
     * a black foreground, which also turns on dark status bar icons through setStatusBarColor. The
     * store header is shown when the controller is null or sets shouldShowStoreHeader, and hidden
     * otherwise.
     */
    public void navBarAttributionsForController(BaseOperationController viewController) {

        if (viewController.navigationItem().getTitle() != null && viewController.navigationItem().getTitle().length() > 0) {
            this.setNavBarBackgroundColorWithForegroundColor(IkeaColor.backgroundColor(), IkeaColor.foregroundColor());
        } else {
            this.setNavBarBackgroundColorWithForegroundColor(-1, -16777216);
        }

        // headerView
        if (viewController == null || viewController.shouldShowStoreHeader)
            storeHeader.setVisibility(View.VISIBLE);
        else
            storeHeader.setVisibility(View.GONE);
    }

    public void prepareNavBarForController(BaseOperationController viewController) {
        navBarAttributionsForController(viewController);
    }

    public void setupColorsForCurrentViewController() {

        if (this.viewControllers() != null && this.viewControllers().size() > 0) {
            // Styling follows the root controller, which must be a BaseOperationController for the
            // cast to succeed.
            navBarAttributionsForController((BaseOperationController) viewControllers().get(0));
        }
    }

    public CartNavigator cartNavigator() {

        // Child navigators never own a cart or list navigator and get null.
        if (this.isChild()) return null;

        if (_cartNavigator == null) {
            RolloOperationContext ctx = new RolloOperationContext.Builder().buildWithURLString("/cart");

            // The "isCartMode" flag is added only when the stored shopping type is 1 at first
            // creation; later calls return the cached navigator unchanged.
            if (SettingsProvider.getInstance().getValue("shoppingType") != null && Integer.parseInt(SettingsProvider.getInstance().getValue("shoppingType").toString()) == 1) {
                ctx.data().put("isCartMode", 1);
            }

            RelativeLayout view = new RelativeLayout(this.getContext());
            view.setBackgroundColor(Color.WHITE);
            _cartNavigator = new CartNavigator.Builder(view).buildWithContext(ctx, Lang.value("{@ label.shopping_cart @}"));

            // The cart navigator uses the blue palette with a white foreground and records this
            // navigator as its owner.
            _cartNavigator.navBarBackgroundColor = IkeaColor.PaletteBlue;
            _cartNavigator.foregroundColor = Color.WHITE;
            _cartNavigator.owner = this;
        }

        // Header colours are re-applied on every call, not only on creation.
        _cartNavigator.storeHeader.overrideOnlineColors();

        return _cartNavigator;
    }

    public ListNavigator listNavigator() {

        if (this.isChild()) return null;

        if (_listNavigator == null) {
            RolloOperationContext ctx = new RolloOperationContext.Builder().buildWithURLString("/shopping-list-detail");

            // Mirrors cartNavigator(): "isListMode" is added when the stored type is 2, and the
            // navigator gets the yellow palette with a black foreground.
            if (SettingsProvider.getInstance().getValue("shoppingType") != null && Integer.parseInt(SettingsProvider.getInstance().getValue("shoppingType").toString()) == 2) {
                ctx.data().put("isListMode", 1);
            }

            RelativeLayout view = new RelativeLayout(this.getContext());
            view.setBackgroundColor(Color.WHITE);
            _listNavigator = new ListNavigator.Builder(view).buildWithContext(ctx, Lang.value("{@ label.shopping_list @}"));

            _listNavigator.navBarBackgroundColor = IkeaColor.PaletteYellow;
            _listNavigator.foregroundColor = Color.BLACK;
            _listNavigator.owner = this;
        }

        _listNavigator.storeHeader.overrideStoreColors();

        return _listNavigator;
    }

    protected Boolean isChild() {

        // The navigator's type alone decides child status; AuthNavigator is one such
        // ChildNavigator.
        return (this instanceof ChildNavigator);
    }

    public void hideFloatingButton(Boolean animated) {

        if (!this.isChild()) {
            // Visibility switches at once. Child navigators have no button, so the call does
            // nothing for them.
            floatingButton.setVisibility(View.GONE);
        }
    }

    public void showFloatingButton(Boolean animated) {

        if (!this.isChild()) {
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void operationDidPush(RolloOperationController viewControllerDidPushed, Boolean animated) {
        super.operationDidPush(viewControllerDidPushed, animated);

        if (this.isChild()) {
            // For child navigators the slide menu is enabled only while more than one controller
            // is stacked. Pushing a second operation gives size 2 and enables it, and popping back
            // to one disables it.
            RootActivity.getInstance().slideMenu().setSlideEnabled(this.viewControllers().size() > 1);
        }
    }

    @Override
    public void operationDidPop(RolloOperationController viewControllerDidPopped, Boolean animated) {
        super.operationDidPop(viewControllerDidPopped, animated);

        if (this.isChild()) {
            RootActivity.getInstance().slideMenu().setSlideEnabled(this.viewControllers().size() > 1);
        }
    }

    @Override
    public void operationWillPop(final RolloOperationController viewControllerWillPopped, Boolean animated) {
        super.operationWillPop(viewControllerWillPopped, animated);

        // The label and header colours are refreshed before the transition. Shopping types other
        // than 1 and 2 keep the current header colours.
        updateStoreLabel();

        if (shoppingType() == 1) {
            storeHeader.overrideStoreColors();
        } else if (shoppingType() == 2) {
            storeHeader.overrideOnlineColors();
        }
    }

    @Override
    public void operationWillPush(RolloOperationController viewControllerWillPush, Boolean animated) {
        super.operationWillPush(viewControllerWillPush, animated);

        // Performs the same refresh as operationWillPop, for the controller about to be pushed.
        updateStoreLabel();

        if (shoppingType() == 1) {
            storeHeader.overrideStoreColors();
        } else if (shoppingType() == 2) {
            storeHeader.overrideOnlineColors();
        }
    }
    // endregion


    /**
     * Builder class for MainNavigation Controller
     */
    public static class Builder extends RolloNavigationController.Builder<BaseNavigationController> {

        public Builder(ViewGroup containerView) {
            super();
            // Stores a new navigator for the inherited builder methods to configure and return.
            _navigationController = new BaseNavigationController(containerView);
        }
    }

}
