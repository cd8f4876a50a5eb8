/*
 * Replaces the shared hybrid web view with its own WebView and loads one page into it, by GET or
 * POST as the route's options say. Page-start and page-finish events show and hide a progress HUD.
 * PDF links, and all http links when openLinksThruBrowser is set, go to WebFallback. App-scheme
 * links are sent to the navigation controller as app paths. Closing, from the back button or from
 * the dismiss button added when shown modally, destroys the WebView and then dismisses the modal
 * or pops the page.
 */
package com.dratelix.ikea.controller;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import app.page.ModalController;

import app.web.WebFallback;
import app.util.KeyboardUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import app.common.AppUtils;
import app.common.LoadOptions;
import app.common.ProgressHudManager;

public class ExternalViewController extends HybridPageController {

    private NavigationBarItem dismissButton;
    /**
     * Created in viewDidLoad; initWebview and close use it.
     */
    public WebView webView;
    public ArrayList<NavigationBarItem> navigationBarButtonItems = new ArrayList<>();
    /**
     * When true, every http or https link leaves this web view through WebFallback; it starts
     * false and no method in this class changes it.
     */
    protected boolean openLinksThruBrowser = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void setup(WebView webView) {
        WebSettings websettings = webView.getSettings();
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setJavaScriptEnabled(true);
        websettings.setDefaultTextEncodingName("utf-8");
        websettings.setSaveFormData(false);
        websettings.setDomStorageEnabled(true);
        webView.setFilterTouchesWhenObscured(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setAnimationCacheEnabled(true);
        webView.setDrawingCacheEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        webView.setFilterTouchesWhenObscured(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.clearFormData();
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * Hides any HUD left by a page load, then dismisses the modal when the navigation controller
     * is a ModalController, or pops this page animated otherwise.
     */
    public void close() {
        ProgressHudManager.getInstance().hideHud();
        if ( webView != null ) {
            webView.destroy();
        }
        if ( (navigationController() instanceof ModalController) ) {
            ((ModalController) navigationController()).dismissModal(null);
        } else {
            navigationController().popControllerAnimated(true);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
    /**
     * The button is built only on the first call and then reused, so any listener set on it stays
     * until replaced.
     */
    protected NavigationBarItem getDismissButton() {
        if (this.dismissButton == null) {
            this.dismissButton = barButtonWithTextOrIcon(null, "\ue90b".charAt(0), null);
            this.dismissButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        return dismissButton;
    }
    @Override
    public Typeface getIconGylph() {
        FontRegistry registry = FontRegistry.getInstance();
        // Looks up the named icon font in the FontRegistry on each call.
        return registry.findByName("IkeaMobile").getTypeface();
    }
    @Override
    protected int getNavigationBarHeight() {
        return AppUtils.dipToPxRounded(56);
    }
    @Override
    protected void handleBaseCommands() {

    }
    /**
     * The HTTP method comes from the matched route's "method" option and defaults to "GET"; the
     * value is sent on as a string.
     */
    public void initWebview(String webUrl) {
        HashMap opts = routeMatching.entry.options;
        if (opts != null && opts.containsKey("method")) {
            initWebview(webUrl, opts.get("method").toString(), null);
        } else {
            initWebview(webUrl, "GET", null);
        }
    }
    @Override
    public void prepareAndLoad() {
    }
    @Override
    public Boolean shouldTriggerBackButton() {
        close();
        return false;
    }
    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // The shared web view is taken out of the container and a fresh WebView is added in its
        // place, so the bridge's view no longer shows for this page.
        contentContainer().removeView(((WebView) glue.webView));
        webView = new WebView(getContext());
        contentContainer().addView(webView);
        // Nothing is loaded when there is no page name.
        if (pageName() != null) {
            initWebview(Uri.parse(pageName()).toString());
        }
    }

    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated) {
        super.viewWillAppear(viewController, animated);
        // A dismiss button is added only inside a modal and only when no left items exist yet.
        Boolean showDismissButton = navigationController() instanceof ModalController;
        Collection<NavigationBarItem> barButtonItems = navigationItem().getLeftItems();
        if ( showDismissButton && (barButtonItems == null || barButtonItems.size() == 0) ) {
            NavigationBarItem close = getDismissButton();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
            navigationBarButtonItems.add(close);
            navigationItem().setLeftItems(navigationBarButtonItems);
        }
    }

    /**
     * Sets up the WebView and its clients, then loads the URL. Any String other than "POST", case
     * ignored, is treated as a GET.
     */
    public void initWebview(String url, String method, LoadOptions loadOptions) {
        this.webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setup(this.webView);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressHudManager.getInstance().hideHud();
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ProgressHudManager.getInstance().show();
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if ( uri != null ) {
                    String url = uri.toString();
                    String baseUrl = getContext().getString(R.string.appScheme);
                    // A ".pdf" anywhere in the URL is enough to send it to WebFallback, before the
                    // app-scheme check.
                    if ( url.contains(".pdf") || (url.startsWith("http") && openLinksThruBrowser) ) {
                        WebFallback.open(IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity(), url, true);
                        return true;

                    } else if ( url.startsWith(baseUrl + "://") ) {
                        Boolean openExternally;
                        if ( navigationController() != null ) {
                            openExternally = navigationController().navigate(url.replace(baseUrl + "://", "/"), "");
                            openExternally = !openExternally;
                        } else {
                            openExternally = true;
                        }
                        if ( openExternally )
                            RootActivity.getTopInstance().openUri(uri);
                        return true;

                    }
                }
                // Any other link is left to the default WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        try {
            if ( method.equalsIgnoreCase("POST") )
            {
                // The whole URL is percent-decoded before it is split. Example: "u?a=1&b=2" posts
                // the bytes of "a=1&b=2" to "u".
                url = URLDecoder.decode(url, "UTF-8");
                Uri postUri = Uri.parse(url);
                String[] postSplitData = url.split("\\?");
                String postUrl = postSplitData.length > 1 ? postSplitData[0] : url;
                // A URL without a query posts an empty body.
                this.webView.postUrl(postUrl, postUri.getEncodedQuery() != null ? postUri.getEncodedQuery().getBytes() : new byte[0]);
            }
            else
            {
                url = URLDecoder.decode(url, "UTF-8");
                this.webView.loadUrl(url);
            }
        }
        catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException can only come from decoding here; it closes the page.
            close();
        }
        // A tap on the web view hides the soft keyboard.
        this.webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(RootActivity.getTopInstance());
            }
        });
    }
}
