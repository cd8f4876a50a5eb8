/*
 * Shows the store home page as a web view topped by a native image carousel of banners that
 * scrolls with the page. loadView builds the carousel and its image listener. viewDidLoad attaches
 * the carousel and wires the scroll callback, unless the controller below is also a store page.
 * The page fills the carousel through loadBanners, which turns each banner map into a
 * ProductDetailPhoto and resets the page count on the UI thread. Tapping a banner routes its link
 * and logs an analytics event from the banner's raw map at the same index; searchMode and
 * scanProduct push a new search page.
 */
package com.dratelix.ikea.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.router.RouteTable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.model.ProductDetailPhoto;
import com.dratelix.uikit.ViewController;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.AppUtils;
import app.common.BannerUtils;
import app.common.DeepLinkHandler;

import com.squareup.picasso.Picasso;

import app.datepicker.WebViewBridge;

public class StoreViewController extends BaseOperationController {

    CarouselView imageSlider;
    RelativeLayout.LayoutParams sliderParams;
    /**
     * Taken from BannerUtils in loadView and used as the carousel's fixed height.
     */
    int sliderHeight;
    int headerGap;
    /**
     * _photos and _photosDetail share indexes: carousel position n reads its image and link from
     * _photos and its analytics fields from _photosDetail.
     */
    ArrayList<ProductDetailPhoto> _photos;
    ArrayList<HashMap<String, Object>> _photosDetail;
    /**
     * The most recently pushed search page; each push replaces it.
     */
    private SearchViewController searchViewController;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        // A nested store page never attaches the slider or the scroll callback, so its slider
        // stays detached.
        if (!isNested()) {

            // Webview ScrollViewi takip et header için
            glue.webView.setOnScrollChangedCallback(new WebViewBridge.ScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {

                    // Using the negative scroll offset as the top margin keeps the slider moving
                    // with the page: 300 px scrolled puts it 300 px above the top.
                    sliderParams.topMargin = -t;
                    imageSlider.requestLayout();

                }
            });

