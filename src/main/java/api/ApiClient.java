package api;

import com.dratelix.serialization.json.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.client.ApiResponse;
import app.api.ServiceClient;
import app.api.VisualSearchClient;
import app.api2.AuthSession;
import app.api2.LanguageStore;
import app.api2.ServiceUnavailableException;
import app.api2.SessionSettings;
import network.ResponseCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the store REST API. Requests carry the session's AccessToken and language; a 503
 * answer is reported as a ServiceUnavailableException. Callbacks run on OkHttp's threads.
 */
public class ApiClient {


    private static ApiClient instance;

    private final OkHttpClient httpClient = new OkHttpClient.Builder().build();

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    /** The store API; the "store.server" setting points it (and the services below) at another server. */
    public String getBaseUrl() {
        return System.getProperty("store.server", "https://api.shop.example") + "/api/v0.11/";
    }

    /** The store API for callers that read the raw answer (search). */
    public ServiceClient getService() {
        return new ServiceClient(httpClient, getBaseUrl());
    }

    /** An outside service's base URL; under the "store.server" setting it is a folder of that server. */
    private static String serviceUrl(String name, String givenUrl) {
        String server = System.getProperty("store.server");
        return server != null ? server + "/" + name + "/" : givenUrl;
    }

    public VisualSearchClient visualSearch() {
        return new VisualSearchClient(httpClient, serviceUrl("nyris", "https://api.nyris.io/"), "YOUR_NYRIS_API_KEY");
    }

    /** The recommendation, "ms" and "ptag" services that pages call through. */
    public ServiceClient personaClick() {
        return new ServiceClient(httpClient, serviceUrl("personaclick", "https://api.personaclick.com/"));
    }

    public ServiceClient msApi() {
        return new ServiceClient(httpClient, serviceUrl("ms", "https://ms.shop.example/"));
    }

    public ServiceClient ptagApi() {
        return new ServiceClient(httpClient, serviceUrl("ptag", "https://ptag.shop.example/"));
    }

    /** Gets a new session token and stores it as the AccessToken of AuthSession. */
    public Call authenticate(final ResponseCallback callback) {
        return requestWithOptions("authenticate", "POST", new HashMap<String, Object>(), new ResponseCallback() {
            @Override
            public void onResponse(Call call, ApiResponse response) {
                if (response.isSuccessful() && response.getBody() instanceof HashMap) {
                    Object token = ((HashMap<?, ?>) response.getBody()).get("AccessToken");
                    AuthSession.getInstance().setAccessToken(token != null ? token.toString() : null);
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        }, false, null, false);
    }

    /** Loads the session's data (store, customer, counts, catalog trees...) into SessionSettings. */
    public Call initialize(final ResponseCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, Object> store = SessionSettings.getInstance().getStore();
        if (store != null && store.get("Id") != null) {
            headers.put("store", store.get("Id").toString());
        }

        return requestWithOptions("initialize", "GET", null, new ResponseCallback() {
            @Override
            public void onResponse(Call call, ApiResponse response) {
                if (response.isSuccessful() && response.getBody() instanceof HashMap) {
                    applySession((HashMap<String, Object>) response.getBody());
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        }, false, headers, false);
    }

    private void applySession(HashMap<String, Object> data) {
        SessionSettings settings = SessionSettings.getInstance();
        for (String key : new String[]{"store", "lastUsedPhysicalStore", "customer", "shoppingType", "informationMessages", "currentListID"}) {
            if (data.containsKey(key)) {
                settings.setValue(key, data.get(key));
            }
        }
        if (data.get("catalogTrees") instanceof Map) {
            settings.catalogTrees.putAll((Map<String, Object>) data.get("catalogTrees"));
        }
        if (data.get("showCampaigns") instanceof Boolean) {
            settings.shouldShowCampaigns = (Boolean) data.get("showCampaigns");
        }
        if (data.get("cartType") instanceof Number) {
            settings.shoppingType = ((Number) data.get("cartType")).intValue();
        }
        if (data.get("shoppingCartItemCount") instanceof Number) {
            settings.shoppingCartItemCount = ((Number) data.get("shoppingCartItemCount")).intValue();
        }
        if (data.get("shoppingListItemCount") instanceof Number) {
            settings.shoppingListItemCount = ((Number) data.get("shoppingListItemCount")).intValue();
        }
    }

    /**
     * data goes as a JSON body where the method takes one, otherwise as query parameters. With
     * plainResponse the body is handed on as text, otherwise parsed from JSON where it can be.
     */
    public Call requestWithOptions(String path, String method, Object data, ResponseCallback callback,
                                   boolean absoluteUrl, HashMap<String, String> headers, boolean plainResponse) {
        HttpUrl.Builder url = HttpUrl.get(absoluteUrl ? path : getBaseUrl() + path).newBuilder();
        RequestBody body = ServiceClient.bodyOrQuery(method, data, url);
        return execute(url.build().toString(), method, body, callback, true, headers, false, plainResponse);
    }

    /** Sends body as it is; without absoluteUrl the path is taken relative to getBaseUrl(). With anonymous no AccessToken is sent. */
    public Call execute(String path, String method, RequestBody body, final ResponseCallback callback,
                        boolean absoluteUrl, HashMap<String, String> headers, boolean anonymous, final boolean plainResponse) {
        Request.Builder builder = new Request.Builder().url(absoluteUrl ? path : getBaseUrl() + path).method(method, body);

        String token = AuthSession.getInstance().getAccessToken();
        if (token != null && !anonymous) {
            builder.header("AccessToken", token);
        }
        builder.header("lang", LanguageStore.getInstance().getDefaultLanguage());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }

        Call call = httpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 503) {
                    response.close();
                    callback.onFailure(call, new ServiceUnavailableException("Service unavailable"));
                    return;
                }

                String text = response.body().string();
                Object body = text;
                if (!plainResponse && !text.isEmpty()) {
                    try {
                        body = JSON.parse(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onResponse(call, new ApiResponse(response, body));
            }
        });

        return call;
    }
}
