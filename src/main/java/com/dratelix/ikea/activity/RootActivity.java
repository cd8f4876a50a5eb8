/*
 * Builds and runs the app's main screen: a white frame holding a slide menu, whose content pane
 * carries the page navigator, with an optional web menu pane and an overlay controller drawn
 * above. The first page comes from the "params" launch extra and the stored session settings. Live
 * instances are kept in a static list, so getTopInstance returns the newest one that has not been
 * destroyed. Deep links, app links and push notification ids arriving in intents are routed into
 * the main navigator. Back presses go through the overlay, the tutorial and any presented or
 * pushed controllers before the activity leaves the task. Picker and permission results go to
 * public callback fields that callers set before starting each request.
 */
package com.dratelix.ikea.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.ikea.controller.MenuViewController;
import com.dratelix.ikea.controller.TutorialViewController;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.Navigator;
import com.dratelix.rollo.ui.RolloBaseActivity;
import com.dratelix.rollo.ui.RouteState;
import com.dratelix.uikit.NavigationController;
import com.dratelix.uikit.ViewController;

import api.ApiClient;
import app.api2.AuthSession;
import app.api2.PushHelper;
import app.api2.SessionSettings;
import app.api2.TutorialSettings;
import app.api2.WebResourceHost;
import app.common.AppUtils;
import app.common.DeepLinkHandler;
import app.common.ImageFiles;
import app.common.ProgressHudManager;
import app.common.ThemeColors;
import app.datepicker.EventBus;
import app.imagepicker.ImagePickerListener;
import app.imagepicker.PermissionResult;
import app.imagepicker.PickerMode;
import app.page.ReturnToRootController;
import app.page.ReturnToRootController.ReturnToRootControllerFactory;
import app.router.RolloPackage;
import app.router.RouteTable;
import app.search.SlideEnabledMenu;
import inbox.InboxManager;
import inbox.PushMessage;

import com.dratelix.rollo.interfaces.RolloImagePickerCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.tangke.slidemenu.SlideMenu;

import network.ResponseCallback;
import api.client.ApiResponse;

import callback.ActivityCallbackHost;
import callback.ActivityResultCallback;

import permission.PermissionCallback;
import permission.PermissionHelper;

public class RootActivity extends RolloBaseActivity implements ActivityCallbackHost {

    /**
     * onCreate appends each activity and onDestroy removes it, so the last element is always the
     * newest live instance, which is what getTopInstance returns.
     */
    private static List<RootActivity> instances = new ArrayList<>();

    /**
     * Assigned only through setNavigationController, whose cast means any controller passed in
     * must be a ReturnToRootController.
     */
    private ReturnToRootController mainController;
    private ActivityResultCallback activityResultCallback;
    /**
     * Where the camera writes its photo; onActivityResult copies from it when the camera picker
     * returns, and a null value turns the pick into a failure.
     */
    public Uri cameraImageUri = null;

    public RolloImagePickerCallback bridge;
    /**
     * Set in onPause and cleared in onResume after the version check, so the check runs only on
     * resumes that follow a pause, not on the first start.
     */
    private Boolean pausedFlag = false;
    private ViewController overlayController;
    private FrameLayout rootFrame;
    /**
     * When false, showTutorial does nothing, whatever the tutorial settings say.
     */
    public boolean tutorialEnabled = true;

    private MenuViewController menuController;
    private SlideEnabledMenu slideMenu;

    public ImagePickerListener imagePickerCallback;

    public PermissionCallback permissionCallback = null;

