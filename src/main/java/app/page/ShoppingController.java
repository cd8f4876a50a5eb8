/*
 * Base navigator for shopping pages that adds a store header near the top and, unless the instance
 * is standalone, a bottom badge button opening the cart or the shopping list. The mode, 1 for
 * shopping list and 2 for cart, comes from the instance's class, then from flags in the first
 * page's bridge context, then from the session's "shoppingType"; header title, badge count, header
 * theme and store navigation all follow it. Event-bus listeners added in the constructor and in
 * viewDidLoad keep the header and badge in step with store, cart and list changes, and all are
 * removed in viewWillDispose. Cart and list navigators are created lazily, cached, and presented
 * modally over this one.
 */
package app.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import app.api2.AuthSession;
import app.api2.SessionSettings;
import app.common.AppUtils;
import app.common.LocalizedStrings;
import app.common.ProgressHudManager;
import app.common.ThemeColors;
import app.datepicker.EventBus;
import app.datepicker.WebViewBridge;
import com.dratelix.serialization.json.JSONSerializer;
import app.router.RolloPackage;
import app.search.SearchHeader;
import app.search.ShoppingModeButton;
import app.util.KeyboardUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.BaseOperationController;
import com.dratelix.rollo.ui.ControllerRegistry;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.Navigator;
import com.dratelix.rollo.ui.RouteState;
import com.dratelix.uikit.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingController extends Navigator {

    /**
     * Built lazily by getCartController and kept for this navigator's life; never built when
     * standalone.
     */
    private CartController cartController;
    /**
     * Built lazily by getListController, same rules as the cart navigator.
     */
    private ShoppingListController listController;

    /**
     * Added to the container in the constructor, 44dp tall and 40dp below the top.
     */
    public SearchHeader storeButton;
    /**
     * Exists only for non-standalone instances and stays null otherwise, so every use is guarded
     * by isStandalone.
     */
    public ShoppingModeButton cartBadgeButton;

    /**
     * True for CartController instances, or when the first stacked page is a hybrid page whose
     * bridge context has any value under "isCartMode". ShoppingListController extends
     * CartController, so list navigators also pass; callers that must tell the two apart test
     * isListMode first.
     */
    private Boolean isCartMode() {
        if (this instanceof CartController) {
            return true;
        } else {
            if (getControllers().size() > 0 && getControllers().get(0) instanceof HybridPageController) {
                HybridPageController op = (HybridPageController)getControllers().get(0);
                if(op.glue.contextData.get("isCartMode") != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * True for ShoppingListController instances, or when the first page's context has
     * "isListMode", which getListController puts there only while the session mode is 2.
     */
    private Boolean isListMode() {
        if (this instanceof ShoppingListController) {
            return true;
        } else {
            if (getControllers().size() > 0 && getControllers().get(0) instanceof HybridPageController) {
                HybridPageController op = (HybridPageController)getControllers().get(0);
                if(op.glue.contextData.get("isListMode") != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    // 1 = shopping list, 2 = cart
    private int getShoppingType() {
        // List mode is tested before cart mode because list navigators are CartController
        // instances too.
        if (isListMode()) {
            return 1;
        }
        if (isCartMode()) {
            return 2;
        }
        // Session fallback defaults to 1 when absent; the value goes through toString, so a stored
        // number or numeric string both parse, while any other text throws NumberFormatException.
        return Integer.valueOf(SessionSettings.getInstance().getOrDefault("shoppingType", 1).toString());
    }

    /**
     * Order: header built and added, listeners registered, badge button added for non-standalone
     * instances, then the header filled once. isStandalone is called here during construction, so
     * overrides must not depend on the subclass's own fields, which are still unset.
     */
    protected ShoppingController(ViewGroup container) {
        super(container);
        storeButton = new SearchHeader(container.getContext());  
        // Sizes are in dp converted to rounded pixels: a 44dp band starting 40dp from the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(44));
        params.setMargins(0, AppUtils.dipToPxRounded(40), 0, 0);
        storeButton.setLayoutParams(params);
        // Handled only while the container exists; theme, badge colours and title are updated in a
        // runnable posted to the container's message queue.
        storeChangedListener = EventBus.getInstance().addBlockListener("store.changed", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> param) {
                if (container() != null) {
                    container().post(new Runnable() {
                        @Override
                        public void run() {
                            storeButton.applyTheme();
                            if (cartBadgeButton != null && !isStandalone()) {
                                cartBadgeButton.refreshColors();
                            }
                            refreshStoreHeader();
                        }
                    });
                }
            }
        });
        
        cartUpdatedListener = EventBus.getInstance().addBlockListener("cart.updated", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> param) {
                // Ignored unless the session mode is exactly 2; a missing value returns early. The
                // session cart count is updated before the badge update is posted, so a later
                // refreshStoreHeader shows the new count even on navigators without a badge.
                if (SessionSettings.getInstance().get("shoppingType") == null || Integer.parseInt(SessionSettings.getInstance().get("shoppingType").toString()) != 2) {
                    return;
                }
                // A null param or missing "ShoppingCartItems" leaves both the session count and
                // the badge unchanged.
                final ArrayList<Object> cartItems = param != null ? (ArrayList<Object>)param.get("ShoppingCartItems") : null;
                if (cartItems != null) SessionSettings.getInstance().shoppingCartItemCount = cartItems.size();
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cartBadgeButton != null && cartItems != null) {
                            cartBadgeButton.setBadgeCount(cartItems.size());
                        }
                    }
                });
            }
        });

        listUpdatedListener = EventBus.getInstance().addBlockListener("list.updated", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> param) {
                // Runs only in list mode. If a "Groups" map is met, the sizes of all its lists are
                // added and the scan stops; otherwise the sizes of top-level list values are
                // summed. Example: {"Groups":{"g1":[a,b],"g2":[c]}} gives 3, and
                // {"Items":[a,b,c,d]} gives 4; a null param gives 0.
                if (SessionSettings.getInstance().get("shoppingType") != null && Integer.parseInt(SessionSettings.getInstance().get("shoppingType").toString()) == 1) {
                    int itemCount = 0;
                    if (param != null) {
                        for (HashMap.Entry<String, Object> entry : param.entrySet()){
                            if (entry.getKey().equals("Groups") && entry.getValue() instanceof HashMap) {
                                HashMap<String, Object> map = (HashMap<String, Object>)entry.getValue();
                                for (HashMap.Entry<String, Object> i : map.entrySet()) {
                                    // Every value inside "Groups" must be a list, as it is cast.
                                    ArrayList<Object> list = (ArrayList<Object>)i.getValue();
                                    itemCount += list.size();
                                }
                                break;
                            }
                            if (entry.getValue() instanceof ArrayList) {
                                itemCount += ((ArrayList<Object>)entry.getValue()).size();
                            }
                        }
                    }
                    // The session list count is stored only when this navigator has a badge, so
                    // standalone navigators never update it.
                    if (cartBadgeButton != null) {
                        cartBadgeButton.setBadgeCount(itemCount);
                        SessionSettings.getInstance().shoppingListItemCount = itemCount;
                    }
                }
            }
        });

        container.addView(storeButton);

        storeButton.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled at once and re-enabled by the runnable posted below after
                // 2000 ms, so a second tap within that window does nothing.
                v.setEnabled(false);
                // open store selection page
                if (getShoppingType() == 2) {
                    navigate("/online-store", LocalizedStrings.localize("{@ label.online_store @}"));
                } else {
                    // Non-cart modes open the page for the current store id: id 42 gives
                    // "/store/42", and with no store getStoreId returns "" so the path is
                    // "/store/".
                    navigate("/store/" + getStoreId(), getStoreTitle());
                }
                //respect to double click
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 2000);
            }
        });

        storeButton.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // List mode goes to the store-change page with the store title; other modes go to
                // the landing page flagged isFromStoreChange and with no title.
                if (isListMode()) {
                    navigate("/store/change", getStoreTitle());
                } else {
                    navigate("/landing/?isFromStoreChange=true", null);
                }
            }
        });

        // Only non-standalone navigators get the badge button: full width, 44dp tall, pinned to
        // the container's bottom.
        if (!isStandalone()) {
            cartBadgeButton = new ShoppingModeButton(container.getContext());
            RelativeLayout.LayoutParams cartBadgeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(44));
            cartBadgeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cartBadgeButton.setLayoutParams(cartBadgeButtonParams);
            container.addView(cartBadgeButton);

            cartBadgeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewController cont;
                    // Reads the session mode with default -1, so a missing value opens the list;
                    // unlike getShoppingType it ignores this navigator's own mode. The getters are
                    // non-null here because this listener exists only on non-standalone
                    // navigators.
                    int shoppingType = Integer.valueOf(SessionSettings.getInstance().getOrDefault("shoppingType", -1).toString());
                    if (shoppingType == 2) {
                        cont = getCartController();
                    } else {
                        cont = getListController();
                    }
                    // Presented only when the cached navigator has a container.
                    if (cont.container() != null) {
                        ShoppingController.this.presentViewController(cont, true, null);
                    }
                }
            });
        }
        // Header title and badge filled once at construction; later updates come from the
        // listeners and page transitions.
        refreshStoreHeader();
    }

    @Override
    protected String resolveControllerClass(String className) {
        return ControllerRegistry.lookupControllerClass(className);
    }

    /**
     * For standalone navigators the slide menu is enabled only while more than one page is
     * stacked: one page disables it, two enable it.
     */
    @Override
    public void onOperationShown(HybridPageController operationController, Boolean animated) {
        super.onOperationShown(operationController, animated);
        //update parent sliding menu state
        if (isStandalone()) {
            RootActivity.getTopInstance().getSlideMenu().setSlideEnabled(getControllers().size() > 1);
        }
    }
    
	/**
	 * Same slide-menu rule as onOperationShown, applied when a page is pushed.
	 */
	@Override
	public void onOperationPushed(HybridPageController operationController,
			Boolean animated) {
		super.onOperationPushed(operationController, animated);
        //update parent sliding menu state
        if (isStandalone()) {
            RootActivity.getTopInstance().getSlideMenu().setSlideEnabled(getControllers().size() > 1);
        }
	}

    /**
     * After the base handling the header is refreshed and themed: dark in list mode, light in cart
     * mode; any other mode value leaves the theme as it was.
     */
    @Override
    public void onOperationLeaving(HybridPageController operationController, Boolean animated) {
        super.onOperationLeaving(operationController, animated);
        refreshStoreHeader();

        if (getShoppingType() == 1) {
            storeButton.useDarkTheme();
        } else if (getShoppingType() == 2) {
            storeButton.useLightTheme();
        }
    }

    /**
     * Same refresh and theming as onOperationLeaving, applied when a page enters.
     */
    @Override
    public void onOperationEntered(HybridPageController operationController, Boolean animated) {
        super.onOperationEntered(operationController, animated);
        refreshStoreHeader();

        if (getShoppingType() == 1) {
            storeButton.useDarkTheme();
        } else if (getShoppingType() == 2) {
            storeButton.useLightTheme();
        }
    }

    /**
     * Routes whose entry preconditions include "auth" are refused while logged out; an "auth.init"
     * event carries the login url under "u" and the localized button title under "t", and false is
     * returned without calling onDone. Null preconditions mean no requirement.
     */
    @Override
    public Boolean canNavigate(RolloPackage.ResolvedRoute route, String url, Boolean shouldRefresh, CompletionHandler onDone) {
        boolean hasAuth = route.entry.preconditions != null && route.entry.preconditions.contains("auth");
        if(hasAuth && !AuthSession.getInstance().isLoggedIn()){
            HashMap<String, Object> params = new HashMap<>();
            params.put("u", "/login");
            params.put("t", LocalizedStrings.localize("{@ button.login @}"));
            EventBus.getInstance().notifyEvent("auth.init", params, null);
            return false;
        }
        return true;
    }

    /**
     * After the base handling, the topmost progress HUD is dismissed and the error, serialized to
     * JSON, is added to the Crashlytics log; a serialization failure is only printed, never
     * rethrown.
     */
    @Override
    public void onResult(WebViewBridge sender, Object error) {
        super.onResult(sender, error);
        // cancel progressHUD
        ProgressHudManager.getInstance().dismissTop();
        JSONSerializer serializer = new JSONSerializer();
        try {
            FirebaseCrashlytics.getInstance().log("Script Error: " + serializer.stringify(error));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when standalone. Otherwise a navigator for "/cart" is built once in a white
     * RelativeLayout with a blue bar, white tint and this navigator as parent; the "isCartMode"
     * flag goes into the route context only while the session mode is 1. Every call, cached or
     * not, switches its store header to the light theme.
     */
    public CartController getCartController() {
        if(isStandalone()){
            return null;
        }
        if(cartController == null){
            RouteState route = new RouteState.RouteStateFactory().forPage("/cart");
            if (SessionSettings.getInstance().get("shoppingType") != null && Integer.parseInt(SessionSettings.getInstance().get("shoppingType").toString()) == 1) {
                route.getContext().put("isCartMode", 1);
            }
            
            RelativeLayout r = new RelativeLayout(getContext());
            r.setBackgroundColor(Color.WHITE);
            CartController.CartControllerFactory fac = new CartController.CartControllerFactory(r);
            cartController = fac.buildRootWithTitle(route, LocalizedStrings.localize("{@ label.shopping_cart @}"));
            cartController.navigationColor = ThemeColors.colorBlue;
            cartController.tintColor = Color.WHITE;
            cartController.parentController = this;
        }
        cartController.storeButton.useLightTheme();
        return cartController;
    }

    /**
     * Leaving search before a route from its results: a search page on top of this stack is closed
     * as its cancel button does, so the route is pushed where the search page was.
     */
    public void setSearchActive(Boolean active) {
        if (!active && getTopController() instanceof com.dratelix.ikea.controller.SearchViewController) {
            ((com.dratelix.ikea.controller.SearchViewController) getTopController()).searchHeaderShow(false);
        }
    }

    /**
     * Has no effect on standalone navigators, which have no badge button.
     */
    public void hideCartButton(Boolean animated) {
        // do not hide if controller is standalone
        if (!isStandalone()) {
            cartBadgeButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * True for every subclass implementing DismissibleScreen; such navigators get no badge button,
     * no cart or list navigators, and a disabled slide menu on appearance.
     */
    protected Boolean isStandalone() {
        return this instanceof DismissibleScreen;
    }

    /**
     * Mirror of getCartController for "/shopping-list-detail": yellow bar, black tint and dark
     * header theme; the "isListMode" flag goes into the route context only while the session mode
     * is 2.
     */
    public ShoppingListController getListController() {
        if(isStandalone()){
            return null;
        }
        if(listController == null){
            RouteState route = new RouteState.RouteStateFactory().forPage("/shopping-list-detail");
            if (SessionSettings.getInstance().get("shoppingType") != null && Integer.parseInt(SessionSettings.getInstance().get("shoppingType").toString()) == 2) {
                route.getContext().put("isListMode", 1);
            }
            RelativeLayout r = new RelativeLayout(getContext());
            r.setBackgroundColor(Color.WHITE);
            ShoppingListController.ShoppingListControllerFactory fac = new ShoppingListController.ShoppingListControllerFactory(r);
            listController = fac.buildRootWithTitle(route, LocalizedStrings.localize("{@ label.shopping_list @}"));
            listController.navigationColor = ThemeColors.colorYellow;
            listController.tintColor = Color.BLACK;
            listController.parentController = this;
        }
        listController.storeButton.useDarkTheme();
        return listController;
    }

    /**
     * A non-empty title on the navigation item selects the theme colours; otherwise the bar is white
     * with black tint. The header is visible only when the operation asks for it.
     */
    public void applyNavigationStyle(BaseOperationController op) {
        if (op.navigationItem().getTitle() != null && op.navigationItem().getTitle().length() > 0) {
            setNavigationColors(ThemeColors.themeAccentColor(), ThemeColors.themeTextColor());
        }else {
            setNavigationColors(Color.WHITE, Color.BLACK);
        }
        if (op.shouldShowStoreHeader) {
            storeButton.setVisibility(View.VISIBLE);
        } else {
            storeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same effect as applyNavigationStyle.
     */
    public void refreshNavigationStyle(BaseOperationController op) {
        applyNavigationStyle(op);
    }

    /**
     * On non-standalone navigators the badge always takes the theme accent colour, whatever
     * colours are passed. Bar colours, 12dp title padding and status bar colours change only when
     * a navigation bar exists.
     */
    public void setNavigationColors(int backgroundColor, int tintColor){
        // do not set badge colors from here when controller is standalone
        if (!isStandalone()) {
            cartBadgeButton.setBackgroundColor(ThemeColors.themeAccentColor());
        }        
        if(navigationBar() != null){
            navigationBar().setBackgroundColor(backgroundColor);
            navigationBar().setTintColor(tintColor);
            navigationBar().getTitleTextView().setPadding(AppUtils.dipToPxRounded(12), 0, AppUtils.dipToPxRounded(12), 0);
            setStatusBarColors(backgroundColor, tintColor);
        }
    }

    public void setStatusBarColors(int backgroundColor, int tintColor) {
        // The container's context must be an Activity, as it is cast.
        Activity activity = (Activity)container().getContext();
        Window window = activity.getWindow();
        // status bar takes the navigation bar color
        window.setStatusBarColor(backgroundColor);

        // modify icons to ensure text is displayed correctly
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // The light-status-bar flag, which gives dark icons, is cleared only when the tint is
        // exactly white and set for any other tint. Example: cart (blue, white) clears it for
        // light icons; list (yellow, black) sets it for dark icons.
        flags = tintColor == Color.WHITE ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * The three listeners added in the constructor; each is removed in viewWillDispose.
     */
    private EventBus.BlockListener storeChangedListener;
    private EventBus.BlockListener cartUpdatedListener;
    private EventBus.BlockListener listUpdatedListener;

    /**
     * The first stacked page must be a BaseOperationController, as it is cast; with no pages
     * nothing is styled.
     */
    public void applyFirstControllerStyle(){
        if(getControllers() != null && getControllers().size() > 0){
            BaseOperationController op = (BaseOperationController)getControllers().get(0);
            applyNavigationStyle(op);
        }
    }

    public void showCartButton(Boolean animated) {
        // do not show if controller is standalone
        if (!isStandalone()) {
            cartBadgeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List mode prefers the last used physical store's id; cart mode, when not list mode, returns
     * "-1"; otherwise, or when the physical store has no id, the session store's id, and "" when
     * there is none.
     */
    public String getStoreId() {
        if (isListMode()) {
            if (SessionSettings.getInstance().getLastUsedPhysicalStore().get("Id") != null) {
                return SessionSettings.getInstance().getLastUsedPhysicalStore().get("Id").toString();
            }
        } else if (isCartMode()) {
            return "-1";
        }

        if (SessionSettings.getInstance().getStore() != null && SessionSettings.getInstance().getStore().get("Id") != null) {
            return SessionSettings.getInstance().getStore().get("Id").toString();
        }
        return "";
    }

    /**
     * Same order as getStoreId, but cart mode yields the localized online-store label; since list
     * navigators also count as cart mode, a list navigator whose physical store has no title gets
     * that label.
     */
    public String getStoreTitle() {
        if (isListMode() && SessionSettings.getInstance().getLastUsedPhysicalStore().get("Title") != null) {
            return SessionSettings.getInstance().getLastUsedPhysicalStore().get("Title").toString();
        }
        if (isCartMode()) {
            return LocalizedStrings.localize("{@ label.online_store @}");
        }

        if (SessionSettings.getInstance().getStore() != null && SessionSettings.getInstance().getStore().get("Title") != null) {
            return SessionSettings.getInstance().getStore().get("Title").toString();
        }
        return "";
    }

    /**
     * The header title is the online-store label in mode 2, the select-store label when the store
     * id is "-1", and the store title otherwise; the badge shows the session cart count in mode 2
     * and the list count in every other mode.
     */
    protected void refreshStoreHeader() {
        SessionSettings settings = SessionSettings.getInstance();

        // store header title
        if (getShoppingType() == 2) {
            storeButton.getTitleView().setText(LocalizedStrings.localize("{@ label.online_store @}"));
        } else if (getStoreId().equals("-1")){
            storeButton.getTitleView().setText(LocalizedStrings.localize("{@ label.select_store @}"));
        } else {
            storeButton.getTitleView().setText(getStoreTitle());
        }

        // set cart count for header badge button
        if (!isStandalone()) {
            if (getShoppingType() == 2) {
                cartBadgeButton.setBadgeCount(settings.shoppingCartItemCount);
            } else {
                cartBadgeButton.setBadgeCount(settings.shoppingListItemCount);
            }
        }
    }
    
    @Override
    public void viewDidLoad() {
        // The bar is styled from the first page before the open listeners are added, and those
        // listeners exist only on non-standalone navigators.
        super.viewDidLoad();
        applyFirstControllerStyle();
        if (!isStandalone()) {
        	cartOpenListener = EventBus.getInstance().addBlockListener("cart.open", new EventBus.BlockListener() {
                @Override
                public void onBlock(HashMap<String, Object> params) {
                    // The Handler posts to the calling thread's message loop, so the menu closes
                    // and the cart is presented after the current event dispatch returns.
                    new Handler().post(new Runnable() {
						@Override
						public void run() {
		                    RootActivity.getTopInstance().getSlideMenu().close(false);
		                    presentViewController(getCartController(), true, new ViewController.DismissCallback() {
		                        @Override
		                        public void onDismissed() {
		                            // empty implementation
		                        }
		                    });							
						}
					});
                }
            });
        	listOpenListener = EventBus.getInstance().addBlockListener("list.open", new EventBus.BlockListener() {
                @Override
                public void onBlock(HashMap<String, Object> params) {
                    // Same deferred flow as the cart listener, presenting the cached list
                    // navigator instead.
                    new Handler().post(new Runnable() {
						@Override
						public void run() {
		                    RootActivity.getTopInstance().getSlideMenu().close(false);
		                    presentViewController(getListController(), true, new ViewController.DismissCallback() {
		                        @Override
		                        public void onDismissed() {
		                            // empty implementation
		                        }
		                    });							
						}
					});
                }
            });
        }
    }
    
    /**
     * Non-standalone navigators enable the slide menu on every appearance; standalone ones disable
     * it here and later toggle it by stack depth on show and push.
     */
    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated) {
        super.viewWillAppear(viewController, animated);
        // set sidebar reaction
        RootActivity.getTopInstance().getSlideMenu().setSlideEnabled(!isStandalone());
    }
    
    private EventBus.BlockListener cartOpenListener;
    private EventBus.BlockListener listOpenListener;
    
    @Override
    public void viewWillDisappear(ViewController into, Boolean animated) {
       	// The keyboard is hidden before the base handling, and only for DismissibleScreen
       	// instances.
       	if (this instanceof DismissibleScreen) {
            // hide keyboard when leaving this page
       		KeyboardUtils.hideKeyboard(RootActivity.getTopInstance());
    	}
        super.viewWillDisappear(into, animated);
    }
    
    @Override
    public void viewWillDispose() {
    	// After the base dispose, all five listeners this class registers are removed; the open
    	// listeners exist only on non-standalone navigators.
    	super.viewWillDispose();
    	//remove listeners
    	EventBus eventBus = EventBus.getInstance();
    	eventBus.removeBlockListener(storeChangedListener);
    	eventBus.removeBlockListener(cartUpdatedListener);
    	eventBus.removeBlockListener(cartOpenListener);
    	eventBus.removeBlockListener(listOpenListener);
    	eventBus.removeBlockListener(listUpdatedListener);
    }

    @Override
    public HybridPageController createDefaultOperation() {
        return new BaseOperationController();
    }
}
