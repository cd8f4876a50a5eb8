/*
 * The web view operations the bridge relies on: loading, paired lifecycle hooks, setup and
 * teardown, script evaluation, scroll listeners and layout. ManagedWebView gets getContext, setId
 * and evaluateJavascript from WebView. setLayoutParams takes RelativeLayout.LayoutParams here, so
 * ManagedWebView has to declare it itself.
 */
package app.datepicker;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

public interface WebViewController {
    Context getContext();

    /**
     * ManagedWebView ignores the requested mode, so these values currently have no effect there.
     */
    enum CacheMode {
        LOAD_CACHE_ELSE_NETWORK,
        LOAD_CACHE_ONLY,
        LOAD_DEFAULT
    }

    void loadContent(String url, String data);

    void onResume();

    void onPause();

    void onLoadStarted();

    void onBridgeReady();

    void setId(int id);

    void tearDown();

    void setCacheMode(WebViewController.CacheMode mode);

    void setup(WebViewBridge bridge);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    void setOnOverScrolledCallback(WebViewBridge.OverScrollListener callback);

    void setOnScrollChangedCallback(WebViewBridge.ScrollListener callback);

    void setLayoutParams(RelativeLayout.LayoutParams params);
}
