package api.client;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import fc.z_2;

import gb.b_2;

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

import d8.ApiErrors;
import d8.NetworkError;
import d8.ParseError;

import e8.PackageInfo;
import e8.PlatformInfo;

import inbox.PushMessage;

import n8.Checks;
import n8.Crypto;
import n8.DeviceInfo;
import n8.DeviceModel;
import n8.Strings;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import p8.JsonUtil;

import qb.b0_2;
import qb.c0_2;
import qb.c_2;
import qb.d_2;
import qb.e_2;
import qb.o_2;
import qb.s_2;
import qb.t_2;
import qb.u_2;
import qb.w_2;

import vb.g_2;

@SuppressWarnings({"WeakerAccess", "ConstantConditions", "unchecked", "RedundantSuppression", "unused"})
public class ApiClient {

    private static ApiClient instance;
    private w_2 httpClient;
    private u_2 formContentType = u_2.c("application/x-www-form-urlencoded");
    private Uri baseUri;
    private String platformIdentifier;
    private String packageVersion;
    private String appVersion;
    private Context context;
    private z_2 gson = new z_2();
    private boolean authorized = false;
    private String accessToken = null;
    private boolean bundled = false;

    private ApiClient(Context context, w_2.b_2 builder) {
        this.context = context.getApplicationContext();

        applyOkHttpBuilder(builder);
        applyClientDefaults(builder);

        this.httpClient = builder.c();
    }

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

    private void applyOkHttpBuilder(w_2.b_2 builder) {
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        builder.e(new t_2(cookieManager));
    }

    private void applyClientDefaults(w_2.b_2 builder) {
    }

    public static void initialize(Context context, w_2.b_2 builder) {
        instance = new ApiClient(context, builder);
    }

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

    private d_2 requestJson(String path, String method, HashMap<String, Object> parameters, ResponseCallback callback) {
        return sendRequest(path, method, parameters, callback, false);
    }