    /**
     * Called from onCreate only when web resources are already loaded; builds the whole view tree
     * and picks the first page.
     */
    private void initViews() {
        rootFrame = new FrameLayout(this);
        slideMenu = new SlideEnabledMenu(this);
        slideMenu.setBackgroundColor(Color.WHITE);
        rootFrame.addView(slideMenu);

        rootFrame.setBackgroundColor(Color.WHITE);
        // ADJUST_RESIZE makes the soft keyboard shrink the window instead of covering it;
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(rootFrame);

        //status bar color changing
        Window window = getWindow();
        // The translucent flag must be cleared and system bar backgrounds drawn, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeColors.themeTextColor());

        View decor = getWindow().getDecorView();
        // The light status bar flag makes the status bar icons dark so they show against the theme
        // colour.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // onDestroy detaches the HUD, so attach and detach stay paired over this activity's life.
        ProgressHudManager.getInstance().attach(this);

        // Shows the "m" value of a "ui.toast" event as a centred toast, cancels it after 3000 ms
        // and vibrates the device; events without "m" are ignored. The listener is kept so
        // onDestroy can unregister it from the global bus.
        toastListener = EventBus.getInstance().addBlockListener("ui.toast", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> params) {
                if (params.containsKey("m")) {
                    final Toast toast = Toast.makeText(RootActivity.this, (String) params.get("m"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 3000);

                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // Vibrate for 500 milliseconds
                    vibrator.vibrate(500);
                }
            }
        });

        // Content pane of the slide menu; every navigator built below draws its pages into this
        // layout.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);
        relativeLayout.setScrollContainer(true);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        // Startup state from the "app.main" package; the "ic" launch value can replace its context
        // further down.
        RouteState state = new RouteState.RouteStateFactory().forStartup("app.main");
        SessionSettings settings = SessionSettings.getInstance();
        // The same width is used for both the primary and the secondary menu panes.
        int menuWidth = SlideMenu.getMenuWidth(this);

        slideMenu.setEdgeSlideEnable(true);
        slideMenu.setSlideEnabled(true);
        slideMenu.setSlideMode(SlideMenu.SLIDE_MODE_SLIDE_CONTENT);
        slideMenu.setSlideDirection(SlideMenu.SLIDE_DIRECTION_RIGHT);

