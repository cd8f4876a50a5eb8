/*
 * An XWalkView-based web view that implements MRWebView and reports to an MRGlue parent. setup()
 * must run before pages load, because it installs the script bridge, the focus-on-tap listener,
 * the user agent and the two clients. The UI client forwards load start, load stop and console
 * errors to the parent. The resource client sends URL decisions to the parent, serves
 * custom-scheme requests from MRURLProtocol handlers, and reports load finish and load errors.
 * load() stamps a start time that onLoadFinished logs as elapsed time, and onPageLoadStopped sets
 * the reloadOrPost flag that is later passed to the parent's URL decision.
 */
package com.dratelix.mostar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class MRXWalk extends XWalkView implements MRWebView {

    /**
     * Start time in milliseconds of the latest load(), which onLoadFinished subtracts from the
     * current time to log how long the content took to load.
     */
    private long time;
    /**
     * Starts false and is set true by the first onPageLoadStopped; no shown code sets it back. It
     * is the third argument to parent.shouldOverrideUrlLoading.
     */
    Boolean reloadOrPost = false;

    /**
     * Optional listener; while it is null, onScrollChanged only runs the superclass behaviour.
     */
    MRGlue.OnScrollChangedCallback mOnScrollChangedCallback;

    public MRXWalk(Context context, Activity activity) {
        super(context, activity);
    }

    public MRXWalk(Context context) { super(context); }

    public MRXWalk(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void load(String url, String content) {
        // The time is stamped before super.load, so the logged interval covers the whole load.
        time = System.currentTimeMillis();
        super.load(url, content);
        // Focus is taken after each load so that key input goes to the new page.
        requestFocus();
    }

    @Override
    public void dispose() {
        // Teardown runs in order: stop drawing and loading, replace the page with a blank one,
        // drop form data and child views, then call onDestroy last. The blank load also overwrites
        // the time field.
        setWillNotDraw(true);
        stopLoading();
        load("about:blank", "");
        clearFormData();
        removeAllViews();
        removeAllViewsInLayout();
        destroyDrawingCache();
        super.onDestroy();
    }

    @TargetApi(11)
    @Override
    public void setup(final MRGlue parent) {

        XWalkSettings settings = getSettings();

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        // The view is drawn into a hardware layer, and animation and drawing caches are turned on.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Touches are discarded while another window covers this view; the call is guarded
            // because the method only exists from API 9.
            setFilterTouchesWhenObscured(true);
        }
        setVerticalScrollBarEnabled(true);

        /* Script layer */
        addJavascriptInterface(new MRJavaScriptLayer(parent), "__mostar");

        /* Take focus on tap */
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the page still gets the tap
                // after focus is requested.
                return false;
            }
        });

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        clearFormData();

        // Fully transparent (alpha 0), so whatever is behind the view shows through where the page
        // paints nothing.
        setBackgroundColor(0x00000000);

        /* User agent */
        String packageName = getContext().getPackageName();
        // Stays null if the lookup throws, and the user agent then ends with the fallback text.
        PackageInfo pInfo = null;
        try {
            pInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception ex) {
        }
        // For example, a package com.example.app at versionName 1.2 gives "DrateLix Mostar Android
        // v1 Package:com.example.app v1.2".
        setUserAgentString("DrateLix Mostar Android v1"
            + " Package:"
            + packageName
            + " v"
            + ((pInfo != null) ? pInfo.versionName : "UNKOWN")
        );

        setUIClient(new XWalkUIClient(this) {
            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                super.onPageLoadStarted(view, url);
                if (parent.eventListener != null) {
                    parent.eventListener.viewDidStartLoad(parent, url);
                }
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
                // From the first stopped page onward, every URL decision reaches the parent with
                // the flag true.
                reloadOrPost = true;
                parent.viewDidFinishLoad(parent, url, status);
            }

            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {

                // Only ERROR and DEBUG console messages are forwarded; all other types only reach
                // the superclass.
                if (parent.eventListener != null
                        && (messageType == ConsoleMessageType.ERROR || messageType == ConsoleMessageType.DEBUG))
                {
                    // The entries are the label, the line number as a string, the message and the
                    // source id, which is the same four-slot shape used for load errors below.
                    final ArrayList error = new ArrayList();
                    error.add("Script Error");
                    error.add(String.valueOf(lineNumber));
                    error.add(message);
                    error.add(sourceId);
                    // A Handler created here uses the current thread's looper, so viewError runs
                    // on a later turn of that looper rather than inside this console callback.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parent.eventListener.viewError(parent, error);
                        }
                    });
                }
                // The superclass result is returned whether or not the message was forwarded.
                return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
            }
        });

        setResourceClient(new XWalkResourceClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                // Any URL that contains ".pdf" anywhere, including in a query string, starts an
                // ACTION_VIEW activity. The return value below still comes from the parent's
                // decision.
                if (url.contains(".pdf")) {
                    //View in browser.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return parent.shouldOverrideUrlLoading((MRWebView) view, url, reloadOrPost);
            }

            @TargetApi(21)
            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                String url = request.getUrl().toString();

                /*
                 * Standard schemes load normally; custom schemes go to the URL protocol handlers.
                 */
                if (url.length() == 0
                    || url.startsWith("file:")
                    || url.startsWith("http:")
                    || url.startsWith("https:")
                    || url.startsWith("data:")
                    || url.startsWith("javascript:")
                )
                {
                    // Requests with an empty URL or one of these standard schemes load normally,
                    // so an https URL skips the handlers and a URL with any other scheme goes on
                    // to them.
                    return super.shouldInterceptLoadRequest(view, request);
                }

                // The URL is normalized before a handler is looked up; if no handler matches, the
                // default loading applies.
                Uri aliasURL = MRURLProtocol.normalizeURI(url);
                MRProtocolResponseHandler handler = MRURLProtocol.findSuitableHandler(aliasURL);
                if (handler == null) {
                    return super.shouldInterceptLoadRequest(view, request);
                }

                MRProtocolResponse response = handler.handle(aliasURL);
                if (response == null) {
                    // A handler that returns no response still answers the request, with an empty
                    // text/plain utf-8 body and no default load.
                    return createXWalkWebResourceResponse("text/plain", "utf-8", null);
                }

                // The handler's status code, reason phrase and headers are passed through
                // unchanged.
                XWalkWebResourceResponse webResponse =
                        createXWalkWebResourceResponse(
                                response.getMimeType(),
                                response.getEncoding(),
                                response.getData(),
                                response.getStatusCode(),
                                response.getReasonPhrase(),
                                response.getResponseHeaders());

                // A missing or empty encoding is set to utf-8 after the response is built.
                if (response.getEncoding() == null || response.getEncoding().isEmpty()) {
                    webResponse.setEncoding("utf-8");
                }

                if (response.getMimeType() == null || response.getMimeType().isEmpty()) {
                    // The MIME type is guessed from the original URL, not from the normalized
                    // alias.
                    webResponse.setMimeType(MRURLProtocol.mimeTypeForFileAtPath(url));
                }
                return webResponse;
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                // The elapsed time is measured from the most recent load(), so a navigation that
                // load() did not start is timed from an earlier call.
                MRCore.log(String.format("webViewContentReady time: %d", System.currentTimeMillis() - time));

                if (parent.eventListener != null) {
                    parent.eventListener.viewLoaded(parent, view.getTitle(), url);
                }
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                // Load errors are dropped when no listener is set.
                if (parent.eventListener == null) {
                    return;
                }
                // Unlike console errors, this list goes to the listener directly, inside the
                // callback.
                ArrayList error = new ArrayList();
                error.add("Load Error");
                error.add(String.valueOf(errorCode));
                error.add(description);
                error.add(failingUrl);
                parent.eventListener.viewError(parent, error);
            }
        });
    }

    @Override
    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Empty on purpose: requests to change the cache mode have no effect on this view.
     */
    @Override
    public void setCacheMode(CacheMode cacheMode) {
    }

    @SuppressLint("NewApi")
    @Override
    public void evaluateJavascript(String javascript, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(javascript, resultCallback);
    }

    @Override
    public MRGlue.OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }
    @Override
    public void setOnScrollChangedCallback(MRGlue.OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The callback runs after the superclass has handled the scroll and gets the same new and
        // old offsets.
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    /* Replace the input variation with the web password variation */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Clearing with the variation mask keeps the class and flag bits, so the OR that follows
        // leaves exactly the web password variation, whatever the editor asked for.
        outAttrs.inputType &= ~InputType.TYPE_MASK_VARIATION;
        outAttrs.inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
    @Override
    public void onHide() {
        super.onHide();
    }
    @Override
    public void onShow() {
        super.onShow();

        // Each time the view is shown, a synthetic down/up pair is sent at a point outside the
        // view.
        TouchSimulator.syntheticTouchOnView(this);
    }

    @Override
    public void resumeTimers(){
        super.resumeTimers();
    }

    @Override
    public void pauseTimers(){
        super.pauseTimers();
    }

    @Override
    public boolean onNewIntent(Intent intent){
        return super.onNewIntent(intent);
    }

}
