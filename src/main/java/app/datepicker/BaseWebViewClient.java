/*
 * Connects WebView page events to the shared WebViewBridge host, and sorts URLs into the ones the
 * WebView loads itself and all others, such as custom schemes. When a page starts, the host and
 * then its listener are told. When a page finishes, the client records that it loaded and notifies
 * the host. On each navigation the host decides whether to override it.
 */
package app.datepicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {

    protected WebViewBridge host;
    private boolean pageLoaded;

    BaseWebViewClient(WebViewBridge host) {
        this.host = host;
    }

    public boolean isInternalUrl(String url) {
        // Only an empty URL or one of these five prefixes counts as internal, and the check is
        // case-sensitive, so "HTTP:" or "mostar:" returns false.
        if (url.length() == 0 ||
                url.startsWith("file:") ||
                url.startsWith("http:") ||
                url.startsWith("https:") ||
                url.startsWith("data:") ||
                url.startsWith("javascript:")
                ) {
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageLoaded = true;
        host.notifyMessage(host, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.onPageStarted((WebViewController) view, url, favicon);
        if (host.listener != null) {
            host.listener.onFailure(host ,url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL becomes an empty string, so neither contains nor the host call below receives
        // null.
        if (url == null) {
            url = "";
        }
        // Any URL with ".pdf" anywhere in it is opened in an external viewer through ACTION_VIEW,
        // and the host is still asked whether to override it.
        if(url.contains(".pdf")) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        return host.shouldOverrideUrlLoading((WebViewController) view, url, false);
    }
}