        slideMenu.addView(relativeLayout, new SlideMenu.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, SlideMenu.LayoutParams.ROLE_CONTENT));

        // With no store in the session, the navigator is built from the startup state alone, and
        // no launch params are read and no menu is created, so menuController stays null.
        if (settings.getStore() == null) {
            setNavigationController(new ReturnToRootControllerFactory(relativeLayout).buildRoot(state));
        } else {
            HashMap<String, Object> launchParams= null;
            // This is the pendingParams map that SplashActivity passes in launchRoot; the keys
            // read below are "u", "ic", "t", "n" and "hideMenu".
            if(this.getIntent().getSerializableExtra("params") != null)
                launchParams = (HashMap<String, Object>) this.getIntent().getSerializableExtra("params"); 
            //openning url from notificaiton or deep link
            if(IkeaApplication.getInstance().isUpdateChecked)
            {
                // isUpdateChecked is set by SplashActivity when the server answers with
                // ServiceUnavailableException; returning here also skips the menu, the HUD hide,
                // the overlay controller and handleIntent below.
                setNavigationController(new ReturnToRootControllerFactory(relativeLayout).buildFromUrl("/error-page", state, null));
                return;
            }else
                    if (launchParams != null && launchParams.containsKey("u") && ((String) launchParams.get("u")).length() > 0) {

                if(launchParams.containsKey("ic"))
                    state.setContext((HashMap<String, Object>)launchParams.get("ic"));

                setNavigationController(new ReturnToRootControllerFactory(relativeLayout).buildFromUrl((String) launchParams.get("u"), state ,launchParams.containsKey("t") ? (String) launchParams.get("t") : null));
            } else if (settings.getStore().containsKey("Id") && settings.getStore().get("Id").equals(-1)) {
                setNavigationController(new ReturnToRootControllerFactory(relativeLayout).buildFromUrl("/home-online", state, null));
            } else {
                setNavigationController(new ReturnToRootControllerFactory(relativeLayout).buildFromUrl("/home", state, null));
            }
            // A non-empty "n" value opens a second page on top. Posting it delays the call until
            // initViews has returned and the navigator is fully set up, and the HUD stays up until
            // that navigation completes.
            if (launchParams != null && launchParams.containsKey("n") && ((String) launchParams.get("n")).length() > 0) {
                final HashMap<String, Object> extras = launchParams;

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mainController.navigateWithOptions((String) extras.get("n"), null, false, new Navigator.CompletionHandler() {
                            @Override
                            public void onComplete() {
                                ProgressHudManager.getInstance().hideHud();
                            }
                        });
                    }
                });
            } else {
                ProgressHudManager.getInstance().hideHud();
            }

            // The menu is built unless "hideMenu" parses as true. toString lets a Boolean true or
            // the text "true" (in any case) hide it, while a value such as "yes" still shows the
            // menu.
            if (launchParams==null || !launchParams.containsKey("hideMenu") || !Boolean.valueOf(launchParams.get("hideMenu").toString())) {
                // The menu page runs with route state built from the "app.ext" package rather than
                // "app.main".
                RouteState menuState = new RouteState.RouteStateFactory().fromParams((HashMap<String, Object>) RolloPackage.getInstance().getPackages().get("app.ext"));
                menuController = new MenuViewController();
                menuController.initWithPage("menu.htm", menuState, null);
                menuController.setContext(this);
                menuController.loadIfNeeded();

                // The web menu fills the primary pane at menuWidth; invalidate and requestLayout
                // make it measure and draw after being added.
                slideMenu.addView(menuController.container(), new SlideMenu.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, SlideMenu.LayoutParams.ROLE_PRIMARY_MENU));

                menuController.container().invalidate();
                menuController.container().requestLayout();

                // An empty layout fills the secondary menu role.
                RelativeLayout menuRootLayout = new RelativeLayout(this);
                slideMenu.addView(menuRootLayout, new SlideMenu.LayoutParams(menuWidth,  RelativeLayout.LayoutParams.MATCH_PARENT, SlideMenu.LayoutParams.ROLE_SECONDARY_MENU));
            }

        }


        // Runs for every branch except the error page, which returned above.
        mainController.setContext(this);


        // Added after the slide menu, so it draws above everything; handleBack checks it before
        // the main navigator.
        overlayController = new ViewController();
        overlayController.setContext(this);
        overlayController.loadIfNeeded();
        rootFrame.addView(overlayController.container());

        // SplashActivity.checkDeviceAndProceed reads this flag and, once it is set, goes straight
        // to proceedToMain on later starts.
        IkeaApplication.getInstance().isPaused = true;
        // The launch intent is handled only after the navigator and overlay exist, because its
        // links are dispatched into the main controller.
        handleIntent(getIntent());
    }

    /**
     * The main navigator, the root of the screen's page stack.
     */
    public ReturnToRootController getMainController() {
        return mainController;
    }

    /**
     * Returns null when no instance is alive.
     */
    public static RootActivity getTopInstance() {
        if (RootActivity.instances != null && RootActivity.instances.size() > 0)
            return RootActivity.instances.get(RootActivity.instances.size() - 1);

        return null;
    }

    /**
     * Every navigator change goes through here, so mainController always matches the controller
     * held by the base class.
     */
    @Override
    public void setNavigationController(NavigationController controller) {
        super.setNavigationController(controller);
        mainController = (ReturnToRootController) controller;
    }

    @Override
    public void handleBack() {
        super.handleBack();
        ViewController containerController;

        if (overlayController != null && overlayController.presentingViewController() != null)
            containerController = overlayController;
        else
            containerController = mainController;


        if (dismissTutorial())
            return;

        if (handleBackNavigation(containerController))
            return;

        if (getTaskCount() > 1) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    
    /**
     * Work is posted to the UI thread because callers include network callbacks. A link with the
     * app's deep-link scheme is rewritten to a path, so "<scheme>://product/5" becomes
     * "/product/5", and it is dispatched to the top instance's navigator. Any other URI goes to an
     * external viewer. The check uses contains, not a prefix match.
     */
    public void openUri(final Uri uri) {
        RootActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IkeaApplication.getInstance().pendingUrl = null;
                RootActivity.this.slideMenu.close(true);
                String appCustomUrl =getResources().getString(R.string.deep_link);
                String url = uri.toString();
                if(url.contains(appCustomUrl + "://")) {
                    Uri newUri = Uri.parse(url.replace(appCustomUrl + "://", "/"));
                    RouteTable.getInstance().dispatch(newUri, "rollo", RootActivity.getTopInstance().getMainController());
                }else
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));

                ProgressHudManager.getInstance().hideHud();
            }
        });
    }

    /**
     * The data URI goes through openUri for the deep-link scheme, or to DeepLinkHandler when both
     * scheme and host match the app link. Without data, a "pn_ID" extra starts a fetch of that
     * notification.
     */
    public void handleIntent(Intent intent) {
        PushHelper.handleNotificationIntent(intent);

        Uri uri = intent.getData();

        if (uri != null) {
            if (uri.getScheme().equals(getString(R.string.deep_link))) {
                openUri(uri);
            } else if (uri.getScheme().equals(getString(R.string.app_link_scheme)) && uri.getHost().equals(getString(R.string.app_link_host))) {
                Log.i("app link -->", uri.toString());
                this.closeSlideMenu();
                DeepLinkHandler.handleDeepLink(uri, "rollo", getTopInstance().getMainController());
            }
        }else {
            //push notification
            if(intent.getIntExtra("pn_ID",-1)!= -1) {
                int pnId = intent.getIntExtra("pn_ID",-1);

                api.client.ApiClient.getInstance().getNotificationDetail(pnId, new api.client.ApiClient.NotificationCallback() {

                    @Override
                    public void onNotificationDetailArrived(PushMessage gottenMessage) {
                        // The fetched message is stored in the inbox first; a non-empty link is
                        // then opened, and otherwise a "notifications.open" event is posted.
                        InboxManager.getInstance().saveMessage(gottenMessage);

                        if(gottenMessage.link != null && !gottenMessage.link.equals("")){
                            RootActivity.this.openUri(Uri.parse(gottenMessage.link));
                        }else{
                            EventBus.getInstance().notifyEvent("notifications.open",null,null);
                        }

                    }

                    @Override
                    public void onNotificationDetailsArrived(ArrayList<PushMessage> gottenMessages) {

                    }

                    @Override
                    public void onGetNotificationFailed(Error error) {

                    }
                });
            }
        }

        // Removing the data and "pn_ID" means a later call with the same Intent object neither
        // reopens the link nor fetches the notification again.
        intent.setData(null);
        intent.removeExtra("pn_ID");
    }

    public void closeSlideMenu() {
        if (this.slideMenu == null) {
            return;
        }
        this.slideMenu.close(true);
    }

    /**
     * Returns the activity count of the app's first task, falling back to 1 on an empty task list
     * or any exception; 1 makes handleBack move the task to the background instead of finishing.
     */
    public int getTaskCount() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
            if (appTasks.size() > 0)
                return appTasks.get(0).getTaskInfo().numActivities;
        } catch (Exception e) {

        }
        return 1;
    }

    private TutorialViewController tutorialController;

    /**
     * Removes the tutorial view from its parent before tearing the controller down; returns true
     * when one was open, so a back press then only closes the tutorial.
     */
    public boolean dismissTutorial() {
        if (tutorialController != null) {
            ((ViewGroup) tutorialController.container().getParent()).removeView(tutorialController.container());
            tutorialController.dispose();
            tutorialController.viewDidUnload();
            tutorialController.destroy();
            tutorialController = null;
            return true;
        }
        return false;
    }

    public ViewController getOverlayController() {
        return overlayController;
    }

    // Returns true when the back press was consumed by a presented or pushed controller.
    public boolean handleBackNavigation(ViewController viewController) {
        // When presentingViewController() returns a navigator with pages, the check recurses into
        // it so its own stack is handled first. Otherwise the press is always consumed: that
        // controller is dismissed unless shouldTriggerBackButton says no.
        if (viewController.presentingViewController() != null) {
            if (viewController.presentingViewController() instanceof NavigationController
                    && ((NavigationController) viewController.presentingViewController()).getControllers().size() > 0) {
                return handleBackNavigation(viewController.presentingViewController());
            }
            if (!viewController.shouldTriggerBackButton()) {
                return true;
            }
            viewController.presentingViewController().dismissViewController();
            return true;
        } else {
            // For a navigator with nothing presented: the top page's own presented state is
            // handled first, then the top page may refuse back, then a stack of more than one
            // pops. For example, three pages become two and true is returned. With a single page,
            // a presented controller is dismissed; otherwise false lets the activity handle back.
            if (viewController instanceof NavigationController) {
                NavigationController navigationController = (NavigationController) viewController;
                if (navigationController.getControllers().size() > 0) {
                    if (navigationController.getTopController().presentingViewController() != null) {
                        return handleBackNavigation(navigationController.getTopController());
                    }

                    if (!navigationController.getTopController().shouldTriggerBackButton()) {
                        return true;
                    }

                    if (navigationController.getControllers().size() > 1) {
                        navigationController.popController();
                        return true;
                    }

                    if (viewController.presentedViewController() != null) {
                        viewController.dismissViewController();
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public void setActivityResultCallback(ActivityResultCallback callback) {
        activityResultCallback = callback;
    }

    /**
     * Only the first key the map yields is used: it names the tutorial and its value becomes
     * "tutorialData". A tutorial is shown only while its flag is unset in TutorialSettings, and
     * any open tutorial is closed first.
     */
    public void showTutorial(HashMap<String, Object> params) {
        if (tutorialEnabled && TutorialSettings.getInstance().isTutorialActive() && params != null) {
            String tutorialKey = (String) params.keySet().toArray()[0];
            if (!TutorialSettings.getInstance().isFlagSet(tutorialKey)) {
                dismissTutorial();

                HashMap<String, Object> defaultParams = new HashMap<>();
                defaultParams.put("tutorialData", params.get(tutorialKey));
                defaultParams.put("tutorialKey", tutorialKey);

                // The tutorial page gets its own parameters merged with the "app.main" package.
                RouteState state = new RouteState.RouteStateFactory().create(defaultParams, (HashMap<String, Object>) RolloPackage.getInstance().getPackages().get("app.main"));

                tutorialController = new TutorialViewController();
                tutorialController.setContext(this);

                tutorialController.initWithPage("tutorial.htm", state, new HybridPageController.ViewReadyListener() {
                    @Override
                    public void onReady(HybridPageController controller) {
                        tutorialController.loadIfNeeded();
                        // The view is added on top of the whole window only once the page reports
                        // ready.
                        RootActivity.this.addContentView(tutorialController.container(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                });
            }
        }
    }

    public SlideEnabledMenu getSlideMenu() {
        return slideMenu;
    }

    /**
     * Request code 501 fires the stored one-shot callback whatever the result code, then clears
     * it. Gallery and camera results are handled only on RESULT_OK: the image is copied to a temp
     * file, and a null copy reports failure. Cancelled picks call no callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 501) {
            if (activityResultCallback != null) {
                activityResultCallback.onComplete();
                activityResultCallback = null;
            }
        }

        if (requestCode == PickerMode.ImagePicker.getRequestCode()
                && resultCode == Activity.RESULT_OK) {
            if (imagePickerCallback != null) {
                File file = ImageFiles.copyUriToTempFile(this, data.getData());

                if (file != null) {
                    imagePickerCallback.onPickedSuccess(file);
                } else {
                    imagePickerCallback.onPickedFail();
                }
            }
        }

        if(requestCode == PickerMode.CameraPicker.getRequestCode()
                && resultCode == Activity.RESULT_OK){
            if (imagePickerCallback != null) {
                if(cameraImageUri != null){
                    File file = ImageFiles.copyUriToTempFile(this,cameraImageUri);

                    if (file != null) {
                        imagePickerCallback.onPickedSuccess(file);
                    } else {
                        imagePickerCallback.onPickedFail();
                    }
                }else
                    imagePickerCallback.onPickedFail();
            }
        }
    }

    /**
     * Kept so onDestroy can remove these listeners from the global EventBus.
     */
    private EventBus.BlockListener toastListener, reinitListener, updateCustomerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the resource check, so even an instance that finishes at once to show
        // the splash is in the list until onDestroy.
        instances.add(this);

        // When web resources aren't loaded, the splash screen is opened and this activity finishes
        // without building any views.
        if (!WebResourceHost.getSharedInstance().getLoaded()) {
            WebResourceHost.getSharedInstance().openSplash(this);
            finish();
        } else {
            initViews();
        }

        // On "reinit", the API client is reinitialised and a "config" event with the current
        // config params is posted whether the request fails or succeeds.
        reinitListener = EventBus.getInstance().addBlockListener("reinit", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> params) {
                ApiClient.getInstance().initialize(new ResponseCallback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        EventBus.getInstance().notifyEvent("config", SessionSettings.getInstance().getConfigParams(), null);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, ApiResponse response) {
                        EventBus.getInstance().notifyEvent("config", SessionSettings.getInstance().getConfigParams(), null);
                    }
                });
            }
        });

        // An "updateCustomer" event's params replace the user data in the auth session.
        updateCustomerListener = EventBus.getInstance().addBlockListener("updateCustomer", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> params) {
                AuthSession.getInstance().setUserData(params);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ProgressHudManager.getInstance().detach(this);

        if (toastListener != null) {
            EventBus.getInstance().removeBlockListener(toastListener);
            toastListener = null;
        }
        // No null check is needed here: onCreate always assigns both listeners, even when it
        // finishes early.
        EventBus.getInstance().removeBlockListener(reinitListener);
        EventBus.getInstance().removeBlockListener(updateCustomerListener);

        // Both controllers are disposed and destroyed before their containers are emptied;
        // menuController is null when no menu was built.
        if (mainController != null) {
            mainController.viewWillDispose();
            mainController.destroy();

            if (mainController.container() != null) {
                mainController.container().removeAllViews();
            }
        }
        if(menuController != null){
            menuController.viewWillDispose();
            menuController.destroy();
            if(menuController.container() != null){
                menuController.container().removeAllViews();
            }
        }

        // Removed last, so getTopInstance no longer returns this activity.
        instances.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedFlag = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty arrays, which a cancelled request can produce, reach neither callback. Granted
        // means the arrays are the same length and every result is PERMISSION_GRANTED; one denial
        // reports denied or Rejected.
        if(permissions.length > 0 && grantResults.length > 0) {
            switch (requestCode) {
                case PermissionHelper.REQUEST_CODE:
                    if (permissions.length == grantResults.length && AppUtils.allEqual(grantResults, PackageManager.PERMISSION_GRANTED)) {
                        // permissionCallback must be set before a PermissionHelper request is
                        // started.
                        permissionCallback.onGranted();
                    } else {
                        permissionCallback.onDenied();
                    }
                    break;
                case 1554:
                    // Results for request code 1554 go to permissionStatusListener, and only when
                    // it is set.
                    if (permissionStatusListener != null) {
                        if (permissions.length == grantResults.length && AppUtils.allEqual(grantResults, PackageManager.PERMISSION_GRANTED)) {
                            permissionStatusListener.onResult(PermissionResult.Granted);
                        } else {
                            permissionStatusListener.onResult(PermissionResult.Rejected);
                        }
                    }
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the app version only when returning from a pause.
        if(pausedFlag){

            IkeaApplication.getInstance().checkVersion(RootActivity.this);

            pausedFlag = false;
        }
    }

    /**
     * Receives Granted or Rejected for permission requests made with code 1554.
     */
    public app.imagepicker.PermissionCallback permissionStatusListener;
}