    private d_2 sendRequest(String path, String method, HashMap<String, Object> parameters, ResponseCallback callback, boolean plainResponse) {
        qb.z_2.b_2 requestBuilder = new qb.z_2.b_2();
        requestBuilder.h(c_2.m);

        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme(baseUri.getScheme());
        urlBuilder.authority(baseUri.getAuthority());

        for (String segment : baseUri.getPathSegments()) {
            urlBuilder.appendEncodedPath(segment);
        }

        urlBuilder.appendEncodedPath(path);

        if (parameters != null) {
            if (g_2.b(method)) {
                try {
                    o_2.b_2 bodyBuilder = new o_2.b_2();
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        bodyBuilder.a(entry.getKey(), entry.getValue().toString());
                    }
                    requestBuilder.l(method, bodyBuilder.b());
                    requestBuilder.f("Content-Type", formContentType.toString());
                } catch (Exception e) {
                    e.printStackTrace();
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
            requestBuilder.f("AccessToken", accessToken);
        }

        requestBuilder.o(urlBuilder.build().toString());

        qb.z_2 request = requestBuilder.g();
        d_2 call = httpClient.z(request);
        if (callback != null) {
            FirebasePerfOkHttpClient.enqueue(call,new e_2() {
                @Override
                public void onFailure(final d_2 call, final IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void a(d_2 call, b0_2 response) throws IOException {
                    String bodyText = response.t().g();
                    Object body = bodyText;

                    if (body != null && !body.equals("") && !plainResponse) {
                        try {
                            body = JsonUtil.parse(bodyText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ApiResponse apiResponse = new ApiResponse(response, body);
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

    public static ApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call configure function at your Application class before to use RolloApi instance");
        }

        return instance;
    }

    public String getNotificationDeviceToken() {
        return (String) PreferenceStore.getInstance().getValue("RolloNotificationDeviceToken", "");
    }

    public void fetchPlatform(final PlatformCallback callback) {
        Checks.notNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("platformIdentifier", appVersion);
        sendRequest("platform", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(d_2 call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    PlatformInfo platform = null;
                    try {
                        platform = gson.r((String) apiResponse.getBody(), PlatformInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new ParseError());
                    }

                    if (platform != null) {
                        callback.onSuccess(platform);
                    }
                } else {
                    callback.onError(ApiErrors.from(apiResponse));
                }
            }

            @Override
            public void onFailure(d_2 call, IOException e) {
                callback.onError(new NetworkError());
            }
        }, true);
    }

    public InputStream openAssetStream(String path) throws IOException {
        return context.getAssets().open("www/" + path);
    }

    public InputStream openExternalStream(String path) throws IOException {
        return new BufferedInputStream(new FileInputStream(new File(getExternalDir(), path)));
    }

    public File getExternalDir() {
        return new File(context.getFilesDir(), "Rollo/external-www/");
    }

    public void resaveUserPreferences(String deviceToken) {
        String lastUserId = (String) PreferenceStore.getInstance().getValue("RolloNotificationUserId", null);
        saveUserPreferences(lastUserId, deviceToken,
                (Boolean) PreferenceStore.getInstance().getValue("RolloNotificationPersonal", true),
                (Boolean) PreferenceStore.getInstance().getValue("RolloNotificationGeneral", true),
                null);
    }

    public void saveUserPreferences(String userIdParam, String deviceTokenParam, final boolean enablePersonelNotificationParam,
                                    final boolean enableGeneralNotificationParam, final PreferenceCallback callback) {
        final String userId = userIdParam == null ? "" : userIdParam;
        final String deviceToken = deviceTokenParam == null ? "" : deviceTokenParam;
        final HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userId", userId);
        postParams.put("deviceToken", deviceToken);
        postParams.put("enablePersonelNotification", enablePersonelNotificationParam);
        postParams.put("enableGeneralNotification", enableGeneralNotificationParam);
        postParams.put("deviceModel", DeviceModel.getName());
        postParams.put("appVersion", appVersion);

        if (!PreferenceStore.getInstance().preferencesChanged(postParams)) {
            if (callback != null) {
                callback.onSaved();
            }
            return;
        }
        requestJson("pushnotification/SaveUserPreferenceWithDeviceInfo", "POST", postParams, new ResponseCallback() {
            @Override
            public void onFailure(d_2 call, IOException e) {
                if (callback != null) {
                    callback.onSaveUserPreferenceFailed(new NetworkError());
                }
            }

            @Override
            public void onResponse(d_2 call, ApiResponse apiResponse) {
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
                        callback.onSaveUserPreferenceFailed(ApiErrors.from(apiResponse));
                    }
                }
            }
        });
    }

    public void configure(String baseUrl, String platformIdentifier, String packageVersion, String appVersion) {
        baseUri = Checks.notNull(Uri.parse(baseUrl));
        this.platformIdentifier = Checks.notNull(platformIdentifier);
        this.packageVersion = Checks.notNull(packageVersion);
        this.appVersion = appVersion;

        String packVersion = PreferenceStore.getInstance().getValue("RolloPackageVersion", "0").toString();
        String appVersionCached = PreferenceStore.getInstance().getValue("RolloAppVersion", "0").toString();

        Strings appVersionNew = new Strings(appVersion);

        if (appVersionNew.compareTo(new Strings(appVersionCached)) == 1) {
            resetPackage();
        } else {
            Strings packVersionNew = new Strings(packageVersion);
            if (packVersionNew.compareTo(new Strings(packVersion)) == 1) {
                resetPackage();
            }
        }

        if ((boolean) PreferenceStore.getInstance().getValue("RolloPackageIsBundle", true)) {
            bundled = true;
        }
    }

    public InputStream openWwwStream(String path) throws IOException {
        if (isBundled()) {
            return openAssetStream(path);
        } else {
            return openExternalStream(path);
        }
    }

    public void authorize(AuthCallback callback) {
        String deviceIdParam = DeviceInfo.getDeviceId();
        authorizeWithDevice(deviceIdParam, callback);
    }

    public void authorizeWithDevice(String deviceIdParam, final AuthCallback callback) {
        final String deviceId = deviceIdParam;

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
                public void onResponse(d_2 call, ApiResponse apiResponse) {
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
                                callback.onError(ApiErrors.from(apiResponse));
                            }
                        }
                    } else {
                        authorized = false;
                        if (callback != null) {
                            callback.onError(ApiErrors.from(apiResponse));
                        }
                    }
                }

                @Override
                public void onFailure(d_2 call, IOException e) {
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

    public void fetchPackages(final PackagesCallback callback) {
        Checks.notNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("platformIdentifier", this.appVersion);
        sendRequest("packages", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(d_2 call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    PackageInfo packageData = null;
                    try {
                        packageData = gson.r((String) apiResponse.getBody(), PackageInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new ParseError());
                    }

                    if (packageData != null) {
                        String currentVersion = (String) PreferenceStore.getInstance().getValue("RolloPackageVersion", "0");
                        if (new Strings(packageData.version).compareTo(new Strings(currentVersion)) == 1) {
                            callback.onSuccess(packageData);
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                } else {
                    callback.onError(ApiErrors.from(apiResponse));
                }
            }

            @Override
            public void onFailure(d_2 call, IOException e) {
                callback.onError(new NetworkError());
            }
        }, true);
    }

    public void downloadPackage(final PackageInfo packageInfo, final int timeoutInFSeconds, final DownloadCallback callback) {
        Checks.notNull(packageInfo);
        Checks.notNull(callback);

        qb.z_2.b_2 requestBuilder = new qb.z_2.b_2();
        requestBuilder.o(packageInfo.url);
        requestBuilder.h(c_2.m);
        requestBuilder.l("GET", null);

        if (accessToken != null) {
            requestBuilder.f("AccessToken", accessToken);
        }

        qb.z_2 request = requestBuilder.g();

        w_2.b_2 _httpBuilder = new w_2.b_2();
        _httpBuilder.d(timeoutInFSeconds / 4, TimeUnit.SECONDS);
        _httpBuilder.i(timeoutInFSeconds / 2, TimeUnit.SECONDS);
        _httpBuilder.g(timeoutInFSeconds, TimeUnit.SECONDS);
        _httpBuilder.b(new s_2() {
                    @Override
                    public b0_2 a(s_2.a_2 chain) throws IOException {
                        b0_2 originalResponse = chain.c(chain.b());
                        return originalResponse.O()
                                .n(new ProgressResponseBody(originalResponse.t(), callback))
                                .o();
                    }
                });

        w_2 _httpClient = _httpBuilder.c();

        d_2 call = _httpClient.z(request);
        FirebasePerfOkHttpClient.enqueue(call,new e_2(){
            @Override
            public void onFailure(d_2 call, IOException e) {
                callback.onError(new NetworkError());
            }

            @Override
            public void a(d_2 call, b0_2 response) throws IOException {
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
                    fos.write(response.t().b());

                    fos.close();

                    //Unzip
                    String pass = Crypto.encode(platformIdentifier.toUpperCase());
                    b_2 zipFile = new b_2(cacheFile);
                    zipFile.d(pass);
                    zipFile.a(externalFilePath.getPath());

                    PreferenceStore.getInstance().setValue("RolloPackageVersion", packageInfo.version);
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

                    callback.onError(new Error(e.getMessage()));
                } finally {
                    if (cacheDirectory.exists()) {
                        // noinspection ResultOfMethodCallIgnored
                        cacheDirectory.delete();
                    }
                }
            }
        });
    }

    public void downloadLatestPackage(PackageInfo packageInfo, DownloadCallback callback) {
        downloadPackage(packageInfo, 240, callback);
    }

    public Context getContext() {
        return this.context;
    }

    public void getNotificationDetail(final int id, final NotificationCallback callback) {
        Checks.notNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("pushNotificationId", id);
        requestJson("pushnotification/GetPushNotificationData", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(d_2 call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    callback.onNotificationDetailArrived(new PushMessage(apiResponse.getBody(), id));

                } else {
                    callback.onGetNotificationFailed(ApiErrors.from(apiResponse));
                }
            }

            @Override
            public void onFailure(d_2 call, IOException e) {
                callback.onGetNotificationFailed(new NetworkError());
            }
        });
    }

