package app.api;

import java.io.File;
import java.util.HashMap;

import app.callback.ApiCallback;
import com.dratelix.serialization.json.JSON;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Visual product search (nyris): an image search, the object regions of an image, and feedback.
 * Images go out as JPEG no larger than getMaxWidth() x getMaxHeight(). A 2xx answer reaches
 * onSuccess with its body unread; any other status, or no answer, reaches onFail.
 */
public class VisualSearchClient {
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    private static final MediaType JSON_TYPE = MediaType.parse("application/json");

    private final OkHttpClient httpClient;
    private final String baseUrl;
    private final String apiKey;

    /** baseUrl ends with "/", e.g. "https://api.nyris.io/". */
    public VisualSearchClient(OkHttpClient httpClient, String baseUrl, String apiKey) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public int getMaxWidth() {
        return 512;
    }

    public int getMaxHeight() {
        return 512;
    }

    public Call searchImage(String path, ApiCallback callback) {
        Request request = newRequest("find/v1")
                .header("Accept", "application/offers.complete+json")
                .post(RequestBody.create(JPEG, new File(path)))
                .build();
        return send(request, callback);
    }

    public Call searchRegions(String path, ApiCallback callback) {
        Request request = newRequest("find/v1/regions")
                .post(RequestBody.create(JPEG, new File(path)))
                .build();
        return send(request, callback);
    }

    public Call sendFeedback(HashMap<String, Object> data, ApiCallback callback) {
        String body;
        try {
            body = JSON.stringify(data);
        } catch (Exception e) {
            body = "{}";
        }
        Request request = newRequest("feedback/v1")
                .post(RequestBody.create(JSON_TYPE, body))
                .build();
        return send(request, callback);
    }

    private Request.Builder newRequest(String endpoint) {
        return new Request.Builder().url(baseUrl + endpoint).header("X-Api-Key", apiKey != null ? apiKey : "");
    }

    private Call send(Request request, ApiCallback callback) {
        return ServiceClient.enqueue(httpClient, request, callback);
    }
}
