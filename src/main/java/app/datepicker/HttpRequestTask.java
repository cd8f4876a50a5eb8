/*
 * Runs one HTTP request off the main thread from an argument map and hands the outcome to a
 * callback on the main thread. The map holds "u" as the URL and "m" as the method. It may also
 * hold "t" as a connect timeout in milliseconds, "h" as a header map and "d" as a body string.
 * Each run builds a new OkHttpClient with its own cookie manager, so no cookies carry over between
 * tasks. The result list holds the status code, the body text and a header map in that order. It
 * stops short when the request fails partway.
 */
package app.datepicker;

import android.os.AsyncTask;

import com.dratelix.mostar.StreamUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class HttpRequestTask extends AsyncTask<HashMap<String, Object>, String, List<Object>> {
    private ResponseCallback callback;

    public HttpRequestTask(ResponseCallback callback) {
        this.callback = callback;
    }


    @Override
    protected List<Object> doInBackground(HashMap<String, Object>... hashMaps) {
        Response response = null;
        // Only the first map is read. "u" and "m" must be present, since toString is called on
        // them directly.
        HashMap<String, Object> args = hashMaps[0];
        String method = null;
        String url = args.get("u").toString();
        method = args.get("m").toString().toUpperCase(Locale.US);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // The cookie manager uses the default in-memory store, accepts cookies only from the
        // server that was requested, and is dropped when this request ends.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        okBuilder.cookieJar(new JavaNetCookieJar(cookieManager));
        if(args.containsKey("t")){
            int timeout;
            try {
                timeout = Integer.parseInt(args.get("t").toString());
            } catch (NumberFormatException ex) {
                timeout = 0;
            }
            // For example, "5000" sets a five-second connect timeout. Text that isn't a number,
            // zero or a negative value leaves OkHttp's default. Read and write timeouts are never
            // changed.
            if(timeout > 0){
                okBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            }
        }
        OkHttpClient client = okBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (args.containsKey("h")) {
            // Any exception while casting or adding headers is printed, and the request goes on
            // with the headers already added.
            try {
                HashMap<String, String> h = (HashMap<String, String>) args.get("h");
                if (h != null) {
                    Iterator<String> keySet = h.keySet().iterator();
                    while (keySet.hasNext()) {
                        String key = keySet.next();
                        String val = h.get(key);
                        requestBuilder.addHeader(key, val);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // GET sends no body. A method that permits a body and has "d" sends "d" as text/plain.
        // Otherwise a method that requires a body gets zero bytes, since OkHttp rejects a null
        // body for it: POST without "d" sends an empty body.
        if (method != null && method.equalsIgnoreCase("GET")) {
            requestBuilder.method("GET", null);
        }else if (args.get("d") != null && HttpMethod.permitsRequestBody(method)) {
            String postbody = (String) args.get("d");
            requestBuilder.method(method, RequestBody.create(MediaType.parse("text/plain"), postbody));
        }else{
            requestBuilder.method(method, HttpMethod.requiresRequestBody(method) ? RequestBody.create(null, new byte[0]) : null);
        }
        List<Object> result = new ArrayList<>();
        Call httpReq = client.newCall(requestBuilder.build());
        try {

            response = FirebasePerfOkHttpClient.execute(httpReq);
            int responseCode = response.code();
            // The code is added before the body check, so a response with no body leaves a
            // one-item list.
            result.add(responseCode);
            if (response.body() == null) {
                String res = response.message();
                throw new IOException(res);
            }
            // string() reads the whole body into memory at once.
            result.add(response.body().string());
            Headers headers = response.headers();
            HashMap<String, String> responseHeaders = new HashMap<>();
            Set<String> headerNames = response.headers().names();
            Iterator<String> iterator = headerNames.iterator();
            while (iterator.hasNext()) {
                String headerName = iterator.next();
                // Headers.get returns the last value for a name, so a header sent twice keeps only
                // its last value.
                responseHeaders.put(headerName, headers.get(headerName));
            }
            result.add(responseHeaders);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The response is closed on every path, and is still null if execute threw.
            StreamUtils.safeClose(response);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<Object> objects) {
        super.onPostExecute(objects);
        // onPostExecute runs on the main thread, so the callback may touch views.
        if (callback != null) {
            callback.onResult(objects);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    public interface ResponseCallback {
        void onResult(List<Object> result);
    }

}
