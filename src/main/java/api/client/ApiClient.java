/*
 * Talks to a REST backend about a downloadable web-content package, push-notification preferences
 * and notification messages, and keeps the extracted package on disk. Call initialize first to
 * build the singleton around a cookie-aware OkHttp client, then call configure to set the base URL
 * and versions and to decide from the stored versions whether to fall back to the assets shipped
 * in the app. Every API call goes through sendRequest, which builds the URL under baseUri, sends
 * parameters as a form body or a query string, adds the stored access token and hands an
 * ApiResponse to the caller's callback. The token, the package and app versions and the bundle
 * flag are kept in PreferenceStore so they survive restarts, and openWwwStream reads pages from
 * either the assets or the extracted package depending on that flag.
 */
package api.client;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import org.codehaus.jackson.map.ObjectMapper;

import net.lingala.zip4j.core.ZipFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.dratelix.rollo.api.errors.ApiError;
import com.dratelix.rollo.api.errors.NetworkError;
import com.dratelix.rollo.api.errors.SerializationError;

import com.dratelix.rollo.api.models.Package;
import com.dratelix.rollo.api.models.Platform;

import inbox.PushMessage;

import com.dratelix.rollo.utils.Check;
import com.dratelix.rollo.utils.DeviceHardware;
import com.dratelix.rollo.utils.DeviceSoftware;
import com.dratelix.rollo.utils.EncryptionManager;
import com.dratelix.rollo.utils.Version;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.dratelix.serialization.json.JSON;

import network.ResponseCallback;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.internal.http.HttpMethod;

/**
 * Process-wide singleton: initialize replaces the instance and getInstance returns it, so every
 * field below belongs to one shared client.
 */
@SuppressWarnings({"WeakerAccess", "ConstantConditions", "unchecked", "RedundantSuppression", "unused"})
public class ApiClient {

    // Null until initialize runs; getInstance throws rather than create one.
    private static ApiClient instance;
    private OkHttpClient httpClient;
    // Sent as the Content-Type header next to every form body that sendRequest builds.
    private MediaType formContentType = MediaType.parse("application/x-www-form-urlencoded");
    // Set only by configure, and sendRequest takes the scheme, authority and path from it, so
    // configure must run before any request.
    private Uri baseUri;
    private String platformIdentifier;
    private String packageVersion;
    private String appVersion;
    private Context context;
    // Jackson mapper that turns raw response text into Platform and Package objects, which is why
    // those two requests ask for an unparsed body.
    private ObjectMapper objectMapper = new ObjectMapper();
    private boolean authorized = false;
    // Loaded from or saved under RolloAccessToken; while non-null, every request from sendRequest
    // and downloadPackage carries it in the AccessToken header.
    private String accessToken = null;
    // True means web pages come from the app assets and false means they come from
    // getExternalDir(); configure and downloadPackage set it.
    private boolean bundled = false;

    // Keeps the application context so the long-lived singleton holds no Activity. The cookie jar
    // is added before build(), so the client built here keeps cookies across calls.
    private ApiClient(Context context, OkHttpClient.Builder builder) {
        this.context = context.getApplicationContext();

        applyOkHttpBuilder(builder);
        applyClientDefaults(builder);

        this.httpClient = builder.build();
    }

    // Writes the current package and app versions and marks the bundle as active, then removes the
    // external directory. The next configure then finds nothing newer, and openWwwStream reads
    // from assets.
    private void resetPackage() {
        PreferenceStore.getInstance().setValue("RolloPackageVersion", packageVersion);
        PreferenceStore.getInstance().setValue("RolloPackageIsBundle", true);
        PreferenceStore.getInstance().setValue("RolloAppVersion", appVersion);

        File ext = getExternalDir();
        if (ext.exists()) {
            // noinspection ResultOfMethodCallIgnored
            ext.delete();
        }
    }

    private void applyOkHttpBuilder(OkHttpClient.Builder builder) {
        // With a null store CookieManager keeps cookies in memory only; ACCEPT_ORIGINAL_SERVER
        // keeps only cookies whose domain matches the host that sent them.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));
    }

