/*
 * Provides a single shared Android client for a remote Rollo service. configure builds one OkHttp
 * client with an in-memory cookie store and, on some older Android versions, TLS 1.2 settings.
 * setup records the base URL, the platform and version strings, and decides whether the bundled
 * asset package or a downloaded package under the files directory is active. Most requests go
 * through dispatch, which joins apiURL with a method path, sends form or query parameters plus an
 * AccessToken header, and parses JSON. Persistent state such as the token, the package version and
 * notification preferences lives in RolloDataProvider under fixed keys. Call order matters:
 * configure, then setup, then authorize, so that later requests carry the token header.
 */
package com.dratelix.rollo.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dratelix.rollo.api.errors.ApiError;
import com.dratelix.rollo.api.errors.NetworkError;
import com.dratelix.rollo.api.errors.SerializationError;
import com.dratelix.rollo.api.models.Package;
import com.dratelix.rollo.api.models.Platform;
import com.dratelix.rollo.api.notification.NotificationMessage;
import com.dratelix.rollo.api.notification.rich.RichNotificationActionCallback;
import com.dratelix.rollo.api.notification.rich.RichNotificationUtils;
import com.dratelix.rollo.utils.Check;
import com.dratelix.rollo.utils.DeviceHardware;
import com.dratelix.rollo.utils.DeviceSoftware;
import com.dratelix.rollo.utils.EncryptionManager;
import com.dratelix.rollo.utils.Tls12SocketFactory;
import com.dratelix.rollo.utils.Version;
import com.dratelix.serialization.json.JSON;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.codehaus.jackson.map.ObjectMapper;

public class RolloApi {

	/**
	 * Each configure call replaces this with a new instance, which also gets a new HTTP client and
	 * cookie store.
	 */
	private static RolloApi INSTANCE;
	private Context context;

	private MediaType formEncodedMediaType;
	private OkHttpClient client;

	private Uri apiURL;
	private String platformIdentifier;
	private String accessToken;
	private String bundlePackageVersion;
	private String appVersionIdentifier;

	/**
	 * Set only by authorize and its callbacks; nothing else resets it, including a 401 seen in
	 * dispatch.
	 */
	private boolean _isAuthorized = false;
	/**
	 * Chooses between assets and downloaded files in activeRolloPath. setup and a failed download
	 * set it to true, and a successful download sets it to false.
	 */
	private boolean _isActiveRolloPathBundle = false;

	public static void configure(Context context) {

		configure(context, null, null);
	}

	public static void configure(Context context, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {

		// Both the socket factory and the trust manager must be non-null for them to be used;
		// passing just one falls back to the default TLS setup.
		INSTANCE = new RolloApi(context, sslSocketFactory, trustManager);
	}

	public static RolloApi getInstance() {

		if(INSTANCE == null) {
			// Reached when getInstance runs before any configure call.
			throw new IllegalStateException("Call configure function at your Application class before to use RolloApi instance");
		}

		return INSTANCE;
	}

	public Context getContext() {

		return context;
	}

	private RolloApi(Context aContext, SSLSocketFactory aSocketFactory, X509TrustManager aTrustManager) {

		this.accessToken = null;
		this.formEncodedMediaType = MediaType.parse("application/x-www-form-urlencoded");
		// Only the application context is kept, so this long-lived singleton holds no Activity.
		this.context = aContext.getApplicationContext();

		//Setup OkHttp Client
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		if (aSocketFactory != null && aTrustManager != null) {
			builder.sslSocketFactory(aSocketFactory, aTrustManager);
		}
		else {
			// Covers API 16 up to, but not including, API 22, where TLS 1.2 may exist but not be
			// enabled by default.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				try {
					SSLContext sc = SSLContext.getInstance("TLSv1.2");
					// Null arguments make SSLContext use the platform default key managers, trust
					// managers and random source.
					sc.init(null, null, null);
					builder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

					// Specs are listed in order of preference: TLS 1.2 only, then the broader
					// compatible set, then CLEARTEXT so plain http base URLs still connect.
					ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();

					List<ConnectionSpec> specs = new ArrayList<>();
					specs.add(cs);
					specs.add(ConnectionSpec.COMPATIBLE_TLS);
					specs.add(ConnectionSpec.CLEARTEXT);

					builder.connectionSpecs(specs);
				}
				catch (Exception exc) {
					// On failure the builder keeps OkHttp's default TLS settings, and construction
					// carries on.
					Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
				}
			}
		}

		// A null store gives CookieManager its default in-memory store, so cookies last only as
		// long as this instance. Only the shared client uses it, not the download clients.
		java.net.CookieManager cookieManager = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		builder.cookieJar(new JavaNetCookieJar(cookieManager));

