/*
 * A WebView that implements WebViewController. setup applies fixed settings and installs three
 * parts that share one bridge host: a script interface, an intercepting page client and a console
 * client. The public onPause and onResume do nothing. The WebView itself is paused only in
 * onLoadStarted and resumed only in onBridgeReady, which also dispatches a synthetic tap. Scroll
 * and over-scroll events go to optional listeners. tearDown blanks and destroys the view, so it
 * can't be used after that.
 */
package app.datepicker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import security.InputMethodChecker;

public class ManagedWebView extends WebView implements WebViewController{

    private WebViewBridge.ScrollListener scrollCallback;
    private WebViewBridge.OverScrollListener overScrollCallback;

    public ManagedWebView(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Every field opened by the keyboard is reported as a web password. For example, text with
        // the email variation becomes text with the web-password variation, while the class and
        // flag bits are kept.
        outAttrs.inputType = outAttrs.inputType & ~InputType.TYPE_MASK_VARIATION;
        outAttrs.inputType = outAttrs.inputType | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        String current = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // This runs each time an input connection is made, so changing the default keyboard
        // changes the setting. Touches are accepted under an overlapping window only when
        // InputMethodChecker accepts the current input method.
        if (InputMethodChecker.isTrustedInputMethod(current)) {
            setFilterTouchesWhenObscured(false);
        } else {
            setFilterTouchesWhenObscured(true);
        }
        return inputConnection;
    }


    @Override
    public void loadContent(String url, String data) {
        // Empty data loads the URL. Data with no URL goes to loadData with no MIME type. Data with
        // a URL uses loadDataWithBaseURL, so relative links in the data resolve against that URL.
        // Focus is requested in every case.
        if(data == null || data.length() == 0) {
            super.loadUrl(url);
        }else{
            if(url == null || url.length() == 0){
                super.loadData(data, null, null);
            }else{
                super.loadDataWithBaseURL(url, data, null, null, null);
            }
        }
        this.requestFocus();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollCallback != null) {
            overScrollCallback.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * Calls through the controller interface do nothing; the WebView is paused only from
     * onLoadStarted.
     */
    @Override
    public void onPause() {

    }

    /**
     * The WebView is resumed only from onBridgeReady, not from this interface method.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onLoadStarted() {
        // The page boots paused; scripts still run.
        super.onPause();
    }

    @Override
    public void onBridgeReady() {
        // Resume and wake the page with a touch outside it.
        super.onResume();
        // The coordinates are negative, so the tap lands outside the view's bounds; it is
        // dispatched straight to this view.
        TouchSimulator.simulateTouch(this, -100.0f, -100.0f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public WebViewBridge.OverScrollListener getOnOverScrolledCallback() {
        return overScrollCallback;
    }

    public WebViewBridge.ScrollListener getOnScrollChangedCallback() {
        return scrollCallback;
    }

    /**
     * The requested mode is ignored; the cache mode set in setup stays in force.
     */
    @Override
    public void setCacheMode(CacheMode cacheMode) {

    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

    @Override
    public void setOnOverScrolledCallback(WebViewBridge.OverScrollListener callback) {
        this.overScrollCallback = callback;
    }

    @Override
    public void setOnScrollChangedCallback(WebViewBridge.ScrollListener callback) {
        this.scrollCallback = callback;
    }

    @Override
    public void setup(WebViewBridge host) {
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSaveFormData(false);
        // Cached resources are used whenever present, even expired ones. JavaScript is on, DOM
        // storage off, and form data is never saved.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(false);
        setFilterTouchesWhenObscured(true);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        setFilterTouchesWhenObscured(true);
        setVerticalScrollBarEnabled(true);
        // Page scripts reach a JsBridge for the same host through the global name "__mostar".
        addJavascriptInterface(new JsBridge(host), "__mostar");
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        clearFormData();
        setBackgroundColor(Color.TRANSPARENT);
        PackageInfo pinfo = null;
        String packageName = getContext().getPackageName();
        try {
            // Any failure leaves pinfo null, and the version shows as "UNKOWN".
            pinfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception ex) {
        }
        // For example, package "com.example.app" at version "1.2" gives "Sample Runtime
        // Package:com.example.app v1.2", which replaces the whole default user agent.
        String userAgent = "Sample Runtime Package:" + packageName + " v" + ((pinfo != null) ? pinfo.versionName : "UNKOWN");
        settings.setUserAgentString(userAgent);
        setWebViewClient(new InterceptingWebViewClient(host));
        setWebChromeClient(new ConsoleErrorClient(host));
    }


    @Override
    public void tearDown() {
        setWillNotDraw(true);
        stopLoading();
        // Empty data makes loadContent take its loadUrl branch, blanking the page before destroy.
        loadContent("about:blank","");
        clearFormData();
        removeAllViews();
        removeAllViewsInLayout();
        destroyDrawingCache();
        // destroy runs last because the WebView can't be used after it.
        destroy();
    }
}