    public void getUnreadNotifications(final NotificationCallback callback) {
        Checks.notNull(callback);
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("readNotificationId", 0);
        requestJson("pushnotification/GetUnreadAndMarkAsReadById", "GET", postParams, new ResponseCallback() {
            @Override
            public void onResponse(d_2 call, ApiResponse apiResponse) {
                if (apiResponse.isSuccessful()) {
                    if (apiResponse.getBody() instanceof ArrayList) {
                        ArrayList<PushMessage> notifications = new ArrayList<>();
                        for (HashMap<Object, Object> data : (ArrayList<HashMap<Object, Object>>) apiResponse.getBody()) {
                            notifications.add(new PushMessage(data, -1));
                        }

                        callback.onNotificationDetailsArrived(notifications);
                    }
                } else {
                    callback.onGetNotificationFailed(ApiErrors.from(apiResponse));
                }
            }

            @Override
            public void onFailure(d_2 call, IOException e) {
                callback.onGetNotificationFailed(new NetworkError());
            }
        });
    }

    public boolean isBundled() {
        return bundled;
    }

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

        void onSuccess(PackageInfo packageInfo);

        void onError(Error error);
    }

    public interface PlatformCallback {

        void onSuccess(PlatformInfo platform);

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
    private static class ProgressResponseBody extends c0_2 {

        private final c0_2 delegate;
        private final DownloadCallback listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(c0_2 delegate, DownloadCallback listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    bytesRead += read != -1 ? read : 0;
                    float progress = (float) (bytesRead * 100) / delegate.d();
                    listener.onProgress(progress);
                    return read;
                }
            };
        }

        @Override
        public long d() {
            return delegate.d();
        }

        @Override
        public u_2 e() {
            return delegate.e();
        }

        @Override
        public BufferedSource f() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.f()));
            }
            return bufferedSource;
        }
    }

    private interface ResponseCallback {

        void onResponse(d_2 call, ApiResponse response);

        void onFailure(d_2 call, IOException e);
    }
}