		this.client = builder.build();
	}

	public void setup(@NonNull String apiURL, @NonNull String platformIdentifier, @NonNull String bundlePackageVersion) {

		// Uses the app's version code as a string for the app version identifier.
		setup(apiURL, platformIdentifier, bundlePackageVersion, String.valueOf(DeviceSoftware.AppVersionCode()));
	}

	public void setup(@NonNull String apiURL, @NonNull String platformIdentifier, @NonNull String bundlePackageVersion, @NonNull String appVersionIdentifier) {

		// The parsed Uri is kept and reused by dispatch and getRichNotification to rebuild every
		// request URL.
		this.apiURL = Check.NonNull(Uri.parse(apiURL));
		this.platformIdentifier = Check.NonNull(platformIdentifier);
		this.bundlePackageVersion = Check.NonNull(bundlePackageVersion);
		this.appVersionIdentifier = appVersionIdentifier;

		// Both stored values default to "0" when nothing has been saved, so on first run any real
		// version compares as newer and triggers a reset.
		String savePackageVersion = RolloDataProvider.getInstance().getValue("RolloPackageVersion", "0").toString();
		String saveAppVersionIdentifier = RolloDataProvider.getInstance().getValue("RolloAppVersion", "0").toString();

		// if current appVersion bigger than saved version
		if(new Version(appVersionIdentifier).compareTo(new Version(saveAppVersionIdentifier)) == 1) {
			// Runs when the app itself was upgraded. The reset points storage back at the bundled
			// package and records both current versions.
			this.resetDownloadedRolloPackage();
		}

		// if bundle version bigger than saved version
		else if(new Version(bundlePackageVersion).compareTo(new Version(savePackageVersion)) == 1)  {
			this.resetDownloadedRolloPackage();
		}

		// This is read after the reset above, which may just have set it to true. The field is
		// set to true only here and after a failed download, and starts out false.
		boolean isBundle = (Boolean) RolloDataProvider.getInstance().getValue("RolloPackageIsBundle", true);
		// When the stored flag is false and no reset ran, the field is left unchanged, so a
		// previously downloaded package stays active.
		if(isBundle) {
			_isActiveRolloPathBundle = true;
		}
	}

	public boolean isAuthorized() {
		return _isAuthorized;
	}

	public String apiURL() {
		return apiURL.toString();
	}

	public String platformIdentifier() {
		return platformIdentifier;
	}

	/**
	 * Reads the stored token and returns "" when it is absent. This can differ from the
	 * accessToken field that requests send, because dispatch clears only the stored copy on a 401.
	 */
	public String authorizationToken() {

		return (String)RolloDataProvider.getInstance().getValue("RolloAccessToken", "");
	}

	/**
	 * Returns "" when nothing is stored. The value is written by saveUserPreference only after the
	 * server confirms.
	 */
	public String notificationToken() {

		return (String)RolloDataProvider.getInstance().getValue("RolloNotificationDeviceToken", "");
	}

	public String userId() {

		return (String)RolloDataProvider.getInstance().getValue("RolloNotificationUserId", "");
	}

	/**
	 * Defaults to false here, whereas the one-argument saveUserPreference defaults the same key to
	 * true.
	 */
	public boolean isGeneralNotificationAllowed() {

		return (boolean)RolloDataProvider.getInstance().getValue("RolloNotificationGeneral", false);
	}

	public boolean isPersonalNotificationAllowed() {

		return (boolean)RolloDataProvider.getInstance().getValue("RolloNotificationPersonal", false);
	}

    /**
     * The path is relative to whichever package is active. The caller owns the returned stream and
     * must close it.
     */
    public InputStream activeRolloPath(String file) throws IOException{
        return this.isActiveRolloPathBundle() ? rolloBundlePath(file) : rolloLibraryPath(file);
    }

	public InputStream rolloBundlePath(String file) throws IOException{
		// Bundled files live under the www folder of the APK assets.
		return context.getAssets().open("www/"+ file);
	}

	public InputStream rolloLibraryPath(String file)throws IOException{

        File filesDir = rolloLibraryPathFile();

        // A missing file surfaces as FileNotFoundException, which is a subclass of IOException.
        return new BufferedInputStream(new FileInputStream(new File(filesDir, file)));
    }


    public boolean isActiveRolloPathBundle(){
        return _isActiveRolloPathBundle;
    }


    public File rolloLibraryPathFile(){
        // The same directory that downloadPackage empties and extracts into.
        return new File(context.getFilesDir(), "Rollo/external-www/");
    }


	//region Authorization
    public interface AuthorizationCallback {

	    public void onAuthorize();
	    public void onAuthorizationFail(Error error);
    }

	/**
	 * Skips the network whenever a token is already stored. Otherwise it posts the device ID and
	 * platform identifier. A null callback is allowed.
	 */
	public void authorize(final AuthorizationCallback callback) {

		String aDeviceID = DeviceSoftware.DeviceID();
		// Loading the stored token into the field is what makes later dispatch calls send the
		// AccessToken header. A token cleared by a 401 leads here to a fresh request.
		accessToken = (String) RolloDataProvider.getInstance().getValue("RolloAccessToken", null);

		if(accessToken != null) {

			_isAuthorized = true;
			if(callback != null) {
				callback.onAuthorize();
			}
		}
		else {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("deviceId", aDeviceID);
			params.put("platformIdentifier", platformIdentifier);

			// Uses the default JSON parsing, so a JSON object body arrives as a HashMap.
			dispatch("authorize", "POST", params, new APICallback() {
				@Override
				public void onFailure(Call call, IOException e) {

					_isAuthorized = false;
					if(callback != null) {
						callback.onAuthorizationFail(new NetworkError());
					}
				}

				@Override
				public void onResponse(Call call, HTTPResponse response) {

					if(response.isSuccessful()) {

						// Even a 2xx response counts as failure unless the parsed body is a map
						// with a non-null AccessToken.
						if(response.body() instanceof HashMap && ((HashMap)response.body()).get("AccessToken") != null) {

							_isAuthorized = true;
							accessToken = (String)((HashMap)response.body()).get("AccessToken");
							// Persisted so later authorize calls, including after a restart, skip
							// the network.
							RolloDataProvider.getInstance().setValue("RolloAccessToken", accessToken);

							if(callback != null) {
								callback.onAuthorize();
							}
						}
						else {

							_isAuthorized = false;
							if(callback != null) {
								callback.onAuthorizationFail(ApiError.parse(response));
							}
						}
					}
					else {

						_isAuthorized = false;
						if(callback != null) {
							callback.onAuthorizationFail(ApiError.parse(response));
						}
					}
				}
			});
		}
	}
	//endregion

	//region SaveUserPreference
	public interface SaveUserPreferenceCallback {

		void onSaved();
		void onSaveUserPreferenceFailed(Error error);
	}

	/**
	 * Reuses the stored user ID, and both notification flags default to true when never saved. No
	 * callback is passed, so the outcome is not reported.
	 */
	public void saveUserPreference(String deviceToken) {
		saveUserPreference((String)RolloDataProvider.getInstance().getValue("RolloNotificationUserId", null),
				deviceToken,
				(boolean) RolloDataProvider.getInstance().getValue("RolloNotificationPersonal", true),
				(boolean)RolloDataProvider.getInstance().getValue("RolloNotificationGeneral", true),
				null
		);
	}

	public void saveUserPreference(String userId, final String deviceToken, final boolean receivePersonalNotification, final boolean receiveGeneralNotification, final SaveUserPreferenceCallback callback) {

		// Null IDs become "" so that dispatch's toString on each value succeeds and the saved
		// values match what was sent.
		final String finalUserID = userId == null ? "" : userId;
		final String finalDeviceToken = deviceToken == null ? "" : deviceToken;

		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", finalUserID);
		params.put("deviceToken", finalDeviceToken);

		params.put("enablePersonelNotification", receivePersonalNotification);
		params.put("enableGeneralNotification", receiveGeneralNotification);

		params.put("deviceModel", DeviceHardware.DeviceModel());
		// The app version is part of the compared settings, so an app upgrade alone causes a new
		// save.
		params.put("appVersion", appVersionIdentifier);

		boolean isSettingChanged = RolloDataProvider.getInstance().isNotificationSettingsChanged(params);

		// When the provider reports that nothing changed, no request is made and onSaved is
		// reported immediately.
		if(isSettingChanged == false) {
			if(callback != null) {
				callback.onSaved();
			}
		}
		else {

			// POST, so dispatch sends these as a form-encoded body.
			dispatch("pushnotification/SaveUserPreferenceWithDeviceInfo", "POST", params, new APICallback() {
				@Override
				public void onFailure(Call call, IOException e) {

					if(callback != null) {
						callback.onSaveUserPreferenceFailed(new NetworkError());
					}
				}

				@Override
				public void onResponse(Call call, HTTPResponse response) {

					// Besides a 2xx status, the parsed map's Success value must read as "true",
					// ignoring case.
					if(response.isSuccessful() && response.body() instanceof HashMap && Boolean.parseBoolean(((HashMap)response.body()).get("Success").toString())) {

						// Values are stored only after the server accepts them, so the next change
						// check compares against confirmed settings.
						RolloDataProvider.getInstance().setValue("RolloNotificationUserId", finalUserID);
						RolloDataProvider.getInstance().setValue("RolloNotificationDeviceToken", finalDeviceToken);
						RolloDataProvider.getInstance().setValue("RolloNotificationGeneral", receiveGeneralNotification);
						RolloDataProvider.getInstance().setValue("RolloNotificationPersonal", receivePersonalNotification);
						RolloDataProvider.getInstance().setValue("RolloAppVersion" , appVersionIdentifier);

						if(callback != null) {
							callback.onSaved();
						}
					}
					else {

						if(callback != null) {
							callback.onSaveUserPreferenceFailed(ApiError.parse(response));
						}
					}
				}
			});
		}
	}
	//endregion

	//region Platform
	public interface PlatformCallback {

		void onPlatform(Platform platform);
		void onPlatformFailed(Error error);
	}

	/**
	 * The callback is required here, unlike authorize, because every outcome is reported to it.
	 */
	public void platform(final PlatformCallback callback) {

		Check.NonNull(callback);

		HashMap<String, Object> params = new HashMap<>();
		params.put("platformIdentifier", appVersionIdentifier);

		// The trailing true keeps the body as a raw String so Jackson can map it onto Platform.
		dispatch("platform", "GET", params, new APICallback() {
			@Override
			public void onFailure(Call call, IOException e) {

				callback.onPlatformFailed(new NetworkError());
			}

			@Override
			public void onResponse(Call call, HTTPResponse response) {

				if(response.isSuccessful()) {

					Platform platform = null;

					try {
						platform = objectMapper.readValue((String)response.body(), Platform.class);
					}
					catch (Exception exc) {
						exc.printStackTrace();
						callback.onPlatformFailed(new SerializationError());
					}

					// The null check keeps onPlatform from being called after a serialization
					// error has already been reported.
					if(platform != null) {
						callback.onPlatform(platform);
					}
				}
				else {
					callback.onPlatformFailed(ApiError.parse(response));
				}
			}
		}, true);
	}
	//endregion

	//region Package
	private ObjectMapper objectMapper = new ObjectMapper();

	public interface CheckPackageCallback {

		void onPackage(Package pack);
		void onPackageError(Error error);
	}

	/**
	 * Reports the server's package only when it is newer than the stored package version.
	 * onPackage(null) means there is nothing to download.
	 */
	public void checkPackage(final CheckPackageCallback callback) {

		Check.NonNull(callback);

		HashMap<String, Object> params = new HashMap<>();
		params.put("platformIdentifier", appVersionIdentifier);

		dispatch("packages", "GET", params, new APICallback() {
			@Override
			public void onFailure(Call call, IOException e) {

				callback.onPackageError(new NetworkError());
			}

			@Override
			public void onResponse(Call call, HTTPResponse response) {

				if(response.isSuccessful()) {

					Package pack = null;

					try {
						// Raw string body (rawRespond is true) parsed by Jackson. On an exception
						// pack stays null and only onPackageError is reported.
						pack = objectMapper.readValue((String)response.body(), Package.class);
					}
					catch (Exception exc) {
						exc.printStackTrace();
						callback.onPackageError(new SerializationError());
					}


					if(pack != null) {

						String saveVersion = (String) RolloDataProvider.getInstance().getValue("RolloPackageVersion", "0");

						// Only a compareTo result of exactly 1 counts as newer. Equal or older
						// versions yield onPackage(null), so callers must treat null as up to
						// date.
						if(new Version(pack.PackageVersion).compareTo(new Version(saveVersion)) == 1) {
							callback.onPackage(pack);
						}
						else {
							callback.onPackage(null);
						}
					}
				}
				else {
					callback.onPackageError(ApiError.parse(response));
				}
			}
		}, true);
	}

	public interface DownloadPackageCallback {
		void onComplete();

		void onError(Error error);

		void onProgress(float progress);
	}

	public void downloadPackage(Package pack, final DownloadPackageCallback callback) {

		// The default timeout is 240 seconds.
		downloadPackage(pack, 240, callback);
	}

	/**
	 * The timeout is in seconds and split as connect timeout/4, write timeout/2, read timeout. For
	 * example, 240 gives 60, 120 and 240. Integer division makes inputs below 4 give a connect
	 * timeout of 0, which OkHttp treats as no timeout.
	 */
	public void downloadPackage(Package pack, int timeout, final DownloadPackageCallback callback) {

		Check.NonNull(pack);
		Check.NonNull(callback);

		Request.Builder reqBuilder = new Request.Builder();
		// The package URL is used as given; it is not built from apiURL.
		reqBuilder.url(pack.URL);
		reqBuilder.cacheControl(CacheControl.FORCE_NETWORK);
		reqBuilder.method("GET", null);

		if(accessToken != null) {
			reqBuilder.addHeader("AccessToken", accessToken);
		}

		Request request = reqBuilder.build();

		// Built from a fresh builder, so this client has neither the shared cookie store nor the
		// TLS settings chosen in the constructor.
		OkHttpClient.Builder localClientBuilder = new OkHttpClient.Builder();
		localClientBuilder.connectTimeout(timeout / 4, TimeUnit.SECONDS);
		localClientBuilder.writeTimeout(timeout / 2, TimeUnit.SECONDS);
		localClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
		// Wrapping the body at the network layer reports progress as the body is read in
		// onResponse.
		localClientBuilder.addNetworkInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {

				Response originalResponse = chain.proceed(chain.request());
				return originalResponse.newBuilder()
						.body(new ProgressResponseBody(originalResponse.body(), callback))
						.build();
			}
		});

		OkHttpClient downloadClient = localClientBuilder.build();
		Call call = downloadClient.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {

				callback.onError(new NetworkError());
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

				// Steps run in a fixed order: empty the target directory, recreate the cache
				// directory, write the zip, validate entries, extract, and only then record the
				// new version.
				File workDestinationDir = rolloLibraryPathFile();

				if(workDestinationDir.exists()) {

					// deleteDirectory returns false when anything could not be removed. In that
					// case nothing is written and the error is reported.
					if(deleteDirectory(workDestinationDir)) {
						workDestinationDir.mkdirs();
					}
					else {
						if(callback != null) {
							callback.onError(new Error("Unexpected Error !"));
						}
						return;
					}
				}
				else {
					workDestinationDir.mkdirs();
				}

				// The zip is staged under the app cache directory, which is recreated empty for
				// each download.
				File cacheRolloDir = new File(context.getCacheDir(), "Rollo");

				if(cacheRolloDir.exists()) {

					if(deleteDirectory(cacheRolloDir)) {

						if (cacheRolloDir.mkdirs() == false) {

							callback.onError(new Error("Unexpected Error !"));
							return;
						}
					}
					else {

						callback.onError(new Error("Unexpected Error !"));
						return;
					}
				}
				else {

					if (cacheRolloDir.mkdirs() == false) {

						callback.onError(new Error("Unexpected Error !"));
						return;
					}
				}

				File cacheFile = new File(cacheRolloDir, "Rollo.zip");

				if(cacheFile.exists()) {

					if(cacheFile.delete() == false) {
						callback.onError(new Error("Unexpected Error !"));
						return;
					}
				}

				try {

					FileOutputStream fos = new FileOutputStream(cacheFile);
					// bytes() loads the whole body into memory. That read is what drives
					// ProgressResponseBody, so onProgress fires during this line.
					fos.write(response.body().bytes());
					fos.close();

					// The archive password is derived from the platform identifier, so the package
					// must have been built for this platform.
					String packagePassword = EncryptionManager.genarateMD5(platformIdentifier.toUpperCase());
					ZipFile zipFile = new ZipFile(cacheFile);
					zipFile.setPassword(packagePassword);
					// Runs before extraction, so an archive with any entry resolving outside the
					// target directory is rejected before a single file is written.
					ensureEntriesInside(zipFile, workDestinationDir);
					zipFile.extractAll(workDestinationDir.getPath());

					// Written only after extraction succeeds, so a failed download leaves the
					// stored version unchanged until the reset in the catch block.
					RolloDataProvider.getInstance().setValue("RolloPackageVersion", pack.PackageVersion);
					RolloDataProvider.getInstance().setValue("RolloAppVersion" , appVersionIdentifier);
					RolloDataProvider.getInstance().setValue("RolloPackageIsBundle", false);

					_isActiveRolloPathBundle = false;

					callback.onComplete();
				}
				catch (Exception exc) {
					exc.printStackTrace();
					if(workDestinationDir.exists()) {
						workDestinationDir.delete();
					}
					// The previous package was removed above, so the bundled one is active again.
					resetDownloadedRolloPackage();
					_isActiveRolloPathBundle = true;

					callback.onError(new Error(exc.getMessage()));
				}
				finally {
					// Runs after both the success and failure paths of the try block; the early
					// returns above it do not reach here.
					if(cacheRolloDir.exists()) {
						cacheRolloDir.delete();
					}
				}
			}
		});
	}

	public void resetNotificationSettings(){
		RolloDataProvider.getInstance().resetNotificationSettings();
	}

	/**
	 * Points storage at the bundled package and records the current app version. It does not
	 * change _isActiveRolloPathBundle; setup and the download failure path set that.
	 */
	private void resetDownloadedRolloPackage() {

		RolloDataProvider.getInstance().setValue("RolloPackageVersion", bundlePackageVersion);
		RolloDataProvider.getInstance().setValue("RolloPackageIsBundle", true);

		RolloDataProvider.getInstance().setValue("RolloAppVersion" , appVersionIdentifier);


        if(rolloLibraryPathFile().exists()) {
            rolloLibraryPathFile().delete();
        }

	}
	//endregion


	//region GetPushNotificationData

	public interface GetNotificationCallback {
		void onNotificationDetailArrived(NotificationMessage msg);
		void onNotificationDetailsArrived(ArrayList<NotificationMessage> msgArray);
		void onGetNotificationFailed(Error error);
	}

	/**
	 * The parsed JSON body, whatever its shape, is handed to NotificationMessage along with the
	 * requested ID.
	 */
	public void getNotification(final int pnID, final GetNotificationCallback callback) {

		Check.NonNull(callback);

		HashMap<String, Object> params = new HashMap<>();
		params.put("pushNotificationId", pnID);

		dispatch("pushnotification/GetPushNotificationData", "GET", params, new APICallback() {
			@Override
			public void onFailure(Call call, IOException e) {

				callback.onGetNotificationFailed(new NetworkError());
			}

			@Override
			public void onResponse(Call call, HTTPResponse response) {

				if(response.isSuccessful()) {

					NotificationMessage msg = new NotificationMessage(response.body(), pnID);
					callback.onNotificationDetailArrived(msg);
				}
				else {
					callback.onGetNotificationFailed(ApiError.parse(response));
				}
			}
		});
	}

	public void getUnreadAndMarkAsRead(final GetNotificationCallback callback) {

		Check.NonNull(callback);

		HashMap<String, Object> params = new HashMap<>();
		// Always sends 0 for the read notification ID.
		params.put("readNotificationId", 0);

		dispatch("pushnotification/GetUnreadAndMarkAsReadById", "GET", params, new APICallback() {
			@Override
			public void onFailure(Call call, IOException e) {

				callback.onGetNotificationFailed(new NetworkError());
			}

			@Override
			public void onResponse(Call call, HTTPResponse response) {

				if(response.isSuccessful()) {

					if(response.body() instanceof ArrayList) {

						ArrayList<NotificationMessage> messages = new ArrayList<>();

						for(HashMap dicm : (ArrayList<HashMap>)response.body()) {
							// Each list item is passed the ID -1 rather than an ID of its own.
							NotificationMessage msg = new NotificationMessage(dicm, -1);
							messages.add(msg);
						}

						callback.onNotificationDetailsArrived(messages);
					}
				}
				else {
					callback.onGetNotificationFailed(ApiError.parse(response));
				}
			}
		});
	}

	//endregion

	//region SetActionWithPushNotificationId

	public void setActionWithPushNotificationId(String pushNotificationId, String action, final RichNotificationActionCallback callback) {

		// Only the notification ID is checked. The action is sent through dispatch's toString on
		// every value.
		Check.NonNull(pushNotificationId);

		HashMap<String, Object> params = new HashMap<>();
		params.put("pushNotificationId", pushNotificationId);
		params.put("actionString", action);

		dispatch("RichNotificationAction/SetAction", "POST", params, new APICallback() {
			@Override
			public void onFailure(Call call, IOException e) {

				e.printStackTrace();
				callback.onFailed(new NetworkError());
			}

			@Override
			public void onResponse(Call call, HTTPResponse response) {

				if(response.isSuccessful() && response.body() instanceof HashMap && Boolean.parseBoolean(((HashMap)response.body()).get("Success").toString())) {

					callback.onSuccess();
				}
				else {
					callback.onFailed(ApiError.parse(response));
				}
			}
		});
	}

	//endregion

	//region GetRichNotification

	public void getRichNotification(final HashMap<String, Object> notificationData, final DownloadPackageCallback callback) {

		// The default timeout is 240 seconds, as in downloadPackage.
		getRichNotification(notificationData, 240, callback);
	}

	public void getRichNotification(final HashMap<String, Object> notificationData, int timeout, final DownloadPackageCallback callback) {

		Check.NonNull(notificationData);
		Check.NonNull(callback);

		// The URL is rebuilt the same way dispatch builds it: the scheme, authority and path
		// segments of apiURL, then the notification's link appended as an already-encoded path.
		Uri.Builder uriBuilder = new Uri.Builder().scheme(apiURL.getScheme()).encodedAuthority(apiURL.getEncodedAuthority());

		List<String> pathSegments = apiURL.getPathSegments();
		for(String pathSegment : pathSegments) {
			uriBuilder.appendEncodedPath(pathSegment);
		}

		String link = (String)notificationData.get("link");
		uriBuilder.appendEncodedPath(link);

		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(uriBuilder.build().toString());
		reqBuilder.cacheControl(CacheControl.FORCE_NETWORK);
		reqBuilder.method("GET", null);

		if(accessToken != null) {
			reqBuilder.addHeader("AccessToken", accessToken);
		}

		Request request = reqBuilder.build();

		// Same timeout split as downloadPackage: connect timeout/4, read timeout, write timeout/2.
		OkHttpClient.Builder localClientBuilder = new OkHttpClient.Builder();
		localClientBuilder.connectTimeout(timeout / 4, TimeUnit.SECONDS);
		localClientBuilder.readTimeout( timeout, TimeUnit.SECONDS);
		localClientBuilder.writeTimeout(timeout / 2, TimeUnit.SECONDS);

		localClientBuilder.addNetworkInterceptor(new Interceptor() {
			@Override
			public Response intercept(@NonNull Chain chain) throws IOException {
				Response originalResponse = chain.proceed(chain.request());
				return originalResponse.newBuilder()
						.body(new ProgressResponseBody(originalResponse.body(), callback))
						.build();
			}
		});

		OkHttpClient downloadClient = localClientBuilder.build();

		Call call = downloadClient.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				e.printStackTrace();
				callback.onError(new NetworkError());
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) {

				File workDestinationDir = RichNotificationUtils.getRichNotificationFolder(context);

				// A null folder from RichNotificationUtils is reported as an error before anything
				// is written.
				if (workDestinationDir == null) {
					callback.onError(new Error("Unexpected Error !"));
					return;
				}

				String notificationId = (String)notificationData.get("id");
				File zipFile = RichNotificationUtils.getZipFile(context, notificationId);

				try {
					// Earlier files for this notification ID are removed first, so extraction
					// starts from a fresh zip.
					RichNotificationUtils.deleteZipFile(context, notificationId);
					RichNotificationUtils.deleteZipExtractFolder(context, notificationId);

					FileOutputStream fos = new FileOutputStream(zipFile);
					fos.write(response.body().bytes());
					fos.close();

					// Extraction is delegated to RichNotificationUtils, and a false result is
					// reported as an error.
					boolean extractResult = RichNotificationUtils.extractZipFile(context, notificationId);
					if (!extractResult) {
						callback.onError(new Error("Unexpected Error !"));
					} else {
						callback.onComplete();
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					callback.onError(new Error("Unexpected Error !"));
				}
			}
		});
	}

	//endregion


	//region Private

	private static class ProgressResponseBody extends ResponseBody {

		private final DownloadPackageCallback callback;
		private final ResponseBody responseBody;
		/**
		 * Created lazily on the first source() call and reused, so all reads go through one
		 * counting wrapper.
		 */
		private BufferedSource bufferedSource;

		public ProgressResponseBody(ResponseBody aResponseBody, DownloadPackageCallback aCallback) {

			this.responseBody = aResponseBody;
			this.callback = aCallback;
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public long contentLength() {
			return responseBody.contentLength();
		}

		@Override
		public BufferedSource source() {
			if (bufferedSource == null) {
				// Repeated source() calls return the same wrapped buffer, so the byte count is not
				// restarted or split.
				bufferedSource = Okio.buffer(source(responseBody.source()));
			}
			return bufferedSource;
		}

		private Source source(Source source) {

			return new ForwardingSource(source) {

				long totalBytesRead = 0L;

				@Override
				public long read(@NonNull Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);

					// The end-of-stream read returns -1 and adds nothing, but still triggers a
					// progress report.
					totalBytesRead += bytesRead != -1 ? bytesRead : 0;
					// Gives a percentage: 512 of 2048 bytes reports 25.0. When the server sends no
					// length, contentLength is -1 and the value comes out negative.
					callback.onProgress((float) (100L * totalBytesRead) / responseBody.contentLength());

					return bytesRead;
				}
			};
		}
	}

	/**
	 * Internal callback that receives the already-parsed HTTPResponse instead of OkHttp's raw
	 * Response.
	 */
	private interface APICallback {
		void onFailure(Call call, IOException e);
		void onResponse(Call call, HTTPResponse response);
	}

	/**
	 * Parses JSON bodies by default; only platform and checkPackage ask for the raw string.
	 */
	private Call dispatch(String methodName, String httpMethod, HashMap<String, Object> params, APICallback callback) {

		return dispatch(methodName, httpMethod, params, callback, false);
	}

	private Call dispatch(String methodName, String httpMethod, HashMap<String, Object> params, final APICallback callback, final boolean rawRespond) {

		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.cacheControl(CacheControl.FORCE_NETWORK);

		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme(apiURL.getScheme());
		uriBuilder.encodedAuthority(apiURL.getEncodedAuthority());

		List<String> pathSegments = apiURL.getPathSegments();
		for(String pathSegment : pathSegments) {
			uriBuilder.appendEncodedPath(pathSegment);
		}
		uriBuilder.appendEncodedPath(methodName);

		if(params != null) {

			// Methods that allow a body, such as POST, send the parameters as a form. GET sends
			// them as query parameters, for example ?pushNotificationId=5.
			boolean isFormEncoded = HttpMethod.permitsRequestBody(httpMethod);

			if(isFormEncoded) {

				try {
					FormBody.Builder formBuilder = new FormBody.Builder();

					Iterator<Map.Entry<String, Object>> entries = params.entrySet().iterator();
					while (entries.hasNext()) {

						Map.Entry<String, Object> entry = entries.next();
						// addEncoded treats names and values as already percent-encoded. A null
						// value throws here, which the catch below turns into a failure.
						formBuilder.addEncoded(entry.getKey(), entry.getValue().toString());
					}

					reqBuilder.method(httpMethod, formBuilder.build());
					reqBuilder.addHeader("Content-Type", formEncodedMediaType.toString());
				}
				catch (Exception exc) {
					exc.printStackTrace();
					// This failure is reported synchronously on the caller's thread with a null
					// Call, and no request is sent.
					callback.onFailure(null, new IOException(exc.getMessage()));
					return null;
				}
			}
			else {

				Iterator<Map.Entry<String, Object>> entries = params.entrySet().iterator();
				while (entries.hasNext()) {

					Map.Entry<String, Object> entry = entries.next();
					uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
				}
			}
		}

		// Uses the field set by authorize, not the stored token.
		if(accessToken != null) {
			reqBuilder.addHeader("AccessToken", accessToken);
		}

		reqBuilder.url(uriBuilder.build().toString());

		final Request request = reqBuilder.build();
		Call call = client.newCall(request);

		// Without a callback the Call is built and returned but never enqueued or executed.
		if(callback != null) {

			call.enqueue(new Callback() {
				@Override
				public void onFailure(@NonNull Call call, @NonNull IOException e) {
					callback.onFailure(call, e);
				}

				@Override
				public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
					// string() reads and closes the whole body. If JSON parsing fails, parsed
					// stays the raw String, which is why callers check instanceof before casting.
					Object parsed = response.body().string();
					if(parsed != null && parsed.equals("") == false && !rawRespond) {
						try {
							parsed = JSON.parse((String)parsed);
						}
						catch (Exception exc) {
							exc.printStackTrace();
						}
					}
					HTTPResponse result = new HTTPResponse(response, parsed);

					// A 401 clears only the stored token. The in-memory field keeps sending the
					// old value until a new authorize call reads the cleared store and requests a
					// new token.
					if(result.statusCode() == 401) {

						RolloDataProvider.getInstance().setValue("RolloAccessToken", null);
					}

					callback.onResponse(call, result);
				}
			});
		}

		return call;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. An entry "../x" resolves to the parent's x,
	 * fails the prefix test, and throws. The trailing separator stops a sibling such as
	 * external-www2 from matching.
	 */
	private static void ensureEntriesInside(ZipFile zipFile, File destinationDir) throws Exception {

		String basePath = destinationDir.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

		for(Object header : zipFile.getFileHeaders()) {

			String entryName = ((FileHeader) header).getFileName();
			String entryPath = new File(destinationDir, entryName).getCanonicalPath();

			if(!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
				throw new IOException("Invalid zip entry: " + entryName);
			}
		}
	}

	/**
	 * Deletes children depth first and returns only the result of deleting the path itself, which
	 * is true only if the directory ended up empty. A path that does not exist returns false, so
	 * callers check exists first.
	 */
	private boolean deleteDirectory(File path) {

		if(path.exists()) {

			File[] files = path.listFiles();
			for(int i = 0; i < files.length; i++) {

				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}

		return path.delete();
	}
	//endregion
}
