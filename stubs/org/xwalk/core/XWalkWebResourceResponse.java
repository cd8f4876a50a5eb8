// Stand-in for Crosswalk's resource response, which no registry here serves: a response for a page
// request, handed on to the platform WebView as a WebResourceResponse.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class XWalkWebResourceResponse {

    private String mimeType;
    private String encoding;
    private final InputStream data;
    private final int statusCode;
    private final String reasonPhrase;
    private final Map<String, String> headers;

    XWalkWebResourceResponse(String mimeType, String encoding, InputStream data, int statusCode, String reasonPhrase, Map<String, String> headers) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.headers = headers;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    WebResourceResponse toWebResourceResponse() {
        WebResourceResponse response = new WebResourceResponse(mimeType, encoding, data);
        if (reasonPhrase != null && reasonPhrase.length() > 0) {
            response.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
        }
        response.setResponseHeaders(headers);
        return response;
    }
}
