// Stand-in for Crosswalk's XWalkView, which no registry here serves: a FrameLayout around a
// platform WebView that loads pages in it and hands its callbacks on to the Crosswalk clients.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private final WebView webView;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, Activity activity) {
        this(context, (AttributeSet) null);
    }

    public XWalkView(Context context) {
        this(context, (AttributeSet) null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (uiClient != null) uiClient.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
                if (resourceClient != null) resourceClient.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (resourceClient == null) return null;
                XWalkWebResourceResponse response = resourceClient.shouldInterceptLoadRequest(XWalkView.this, new XWalkWebResourceRequest(request.getUrl()));
                return response != null ? response.toWebResourceResponse() : null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (resourceClient != null) resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                if (uiClient == null) return false;
                XWalkUIClient.ConsoleMessageType type;
                switch (message.messageLevel()) {
                    case ERROR: type = XWalkUIClient.ConsoleMessageType.ERROR; break;
                    case WARNING: type = XWalkUIClient.ConsoleMessageType.WARNING; break;
                    case DEBUG: type = XWalkUIClient.ConsoleMessageType.DEBUG; break;
                    case TIP: type = XWalkUIClient.ConsoleMessageType.INFO; break;
                    default: type = XWalkUIClient.ConsoleMessageType.LOG;
                }
                return uiClient.onConsoleMessage(XWalkView.this, message.message(), message.lineNumber(), message.sourceId(), type);
            }
        });
    }

    /** Loads url, or shows content with url as its base when content is not empty. */
    public void load(String url, String content) {
        if (content == null || content.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        }
    }

    public XWalkSettings getSettings() {
        return new XWalkSettings(webView.getSettings());
    }

    public void setUserAgentString(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void clearFormData() {
        webView.clearFormData();
    }

    public void onHide() {
        webView.onPause();
    }

    public void onShow() {
        webView.onResume();
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    /** Crosswalk handles view intents of its own; this one has none, so the intent is not used. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onDestroy() {
        webView.destroy();
    }
}
