/*
 * Adds native features to a web-backed page controller: a bottom product card over a dimmed
 * overlay, a one-time tutorial, the navigation title, screen analytics and image picking with
 * upload. The page asks for features through commands registered on glue, and the answer to a
 * productInfo request is held until the card is hidden again. loadView builds the localized
 * tutorial pages that either viewDidAppear or the showTutorial command later shows, and a shared
 * flag makes sure they appear once. viewDidLoad makes the controller its own image picker delegate
 * so that picker requests reach the methods below.
 */
package com.dratelix.ikea.controller;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.router.RolloPackage;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import api.ApiClient;
import app.api2.SessionSettings;
import app.api2.TutorialSettings;
import app.api2.WebResourceHost;

import api.client.ApiResponse;
import network.ResponseCallback;

import com.dratelix.rollo.interfaces.RolloImagePickerActionCallback;
import com.dratelix.rollo.interfaces.RolloImagePickerCallback;
import com.dratelix.rollo.interfaces.RolloImagePickerDelegate;

import app.imagepicker.ImagePicker;
import app.imagepicker.ImagePickerListener;
import app.imagepicker.PickerMode;

import app.page.DismissibleScreen;
import app.page.ShoppingController;

import app.search.ProductCardView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.common.AppUtils;
import app.common.ImageCompressor;
import app.common.ImageCompressorBuilder;
import app.common.LocalizedStrings;

