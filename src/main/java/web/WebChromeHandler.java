/*
 * Adds full-screen video to the console-error chrome client. onShowCustomView puts the page's
 * video view over the container and hides the content view. onHideCustomView undoes both and tells
 * the WebView the video left full screen. The two custom-view fields hold the single video shown
 * at a time.
 */
package web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import app.datepicker.ConsoleErrorClient;
import app.datepicker.WebViewBridge;

/**
 * Chrome client of an app page: page script errors still reach the bridge's listener (as with
 * ConsoleErrorClient), and a full-screen video is shown over the page in the container.
 */
public class WebChromeHandler extends ConsoleErrorClient {
    private final View contentView;
    private final ViewGroup container;
    /**
     * Non-null exactly while a video is shown; also the guard against a second show.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public WebChromeHandler(WebViewBridge bridge, View contentView, ViewGroup container) {
        super(bridge);
        this.contentView = contentView;
        this.container = container;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            // A second show while one video is active is refused at once by telling its callback
            // the view is hidden.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // When the content view is the container itself, hiding it would hide the video too, so it
        // stays visible.
        if (contentView != container) contentView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) return;
        container.removeView(customView);
        contentView.setVisibility(View.VISIBLE);
        customView = null;
        // Tells the WebView the video is gone; both fields are cleared, so a repeated hide returns
        // at the first check.
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
