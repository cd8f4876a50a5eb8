/*
 * A mutable response that handlers fill in and InterceptingWebViewClient reads. The status starts
 * as 200 with "OK", while MIME type and encoding start as null, leaving the client to fill in
 * utf-8 and an extension-based type. The header map is created on first use.
 */
package app.datepicker;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResourceResponse {
    private String mimeType = null;
    private String encoding = null;
    private int statusCode = 200;
    private String reasonPhrase = "OK";
    private Map<String, String> responseHeaders = null;
    private InputStream data = null;

    public ResourceResponse() {
    }

    public static ResourceResponse fromString(String value, int statusCode) {
        // A null value gives an empty body, and getBytes uses the platform's default charset.
        String input = (value == null) ? "" : value;
        ByteArrayInputStream dataStream = new ByteArrayInputStream(input.getBytes());
        ResourceResponse response = new ResourceResponse(null, null, dataStream);
        // Only the code changes, so fromString("x", 404) reports 404 with the reason "OK".
        response.statusCode = statusCode;
        return response;
    }

    public ResourceResponse(InputStream data) {
        this.data = data;
    }

    public ResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public void addHeader(String field, String value) {
        // Any value already stored for the field is replaced. HashMap keys are case-sensitive, so
        // "Content-Type" and "content-type" are kept as two entries.
        Map<String, String> headers = getResponseHeaders();
        if (headers.containsKey(field)) {
            headers.remove(field);
        }
        headers.put(field, value);
    }

    public InputStream getData() {
        return data;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public Map<String, String> getResponseHeaders() {
        // A map is created whenever none is set, even after setResponseHeaders(null), so this
        // never returns null.
        if (responseHeaders == null) {
            responseHeaders = new HashMap<>();
        }

        return responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setData(String data) {
        // A null string throws here; the text is encoded with the platform's default charset.
        this.data = new ByteArrayInputStream(data.getBytes());
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The given map is kept as it is, so later addHeader calls write into the caller's map.
     */
    public void setResponseHeaders(Map<String, String> headers) { this.responseHeaders = headers; }

    public void setStatus(int code, String message) {
        this.statusCode = code;
        this.reasonPhrase = message;
    }
}