import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BaseOperationController extends CoreOperationController implements RolloImagePickerDelegate {
    private RelativeLayout _detailOverlay;
    /**
     * Request id of the productInfo call that is waiting for the card to close; 0 means nothing is
     * pending.
     */
    private long _detailInvocation;
    private ProductCardView _productInfoView;
    private HashMap<String, Object> tutorialUpdatedDict;
    /**
     * Set once either viewDidAppear or the showTutorial command shows the tutorial, so a second
     * trigger does nothing.
     */
    private Boolean _tutorialDisplayed = false;

    /**
     * Last title handed to setupNavTitle, which compares it by reference to skip rebuilding the
     * same title view.
     */
    String oldTitle = "";


    /**
     * Field initializers run in declaration order, so this copies the current value of
     * _tutorialDisplayed (false) at construction. Later changes to _tutorialDisplayed do not
     * affect it.
     */
    public Boolean shouldShowStoreHeader = _tutorialDisplayed;
    public Boolean shouldStickyButton = true;


    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();
        // If the card is already showing, the new request is answered at once and the pending one
        // is answered too, and the card stays as it is. Otherwise the data is bound, the card
        // slides in, and the request id is kept so the page's call completes only when
        // hideProductInfo answers it.
        glue.register("productInfo", 2, command -> {
            if (_detailOverlay != null && _detailOverlay.getVisibility() != View.GONE) {
                glue.respondWith(command.requestId, null, 1);

                if (_detailInvocation != 0)
                    glue.respondWith(_detailInvocation, null, 1);

                return;
            }

            // productInfoView() lazily builds both the overlay and the card, so _detailOverlay is
            // non-null from here on.
            productInfoView().bind(command.data);
            productInfoRevealOrHide(false, true);
            _detailInvocation = command.requestId;
        });

        // Shows the tutorial only when loadView prepared pages for this route and it has not yet
        // been shown. It shares the flag with viewDidAppear.
        glue.register("showTutorial", 3, command -> {
            if (tutorialUpdatedDict != null && !_tutorialDisplayed) {
                _tutorialDisplayed = true;
                RootActivity.getTopInstance().showTutorial(tutorialUpdatedDict);
            }
        });

        glue.register("ui.back", 3, command -> RootActivity.getTopInstance().handleBack());
    }

    /**
     * The bound product map is stored in glue.contextData and the context is pushed before
     * navigating. Its "SprCode" value becomes the route, so SprCode 123 gives "/product/123".
     * Hiding the card first also answers the pending productInfo request.
     */
    private void goToProductInfo() {
        if (_productInfoView.getData() != null) {
            // navigate product page with productId
            glue.contextData.put("cachedProduct", _productInfoView.getData());
            glue.pushContext();

            String productId = _productInfoView.getData().get("SprCode").toString();

            hideProductInfo();
            navigationController().navigate(String.format("/product/%s", productId), null);
        }
    }

    /**
     * Answers the waiting productInfo call and clears the id so that a later request starts fresh.
     */
    private void hideProductInfo() {
        productInfoRevealOrHide(true, true);
        glue.respondWith(_detailInvocation, null, 1);
        _detailInvocation = 0;
    }

    /**
     * Moves the card by animating its bottom margin over 300 ms and calling requestLayout on each
     * frame so the margin change is applied. Hiding targets -90 dp, past the card's 85 dp height,
     * so the card ends fully below the edge. The overlay disappears at once on hide but is shown
     * only after the reveal has started.
     */
    private void productInfoRevealOrHide(final Boolean hide, Boolean animated) {
        RelativeLayout.LayoutParams lyProductInfoView = (RelativeLayout.LayoutParams) _productInfoView.getLayoutParams();

        if (hide) {
            _detailOverlay.setVisibility(View.GONE);

            final int hiddenMargin = -AppUtils.dipToPxRounded(90);
            if (animated) {
                ValueAnimator anim = (ValueAnimator.ofInt(lyProductInfoView.bottomMargin, hiddenMargin));

                anim.addUpdateListener(valueAnimator -> {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    lyProductInfoView.bottomMargin = val;
                    _productInfoView.requestLayout();
                });

                anim.setDuration(300);
                anim.start();

            } else {
                lyProductInfoView.bottomMargin = hiddenMargin;
            }

        } else {
            if (animated) {
                ValueAnimator anim = (ValueAnimator.ofInt(lyProductInfoView.bottomMargin, 0));

                anim.addUpdateListener(valueAnimator -> {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    lyProductInfoView.bottomMargin = val;
                    _productInfoView.requestLayout();
                });
                anim.setDuration(300);
                anim.start();

            } else {
                lyProductInfoView.bottomMargin = 0;
            }

            _detailOverlay.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the Firebase screen name from the store and the title. The store part is the store's
     * "Title", or the localized online-store label when there is no title and the Id is "-1". The
     * Id may not be a String, so it is converted before the comparison.
     */
    private void sendAnalytics() {
        String title = getTitle();

        HashMap<String, Object> _store = SessionSettings.getInstance().getStore();
        String storeName = null;
        if (_store != null) {
            if (_store.containsKey("Title")) {
                storeName = (String) _store.get("Title");
            } else if (_store.containsKey("Id")) {
                String id = _store.get("Id") instanceof String ? (String) _store.get("Id") : String.valueOf(_store.get("Id"));

                if (id.equals("-1")) {
                    storeName = LocalizedStrings.localize("{@ label.online_store @}");
                }
            }
        }

        // With store "Malmo" and title "Sofas" the name is "Malmo/Sofas". Only a store or only a
        // title gives that part alone, and neither gives "".
        String screenName;
        if (title != null && storeName != null) {
            screenName = storeName + "/" + title;
        } else if (storeName != null) {
            screenName = storeName;
        } else if (title != null) {
            screenName = title;
        } else {
            screenName = "";
        }

        // The route path is appended with no separator. Without a route path, everything built
        // above is replaced by pageName().
        if (routeMatching != null && routeMatching.path != null) {
            screenName += routeMatching.path;

        } else {
            screenName = pageName();
        }

        Activity a = IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity();
        FirebaseAnalytics.getInstance(a).setCurrentScreen(a, screenName, null);
    }

    /**
     * Without a navigation bar, only the base title is set. The == check skips the work when the
     * same String instance, or null again, comes in. Because oldTitle starts as "", the first null
     * still sets up the logo.
     */
    private void setupNavTitle(String title) {
        if (navigationBar() == null) {
            super.setTitle(title);
            return;
        }

        if (oldTitle == title) return;

        // without a title the navigation bar shows the logo image
        if (title == null) {
            super.setTitle(title);

            ImageView imageView = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = null;
            // The logo reuses the layout of the current title view when it has one. Otherwise it
            // fills the width, is 25 dp tall and is centered.
            if (navigationBar().getTitleView() == null || navigationBar().getTitleView().getLayoutParams() == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(25));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) navigationBar().getTitleView().getLayoutParams();
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo));

            navigationBar().setTitleView(imageView);

        } else {
            // Text titles are uppercased with the web resource host's locale and drawn in 20 sp
            // Verdana-Bold.
            super.setTitle(title.toUpperCase(WebResourceHost.getSharedInstance().getLocale()));

            TextView titleTextView = navigationBar().getTitleTextView();
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleTextView.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        }

        oldTitle = title;
    }

    @Override
    public Typeface getIconGylph() {
        return FontRegistry.getInstance().findByName("IkeaMobile").getTypeface();
    }

    @Override
    protected void loadView() {
        super.loadView();

        // The content is padded 44 dp at the top for the store header and 44 dp at the bottom for
        // the sticky button. Subclasses must set these flags before super.loadView runs.
        int storeControllerHeight = shouldShowStoreHeader ? AppUtils.dipToPxRounded(44) : 0;
        int bottomHeight = shouldStickyButton ? AppUtils.dipToPxRounded(44) : 0;


        contentContainer().setPadding(0, storeControllerHeight, 0, bottomHeight);

        if (routeMatching != null && routeMatching.entry != null) {
            RolloPackage.RouteEntry route = routeMatching.entry;
            // Tutorial pages are prepared only when the route names a tutorial whose flag is not
            // yet set in TutorialSettings.
            if (route.tutorial != null && !TutorialSettings.getInstance().isFlagSet(route.tutorial)) {

                ArrayList<HashMap<String, Object>> tutorialsArray = (ArrayList<HashMap<String, Object>>) RolloPackage.getInstance().getTutorials().get(route.tutorial);

                tutorialUpdatedDict = new HashMap<>();

                ArrayList<HashMap<String, Object>> updatedTutorialArrays = new ArrayList<>();
                // Each page is copied with its icon, title and message localized. Every page needs
                // all three keys, because toString on a missing one throws.
                for (HashMap<String, Object> page : tutorialsArray) {
                    String icon = LocalizedStrings.localize(page.get("icon").toString());
                    String title = LocalizedStrings.localize(page.get("title").toString());
                    String message = LocalizedStrings.localize(page.get("message").toString());

                    HashMap<String, Object> updatePage = new HashMap<>();
                    updatePage.put("icon", icon);
                    updatePage.put("title", title);
                    updatePage.put("message", message);

                    updatedTutorialArrays.add(updatePage);
                }

                // The result is keyed by the tutorial name, and it is what showTutorial is given.
                tutorialUpdatedDict.put(route.tutorial, updatedTutorialArrays);
            }
        }
    }

    @Override
    public void imagePickerShouldHandleInvokedAction(String cmd, HashMap<String, Object> data, RolloImagePickerActionCallback callback) {
        // Only the "Post" action is handled. Each asset is compressed to quality 50 within
        // 1000x1000, and the counter advances even when compression returns null, so names run
        // asset_1, asset_2, and so on. Each file that was produced is sent as a "file" JPEG form
        // part named by its path.
        if (cmd.equals("Post")) {
            String rawUrl = (String) data.get("url");
            ArrayList<String> fileUrls = (ArrayList<String>) data.get("assets");


            MultipartBody.Builder mpBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (fileUrls != null && fileUrls.size() > 0) {
                int i = 1;
                for (String fileUrl : fileUrls) {
                    ImageCompressor compressor = new ImageCompressorBuilder().setQuality(50).setMaxSize(1000, 1000).build();
                    File file = compressor.compress(getContext(), fileUrl, "asset_" + (i++));

                    if (file != null)
                        mpBuilder.addFormDataPart("file", file.getPath(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                }

                // The upload goes out only when at least one asset URL was given. A failure passes
                // the exception to the callback, and a response passes its body.
                ApiClient.getInstance().execute(rawUrl, "POST", mpBuilder.build(), new ResponseCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onActionResult(e, null);
                    }

                    @Override
                    public void onResponse(Call call, ApiResponse res) {
                        callback.onActionResult(null, res.getBody());
                    }
                }, false, null, false, true);
            }

        }
    }

    @Override
    public void imagePickerShouldSelectMinimum(int count, int desiredCount, RolloImagePickerCallback callback) {
        // The callback is parked on the top RootActivity's bridge. The listener reads it back from
        // there rather than using the parameter.
        RootActivity.getTopInstance().bridge = callback;

        ImagePicker.launch(IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity(), PickerMode.ImagePicker, new ImagePickerListener() {
            @Override
            public void onPickedSuccess(File imageFile) {
                // A picked file is wrapped in a one-element list of its path. A failure reports
                // null instead.
                ArrayList<String> arrList = new ArrayList<>();
                arrList.add(imageFile.toString());

                RootActivity.getTopInstance().bridge.onPicked(arrList);
            }

            @Override
            public void onPickedFail() {
                RootActivity.getTopInstance().bridge.onPicked(null);
            }
        });
    }


    /**
     * Builds the overlay and the card once and adds them to the container in that order, so the
     * card sits above the overlay.
     */
    public ProductCardView productInfoView() {
        if (_productInfoView == null) {
            _detailOverlay = new RelativeLayout(getContext());
            _detailOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            _detailOverlay.setBackgroundColor(Color.BLACK);
            // Alpha 30 of 255 gives a light black dim over the page.
            _detailOverlay.getBackground().setAlpha(30);

            _detailOverlay.setClickable(true);
            // Lifting a finger on the overlay hides the card. Returning false leaves the event to
            // the view's own click handling.
            _detailOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideProductInfo();
                    }

                    return false;
                }
            });

            container().addView(_detailOverlay);

            _productInfoView = new ProductCardView(getContext());
            _productInfoView.isCompact = false;

            // The card is 85 dp tall and starts with a bottom margin of -85 dp, so it waits just
            // below the bottom edge until it is revealed.
            int height = AppUtils.dipToPxRounded(85);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.bottomMargin = -height;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            _productInfoView.setLayoutParams(layoutParams);

            _productInfoView.setClickable(true);
            _productInfoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Lifting a finger on the card opens the bound product's page.
                        goToProductInfo();
                    }

                    return false;
                }
            });

            container().addView(_productInfoView);
        }

        return _productInfoView;
    }

    @Override
    public void setTitle(String title) {
        // Every title change goes through setupNavTitle, so the bar shows either the logo or the
        // styled uppercase text.
        setupNavTitle(title);
    }

    @Override
    public void viewWillAppear(final ViewController parentViewController, final Boolean animated) {
        super.viewWillAppear(parentViewController, animated);

        sendAnalytics();

        // Inside a ShoppingController with a BaseOperationController parent, the navigation style
        // comes from the parent. The store button and the cart button follow this page's flags.
        if (navigationController() instanceof ShoppingController && parentViewController instanceof BaseOperationController) {
            ShoppingController _sc = (ShoppingController) navigationController();
            _sc.refreshNavigationStyle((BaseOperationController) parentViewController);

            _sc.storeButton.setVisibility(shouldShowStoreHeader ? View.VISIBLE : View.GONE);
            if (!shouldStickyButton)
                _sc.hideCartButton(false);
            else
                _sc.showCartButton(false);
        }

        navigationController().setTitle(getTitle());
    }

    @Override
    public void viewDidAppear(ViewController parentViewController, Boolean animated) {
        super.viewDidAppear(parentViewController, animated);


        // routeMatching.entry is non-null whenever tutorialUpdatedDict is set, because loadView
        // builds the map only in that case. This path runs only for routes marked
        // shouldShowTutorial.
        if (tutorialUpdatedDict != null && routeMatching.entry.shouldShowTutorial && !_tutorialDisplayed) {
            _tutorialDisplayed = true;
            RootActivity.getTopInstance().showTutorial(tutorialUpdatedDict);
        }
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        ((ViewGroup) glue.webView).setBackgroundColor(Color.WHITE);
        setupNavTitle(getTitle());

        // Turns tutorials on in the top activity whenever a page of this kind loads.
        RootActivity.getTopInstance().tutorialEnabled = true;

        // Every screen except a DismissibleScreen gets a left button that toggles the slide menu.
        if (navigationController() != null && !(navigationController() instanceof DismissibleScreen)) {
            ArrayList<NavigationBarItem> items = new ArrayList<>();
            NavigationBarItem item = barButtonWithTextOrIcon(null, '\ue921');
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RootActivity.getTopInstance().getSlideMenu().toggle(false, true);
                }
            });
            items.add(item);
            navigationItem().setLeftItems(items);
        }

        this.imagePickerDelegate = this;
    }
}
