/*
 * Answers requests for non-internal URLs from handlers registered with ResourceRouter instead of
 * loading them normally. The URL has its ".." segments collapsed, then the router picks a handler
 * by scheme, authority and path. The handler's ResourceResponse becomes a WebResourceResponse,
 * with utf-8 and an extension-based MIME type filling any gaps. Internal URLs and URLs with no
 * handler go to the default WebView handling.
 */
package app.datepicker;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InterceptingWebViewClient extends BaseWebViewClient {

    InterceptingWebViewClient(WebViewBridge host) {
        super(host);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null request gives an empty URL, which isInternalUrl treats as internal, so it goes
        // straight to the fallback below.
        String url = (request != null) ? request.getUrl().toString() : null;
        url = (url == null) ? "" : url;

        if (!super.isInternalUrl(url)) {
            Uri resolved = ResourceRouter.resolveUri(url);
            ResourceHandler handler = ResourceRouter.findHandler(resolved);
            if (handler != null) {
                ResourceResponse output = handler.handle(resolved);
                if (output == null) {
                    // A handler that returns null gives the page an empty text/plain response, so
                    // no network load happens for that URL.
                    return new WebResourceResponse("text/plain", "utf-8", null);
                } else {
                    WebResourceResponse resource = new WebResourceResponse(output.getMimeType(), output.getEncoding(), output.getStatusCode(), output.getReasonPhrase(), output.getResponseHeaders(), output.getData());
                    if (output.getEncoding() == null || output.getEncoding().isEmpty()) {
                        resource.setEncoding("utf-8");
                    }
                    if (output.getMimeType() == null || output.getMimeType().isEmpty()) {
                        // The MIME type comes from the URL as the page requested it, not the
                        // resolved one; "font.woff" gives "application/font-woff".
                        resource.setMimeType(ResourceRouter.getMimeType(url));
                    }
                    return resource;
                }
            }
        }
        // Without a request, the older String overload is used with the empty URL.
        return (request != null) ? super.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, url);
    }

}