            contentContainer().addView(imageSlider);

        }
    }

    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        glue.register("loadBanners", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // A null payload is ignored. Otherwise the payload must be a list of string-keyed
                // maps, as the unchecked cast assumes.
                if (command.raw == null) return;
                loadPhotos((ArrayList<HashMap<String, Object>>) command.raw);
            }
        });
        glue.register("searchMode", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Both commands open the search page; scanProduct then switches that page to its
                // scan view.
                searchHeaderShow(true);

            }
        });
        glue.register("scanProduct", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                searchHeaderShow(true);
                // Uses the controller that searchHeaderShow has just created and pushed.
                searchViewController.showScanView(true);
            }
        });
    }

    /**
     * Only true has an effect: it pushes a new store-search.htm page without animation. False does
     * nothing and does not pop any page.
     */
    public void searchHeaderShow(Boolean show) {
        if (show) {
            searchViewController = new SearchViewController();
            searchViewController.initWithPage("store-search.htm");
            navigationController().pushController(searchViewController, false);
        }
    }

    @Override
    public void viewWillAppear(ViewController fromController, Boolean animated) {
        super.viewWillAppear(fromController, animated);

        // Only a slider that viewDidLoad attached is re-added. Re-adding it puts it last, so it
        // draws above the other children.
        if (imageSlider.getParent() == contentContainer()) {
            contentContainer().removeView(imageSlider);
            contentContainer().addView(imageSlider);
        }
    }

    public void loadPhotos(final ArrayList<HashMap<String, Object>> photos) {
        // Both lists are replaced on each call, so a second loadBanners discards the earlier
        // banners.
        _photos = new ArrayList<>();
        _photosDetail = photos;
        for (HashMap<String, Object> banner : photos) {
            final ProductDetailPhoto photo = new ProductDetailPhoto();

            // A missing key leaves that field of the photo untouched; the image key fills both
            // URLs.
            if (banner.get("ShowcaseImage") != null) {
                photo.fullUrl = photo.smallUrl = banner.get("ShowcaseImage").toString();
            }

            if (banner.get("ShowcaseImageURL") != null) {
                photo.link = banner.get("ShowcaseImageURL").toString();
            }

            _photos.add(photo);
        }

        // Posted to the top activity's UI thread because view changes must run there.
        RootActivity.getTopInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty banner list gives a page count of zero.
                imageSlider.setPageCount(_photos.size());
                imageSlider.findViewById(R.id.img).requestLayout();
                imageSlider.findViewById(R.id.img).invalidate();
            }
        });
    }

    private boolean isNested() {
        List<ViewController> wControllers = navigationController().getControllers();
        if (wControllers.size() >= 2) {
            ViewController controller = wControllers.get(wControllers.size() - 2);
            return controller.getClass().equals(this.getClass());
        }
        return false;
    }

    @Override
    protected void loadView() {
        // Turns the store header on before the base view is built.
        shouldShowStoreHeader = Boolean.TRUE;
        super.loadView();

        sliderHeight = BannerUtils.getSliderHeight(getContext());
        imageSlider = new CarouselView(getContext(), null);
        sliderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sliderHeight);
        sliderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, WebViewBridge.viewId);
        imageSlider.setId(View.generateViewId());
        imageSlider.setFillColor(Color.BLACK);
        imageSlider.setPageColor(Color.GRAY);
        imageSlider.setStrokeColor(Color.TRANSPARENT); //ayrac rengi
        imageSlider.setIndicatorMarginHorizontal(AppUtils.dipToPxRounded(100));
        imageSlider.setLayoutParams(sliderParams);
        // Automatic paging is stopped.
        imageSlider.stopCarousel();
        imageSlider.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                // Position indexes _photos, which loadPhotos must have filled first.
                final ProductDetailPhoto photo = _photos.get(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Only an empty string skips loading; any other value is passed to Picasso, with
                // the placeholder shown meanwhile.
                if (!"".equals(photo.fullUrl)) {
                    Picasso.with(getContext()).load(photo.fullUrl).placeholder(R.drawable.placeholder).into(imageView);
                }


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Links are routed in one of three ways. A link containing the app's
                        // custom scheme goes to the route table, and an http or https link whose
                        // host equals the configured host goes to the deep-link handler. Anything
                        // else opens in an external app, while null or empty links skip routing
                        // but still log the event.
                        String urlLink = photo.link;
                        if (urlLink != null && !urlLink.equals("")) {
                            Uri uri = Uri.parse(urlLink);
                            if (uri != null) {
                                // The slide menu is closed before any routing.
                                RootActivity.getTopInstance().closeSlideMenu();
                                String customScheme = getContext().getString(R.string.app_config_custom_scheme);
                                if (urlLink.contains(customScheme + "://")) {
                                    // Dispatch routing job in rollo engine with navigationController
                                    RouteTable.getInstance().dispatch(uri, "rollo", RootActivity.getTopInstance().getNavigationController());
                                } else if (urlLink.startsWith("http") && uri.getHost().equals(getContext().getString(R.string.app_config_host))) {
                                    DeepLinkHandler.handleDeepLink(uri, "rollo", RootActivity.getTopInstance().getNavigationController());
                                } else {

                                    try {
                                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (Exception e) {
                                        // Any exception, including no app to handle the link, is
                                        // only logged.
                                        Log.e("StoreViewController", e.toString());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        //App Events - FirebaseAnalytics for Banners
                        Activity activity = IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity();

                        Bundle bundle = new Bundle();
                        bundle.putString("label", (String) (_photosDetail.get(position).get("ShowcaseGoogleEventCodeArea") != null ? _photosDetail.get(position).get("ShowcaseGoogleEventCodeArea") : ""));
                        bundle.putString("category", (String) (_photosDetail.get(position).get("ShowcaseBannerLocationName") != null ? _photosDetail.get(position).get("ShowcaseBannerLocationName") : ""));
                        FirebaseAnalytics.getInstance(activity).logEvent("Banner_Click", bundle);

                    }
                });
            }
        });
        imageSlider.setBackgroundColor(Color.parseColor("#AAAAAA"));
        imageSlider.setClickable(true);
    }


}
