package app.api;

import com.dratelix.serialization.json.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.callback.ApiCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * One outside JSON service under a base URL. data goes as a JSON body where the method takes one,
 * otherwise as query parameters. A 2xx answer reaches onSuccess with its body unread; any other
 * status, or no answer, reaches onFail.
 */
public class ServiceClient {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final String baseUrl;

    /** baseUrl ends with "/". */
    public ServiceClient(OkHttpClient httpClient, String baseUrl) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
    }

    public Call send(String endpoint, String method, Object data, HashMap<String, String> headers, final ApiCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + endpoint).newBuilder();
        RequestBody body = bodyOrQuery(method, data, url);

        Request.Builder request = new Request.Builder().url(url.build()).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return enqueue(httpClient, request.build(), callback);
    }

    /** data as a JSON body where the method takes one, otherwise added to url as query parameters (then null). */
    public static RequestBody bodyOrQuery(String method, Object data, HttpUrl.Builder url) {
        if (HttpMethod.permitsRequestBody(method)) {
            String json = "{}";
            try {
                if (data != null) {
                    json = JSON.stringify(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return RequestBody.create(JSON_TYPE, json);
        }
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                url.addQueryParameter(entry.getKey().toString(), String.valueOf(entry.getValue()));
            }
        }
        return null;
    }

    /** Sends request: a 2xx answer reaches onSuccess, any other status or no answer onFail. */
    static Call enqueue(OkHttpClient httpClient, Request request, final ApiCallback callback) {
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(call, response);
                } else {
                    callback.onFail(call, response, null);
                }
            }
        });
        return call;
    }
}