    // Adds no settings, so the timeouts and interceptors on the caller's builder are used as they
    // are.
    private void applyClientDefaults(OkHttpClient.Builder builder) {
    }

    // Each call builds a new client and replaces the previous instance; configure must then be
    // called on the new instance.
    public static void initialize(Context context, OkHttpClient.Builder builder) {
        instance = new ApiClient(context, builder);
    }

    // Deletes depth first: it removes plain files, recurses into subdirectories, then deletes the
    // directory itself. The result reflects only that last delete, so true means the top-level
    // path is gone, and a path that does not exist gives false.
    private boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    // noinspection ResultOfMethodCallIgnored
                    files[i].delete();
                }
            }
        }
        return (file.delete());
    }

    // Same as sendRequest with plainResponse false, so a non-empty body is parsed as JSON before
    // the callback sees it.
    private Call requestJson(String path, String method, HashMap<String, Object> parameters, ResponseCallback callback) {
        return sendRequest(path, method, parameters, callback, false);
    }

    // Builds and enqueues one API request and returns its Call. It returns null when building the
    // form body throws, after reporting that to the callback. With a null callback the Call is
    // created but never enqueued.
    private Call sendRequest(String path, String method, HashMap<String, Object> parameters, ResponseCallback callback, boolean plainResponse) {
        Request.Builder requestBuilder = new Request.Builder();
        // FORCE_NETWORK skips OkHttp's cache, so every call reaches the server.
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme(baseUri.getScheme());
        urlBuilder.encodedAuthority(baseUri.getEncodedAuthority());

        for (String segment : baseUri.getPathSegments()) {
            urlBuilder.appendEncodedPath(segment);
        }

        urlBuilder.appendEncodedPath(path);

        if (parameters != null) {
            // Methods that allow a body, such as POST, send the parameters as a urlencoded form.
            // GET and HEAD put them in the query string instead.
            if (HttpMethod.permitsRequestBody(method)) {
                try {
                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        // Values are sent through toString, so booleans become "true" or "false"
                        // and ints become decimal text. A null value throws here and ends in the
                        // catch below.
                        bodyBuilder.add(entry.getKey(), entry.getValue().toString());
                    }
                    requestBuilder.method(method, bodyBuilder.build());
                    requestBuilder.addHeader("Content-Type", formContentType.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // No Call exists yet, so the failure is reported with a null Call.
                    callback.onFailure(null, new IOException(e.getMessage()));
                    return null;
                }
            } else {
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        if (this.accessToken != null) {
            requestBuilder.addHeader("AccessToken", accessToken);
        }

        requestBuilder.url(urlBuilder.build().toString());

        Request request = requestBuilder.build();
        // The Firebase Performance wrapper enqueues the call and records its timing. OkHttp runs
        // both callbacks on a background thread.
        Call call = httpClient.newCall(request);
        if (callback != null) {
            FirebasePerfOkHttpClient.enqueue(call,new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and closes it, so the body cannot be read
                    // again after this.
                    String bodyText = response.body().string();
                    Object body = bodyText;

                    // Empty text, and every plainResponse request, keep the raw string. Otherwise
                    // the text is parsed as JSON, and if parsing fails the raw string is kept.
                    if (body != null && !body.equals("") && !plainResponse) {
                        try {
                            body = JSON.parse(bodyText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ApiResponse apiResponse = new ApiResponse(response, body);
                    // A 401 clears only the stored token, so the next authorizeWithDevice asks the
                    // server again. The accessToken field keeps its value until then.
                    if (apiResponse.getCode() == 401) {
                        //UnAuthorize
                        PreferenceStore.getInstance().setValue("RolloAccessToken", null);
                    }
                    callback.onResponse(call, apiResponse);
                }
            });
        }


        return call;
    }

    // Throws until initialize has run once.
    public static ApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call configure function at your Application class before to use RolloApi instance");
        }

        return instance;
    }

    // Gives "" when no token has been saved yet.
    public String getNotificationDeviceToken() {
        return (String) PreferenceStore.getInstance().getValue("RolloNotificationDeviceToken", "");
    }

    // Requests the platform with plainResponse true, so the body stays raw text for Jackson. If
    // mapping fails, onError gets a SerializationError and onSuccess is skipped because platform
    // stays null.
    public void fetchPlatform(final PlatformCallback callback) {
        Check.NonNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("platformIdentifier", appVersion);
        sendRequest("platform", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(Call call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    Platform platform = null;
                    try {
                        platform = objectMapper.readValue((String) apiResponse.getBody(), Platform.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new SerializationError());
                    }

                    if (platform != null) {
                        callback.onSuccess(platform);
                    }
                } else {
                    callback.onError(ApiError.parse(apiResponse));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(new NetworkError());
            }
        }, true);
    }

    // Reads from the app's assets under the www/ folder.
    public InputStream openAssetStream(String path) throws IOException {
        return context.getAssets().open("www/" + path);
    }

    // Resolves path against getExternalDir(), where downloadPackage extracts the package.
    public InputStream openExternalStream(String path) throws IOException {
        return new BufferedInputStream(new FileInputStream(new File(getExternalDir(), path)));
    }

    // Under internal app storage; downloadPackage fills it and resetPackage removes it.
    public File getExternalDir() {
        return new File(context.getFilesDir(), "Rollo/external-www/");
    }

    // Sends a new device token along with the stored user id and flags. Flags that were never
    // stored count as enabled, and no callback is given.
    public void resaveUserPreferences(String deviceToken) {
        String lastUserId = (String) PreferenceStore.getInstance().getValue("RolloNotificationUserId", null);
        saveUserPreferences(lastUserId, deviceToken,
                (Boolean) PreferenceStore.getInstance().getValue("RolloNotificationPersonal", true),
                (Boolean) PreferenceStore.getInstance().getValue("RolloNotificationGeneral", true),
                null);
    }

    // Null ids are sent as "". If the values match what is stored, the request is skipped and
    // onSaved fires at once. After a confirmed save the new values are stored, so repeating the
    // same call does nothing.
    public void saveUserPreferences(String userIdParam, String deviceTokenParam, final boolean enablePersonelNotificationParam,
                                    final boolean enableGeneralNotificationParam, final PreferenceCallback callback) {
        final String userId = userIdParam == null ? "" : userIdParam;
        final String deviceToken = deviceTokenParam == null ? "" : deviceTokenParam;
        final HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userId", userId);
        postParams.put("deviceToken", deviceToken);
        postParams.put("enablePersonelNotification", enablePersonelNotificationParam);
        postParams.put("enableGeneralNotification", enableGeneralNotificationParam);
        postParams.put("deviceModel", DeviceHardware.DeviceModel());
        postParams.put("appVersion", appVersion);

        // deviceModel is left out of this comparison, so a change of model alone sends no request.
        if (!PreferenceStore.getInstance().preferencesChanged(postParams)) {
            if (callback != null) {
                callback.onSaved();
            }
            return;
        }
        requestJson("pushnotification/SaveUserPreferenceWithDeviceInfo", "POST", postParams, new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onSaveUserPreferenceFailed(new NetworkError());
                }
            }

            @Override
            public void onResponse(Call call, ApiResponse apiResponse) {
                // The server must answer 2xx with a JSON object whose Success value reads as true.
                // Only then are the values stored and onSaved called.
                if (apiResponse.isSuccessful() && apiResponse.getBody() instanceof HashMap
                        && Boolean.parseBoolean(((HashMap<?, ?>) apiResponse.getBody()).get("Success").toString())) {
                    PreferenceStore.getInstance().setValue("RolloNotificationUserId", userId);
                    PreferenceStore.getInstance().setValue("RolloNotificationDeviceToken", deviceToken);
                    PreferenceStore.getInstance().setValue("RolloNotificationGeneral", enableGeneralNotificationParam);
                    PreferenceStore.getInstance().setValue("RolloNotificationPersonal", enablePersonelNotificationParam);
                    PreferenceStore.getInstance().setValue("RolloAppVersion", appVersion);

                    if (callback != null) {
                        callback.onSaved();
                    }
                } else {
                    if (callback != null) {
                        callback.onSaveUserPreferenceFailed(ApiError.parse(apiResponse));
                    }
                }
            }
        });
    }

    // Stores the base URL and versions, then calls resetPackage if the app version is newer than
    // the stored one, or else if the package version is newer. "Newer" means compareTo returns 1.
    // For example, a stored app "1.0" against "1.1" resets, and so does a stored package "1"
    // against "2". Both stored values default to "0", so the first run resets whenever the given
    // version compares above "0".
    public void configure(String baseUrl, String platformIdentifier, String packageVersion, String appVersion) {
        baseUri = Check.NonNull(Uri.parse(baseUrl));
        this.platformIdentifier = Check.NonNull(platformIdentifier);
        this.packageVersion = Check.NonNull(packageVersion);
        this.appVersion = appVersion;

        String packVersion = PreferenceStore.getInstance().getValue("RolloPackageVersion", "0").toString();
        String appVersionCached = PreferenceStore.getInstance().getValue("RolloAppVersion", "0").toString();

        Version appVersionNew = new Version(appVersion);

        if (appVersionNew.compareTo(new Version(appVersionCached)) == 1) {
            resetPackage();
        } else {
            Version packVersionNew = new Version(packageVersion);
            if (packVersionNew.compareTo(new Version(packVersion)) == 1) {
                resetPackage();
            }
        }

        // Sets bundled only to true here; when the stored flag is false, bundled keeps its current
        // value.
        if ((boolean) PreferenceStore.getInstance().getValue("RolloPackageIsBundle", true)) {
            bundled = true;
        }
    }

    // Reads from the assets or from the extracted package, depending on isBundled().
    public InputStream openWwwStream(String path) throws IOException {
        if (isBundled()) {
            return openAssetStream(path);
        } else {
            return openExternalStream(path);
        }
    }

    // Authorizes using the ID from DeviceSoftware.DeviceID().
    public void authorize(AuthCallback callback) {
        authorizeWithDevice(DeviceSoftware.DeviceID(), callback);
    }

    // A stored token counts as authorized and returns onSuccess without any network call.
    // Otherwise it POSTs the device id and platform identifier to "authorize". It succeeds only on
    // a 2xx JSON object that holds AccessToken, and then saves the token.
    public void authorizeWithDevice(String deviceId, final AuthCallback callback) {
        accessToken = (String) PreferenceStore.getInstance().getValue("RolloAccessToken", null);
        if (accessToken != null) {
            authorized = true;
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("deviceId", deviceId);
            postParams.put("platformIdentifier", platformIdentifier);
            requestJson("authorize", "POST", postParams, new ResponseCallback() {
                @Override
                public void onResponse(Call call, ApiResponse apiResponse) {
                    if (apiResponse.isSuccessful()) {
                        if (apiResponse.getBody() instanceof HashMap && ((HashMap<?, ?>) apiResponse.getBody()).get("AccessToken") != null) {
                            authorized = true;

                            accessToken = (String) ((HashMap) apiResponse.getBody()).get("AccessToken");
                            PreferenceStore.getInstance().setValue("RolloAccessToken", accessToken);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            authorized = false;
                            if (callback != null) {
                                callback.onError(ApiError.parse(apiResponse));
                            }
                        }
                    } else {
                        authorized = false;
                        if (callback != null) {
                            callback.onError(ApiError.parse(apiResponse));
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    authorized = false;
                    if (callback != null) {
                        callback.onError(new NetworkError());
                    }
                }
            });
        }
    }

    public interface AuthCallback {

        void onSuccess();

        void onError(Error error);
    }

    // Reads the raw body into a Package with Jackson, then compares its PackageVersion with the
    // stored RolloPackageVersion. onSuccess(null) means nothing newer; for example, stored "3" and
    // server "3" give null, while server "4" gives the package.
    public void fetchPackages(final PackagesCallback callback) {
        Check.NonNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("platformIdentifier", this.appVersion);
        sendRequest("packages", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(Call call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    Package packageData = null;
                    try {
                        packageData = objectMapper.readValue((String) apiResponse.getBody(), Package.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new SerializationError());
                    }

                    if (packageData != null) {
                        String currentVersion = (String) PreferenceStore.getInstance().getValue("RolloPackageVersion", "0");
                        if (new Version(packageData.PackageVersion).compareTo(new Version(currentVersion)) == 1) {
                            callback.onSuccess(packageData);
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                } else {
                    callback.onError(ApiError.parse(apiResponse));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(new NetworkError());
            }
        }, true);
    }

    // Uses a separate client built for this one download, so it shares neither the cookie jar nor
    // the settings of httpClient. Timeouts come from timeoutSeconds by integer division; for
    // example, 240 gives 60 s to connect, 120 s to write and 240 s to read.
    public void downloadPackage(final Package packageInfo, final int timeoutSeconds, final DownloadCallback callback) {
        Check.NonNull(packageInfo);
        Check.NonNull(callback);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(packageInfo.URL);
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        requestBuilder.method("GET", null);

        if (accessToken != null) {
            requestBuilder.addHeader("AccessToken", accessToken);
        }

        Request request = requestBuilder.build();

        OkHttpClient.Builder _httpBuilder = new OkHttpClient.Builder();
        _httpBuilder.connectTimeout(timeoutSeconds / 4, TimeUnit.SECONDS);
        _httpBuilder.writeTimeout(timeoutSeconds / 2, TimeUnit.SECONDS);
        _httpBuilder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // A network interceptor swaps in ProgressResponseBody, so onProgress fires while the body
        // is read below.
        _httpBuilder.addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), callback))
                                .build();
                    }
                });

        OkHttpClient _httpClient = _httpBuilder.build();

        Call call = _httpClient.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(new NetworkError());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error answer leaves the package in use as it is
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError(new Error("Unexpected Error !"));
                    return;
                }

                //Download ZIP
                File externalFilePath = getExternalDir();

                if (externalFilePath.exists()) {
                    if (deleteRecursively(externalFilePath)) {
                        //Deleted external folder
                        //noinspection ResultOfMethodCallIgnored
                        externalFilePath.mkdirs();
                    } else {
                        if (callback != null) {
                            callback.onError(new Error("Unexpected Error !"));
                        }
                        return;
                    }
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    externalFilePath.mkdirs();
                }

                // The cache folder is emptied and recreated so the archive is written into a fresh
                // directory.
                File cacheDirectory = new File(context.getCacheDir(), "Rollo");

                //New cache
                if (cacheDirectory.exists()) {
                    if (deleteRecursively(cacheDirectory)) {
                        //Deleted cache folder
                        if (!cacheDirectory.mkdirs()) {
                            callback.onError(new Error("Unexpected Error !"));
                            return;
                        }
                    } else {
                        callback.onError(new Error("Unexpected Error !"));
                        return;
                    }
                } else {
                    if (!cacheDirectory.mkdirs()) {
                        callback.onError(new Error("Unexpected Error !"));
                        return;
                    }
                }

                File cacheFile = new File(cacheDirectory, "Rollo.zip");
                if (cacheFile.exists()) {
                    if (!cacheFile.delete()) {
                        callback.onError(new Error("Unexpected Error !"));
                        return;
                    }
                }

                try {
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    // bytes() loads the whole archive into memory, and the progress callbacks fire
                    // during this read.
                    fos.write(response.body().bytes());

                    fos.close();

                    //Unzip
                    String pass = EncryptionManager.genarateMD5(platformIdentifier.toUpperCase());
                    ZipFile zipFile = new ZipFile(cacheFile);
                    zipFile.setPassword(pass);
                    zipFile.extractAll(externalFilePath.getPath());

                    // The new version and app version are stored, and the bundle flag is set to
                    // false, only after extraction finishes.
                    PreferenceStore.getInstance().setValue("RolloPackageVersion", packageInfo.PackageVersion);
                    PreferenceStore.getInstance().setValue("RolloAppVersion", appVersion);
                    PreferenceStore.getInstance().setValue("RolloPackageIsBundle", false);
                    bundled = false;
                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (externalFilePath.exists()) {
                        // noinspection ResultOfMethodCallIgnored
                        externalFilePath.delete();
                    }
                    // The previous package is gone, so pages are served from the bundled one again
                    resetPackage();
                    bundled = true;

                    callback.onError(new Error(e.getMessage()));
                } finally {
                    // Runs on both success and failure, so the cache folder is removed either way.
                    if (cacheDirectory.exists()) {
                        // noinspection ResultOfMethodCallIgnored
                        cacheDirectory.delete();
                    }
                }
            }
        });
    }

    // Fixed 240 seconds, which with the division above gives 60 s connect, 120 s write and 240 s
    // read.
    public void downloadLatestPackage(Package packageInfo, DownloadCallback callback) {
        downloadPackage(packageInfo, 240, callback);
    }

    public Context getContext() {
        return this.context;
    }

    // Hands the JSON body, as parsed, to PushMessage together with the requested id.
    public void getNotificationDetail(final int id, final NotificationCallback callback) {
        Check.NonNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("pushNotificationId", id);
        requestJson("pushnotification/GetPushNotificationData", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(Call call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    callback.onNotificationDetailArrived(new PushMessage(apiResponse.getBody(), id));

                } else {
                    callback.onGetNotificationFailed(ApiError.parse(apiResponse));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onGetNotificationFailed(new NetworkError());
            }
        });
    }

    // Sends readNotificationId 0. Only a JSON array body is handled: each element is treated as a
    // map and wrapped with id -1. A successful response whose body is not an array triggers no
    // callback.
    public void getUnreadNotifications(final NotificationCallback callback) {
        Check.NonNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("readNotificationId", 0);
        requestJson("pushnotification/GetUnreadAndMarkAsReadById", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(Call call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    if (apiResponse.getBody() instanceof ArrayList) {
                        ArrayList<PushMessage> notifications = new ArrayList<>();
                        for (HashMap<Object, Object> data : (ArrayList<HashMap<Object, Object>>) apiResponse.getBody()) {
                            notifications.add(new PushMessage(data, -1));
                        }

                        callback.onNotificationDetailsArrived(notifications);
                    }
                } else {
                    callback.onGetNotificationFailed(ApiError.parse(apiResponse));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onGetNotificationFailed(new NetworkError());
            }
        });
    }

    public boolean isBundled() {
        return bundled;
    }

    // Gives false when nothing is stored, unlike resaveUserPreferences, which counts a missing
    // flag as true.
    public boolean isGeneralNotificationEnabled() {
        return (boolean) PreferenceStore.getInstance().getValue("RolloNotificationGeneral", false);
    }

    public boolean isPersonalNotificationEnabled() {
        return (boolean) PreferenceStore.getInstance().getValue("RolloNotificationPersonal", false);
    }

    public interface PreferenceCallback {

        void onSaved();

        void onSaveUserPreferenceFailed(Error error);
    }

    public interface PackagesCallback {

        void onSuccess(Package packageInfo);

        void onError(Error error);
    }

    public interface PlatformCallback {

        void onSuccess(Platform platform);

        void onError(Error error);
    }

    public interface NotificationCallback {

        void onNotificationDetailsArrived(ArrayList<PushMessage> pushNotifications);

        void onNotificationDetailArrived(PushMessage pushNotification);

        void onGetNotificationFailed(Error error);
    }

    public interface DownloadCallback {

        void onSuccess();

        void onError(Error error);

        void onProgress(float progress);
    }

    // Wraps a response body and reports the read percentage to the listener
    private static class ProgressResponseBody extends ResponseBody {

        /**
         * The original body; its source, length and type are passed through.
         */
        private final ResponseBody delegate;
        private final DownloadCallback listener;
        /**
         * Created once in source(), so every read shares one byte counter.
         */
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody delegate, DownloadCallback listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        /**
         * Adds each chunk to bytesRead and reports it as a percentage of contentLength. For
         * example, 512 of 2048 bytes gives 25.0. End of stream (-1) adds nothing, so the last
         * percentage is reported again.
         */
        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    bytesRead += read != -1 ? read : 0;
                    float progress = (float) (bytesRead * 100) / delegate.contentLength();
                    listener.onProgress(progress);
                    return read;
                }
            };
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public BufferedSource source() {
            // Built on first call and reused after that, so later reads do not restart the count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return bufferedSource;
        }
    }
}
