/*
 * Extends RolloManager as a lazily created singleton that holds the current language's string
 * table and locale and bridges the packaged web content to native settings. When the package
 * reloads, it listens for "config" notifications and folds their language, store, shopping type
 * and customer values into SettingsProvider. It also maps the resource.fs domain so web code can
 * fetch API responses, language resources and a generated config script. Packaged .js/.htm/.html
 * data is run through a TemplateEngine with the current string table before it is returned.
 * Language switches go through ResourceDataProvider, which persists the code and loads the strings
 * for it.
 */
package com.dratelix.ikea.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.dratelix.ikea.activity.SplashActivity;
import com.dratelix.ikea.data.service.APICallback;
import com.dratelix.ikea.data.service.HTTPResponse;
import com.dratelix.mostar.MRNotification;
import com.dratelix.mostar.MRProtocolResponse;
import com.dratelix.mostar.MRProtocolResponseHandler;
import com.dratelix.mostar.MRURLProtocol;
import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.resources.TemplateEngine;
import com.dratelix.serialization.json.JSON;
import com.dratelix.uikit.UIKitApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class PackageManager extends RolloManager {

	/**
	 * Lazily puts a new PackageManager into the inherited INSTANCE field and sets
	 * useOnlyAndroidDevicePath only on that first creation. The cast at the end throws if INSTANCE
	 * already held some other RolloManager type.
	 */
	public static PackageManager getInstance()
	{
		if (INSTANCE == null) {
			INSTANCE = new PackageManager();
			
			RolloManager.getInstance().useOnlyAndroidDevicePath = true;
		}
		return (PackageManager) INSTANCE;
	}
	
	
	/**
	 * Opens SplashActivity with the isFromActivities extra under request code 2, so its result
	 * returns to the caller's onActivityResult with that code.
	 */
	public void loadSplashActivity(Activity activity) {
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.putExtra("isFromActivities", true);
		activity.startActivityForResult(intent, 2);
	}


	/**
	 * Applies a config payload to SettingsProvider, and returns at once when the payload is null.
	 */
	private void detectAndApplyChanges(HashMap<String, Object> data, Boolean skipNotify) {
		if (data == null)
			return;

		String lang = (String)data.get("lang");
		String prevStoreId = null;
		String storeId = null;

		if (SettingsProvider.getInstance().store() != null && SettingsProvider.getInstance().store().get("Id") != null) {
			prevStoreId = SettingsProvider.getInstance().store().get("Id").toString();
		}

		if (data.get("store") != null && ((HashMap<String, Object>)data.get("store")).get("Id") != null) {
			storeId = ((HashMap<String, Object>)data.get("store")).get("Id").toString();
		}


		// Detect language change
		if (lang != null && (lang.equals("tr") || lang.equals("en")) && !getDefaultLanguageCode().equals(lang)) {
			// Applies only "tr" or "en", and only when it differs from the stored code.
			// setDefaultLanguage also persists the code and reloads _langResources.
			setDefaultLanguage(lang);
		}

		// Detect store change
		SettingsProvider settings = SettingsProvider.getInstance();
		// The payload value must be an Integer, or this cast throws. The stored value is rewritten
		// only when it differs.
		Integer shoppingType = (Integer)data.get("shoppingType");
		if (shoppingType != null && !settings.getValue("shoppingType").equals(shoppingType)) {
			settings.setValue("shoppingType", shoppingType);
		}

		if (data.get("lastUsedPhysicalStore") != null) {
			settings.lastUsedPhysicalStore((HashMap<String, Object>)data.get("lastUsedPhysicalStore"));
		}

		HashMap<String, Object> store = (HashMap<String, Object>)data.get("store");
		// A missing store key clears the selection and sends store.changed with a null payload.
		if (store == null) {
			// Store selection removed
			settings.store(null);
			if (!skipNotify)
				MRNotification.getInstance().notifyTarget("store.changed", null, null);

		} else if (store.size() > 0 && (settings.store() == null || !settings.store().containsKey("Id") || (settings.store().containsKey("Id") && !settings.store().get("Id").equals(store.get("Id"))))) {
			// Store selection changed
			settings.store(store);

			// Reached only for a non-empty store whose Id differs from the stored one, or when
			// none is stored. An empty map changes nothing. The Integer -1 selects shoppingType 2
			// and leaves lastUsedPhysicalStore alone. For example, {Id: 42} replacing Id 7 sets
			// shoppingType 1, records the store as last used and sends store.changed.
			if (store.get("Id") != null && store.get("Id").equals(-1)) {
				settings.setValue("shoppingType", 2);
			} else {
				settings.setValue("shoppingType", 1);
				settings.lastUsedPhysicalStore(store);
			}

			if (!skipNotify)
				MRNotification.getInstance().notifyTarget("store.changed", store, null);

		}


		// Detect customer changes
		HashMap<String,Object> customer = (HashMap<String, Object>)data.get("customer");
		// Customer data is replaced only when the key is present, so an absent key keeps the
		// stored customer.
		if (customer != null)
			settings.customer(customer);

	}

	/**
	 * Reloads _langResources for the current language code, then registers the config listener and
	 * the resource.fs handler.
	 */
	@Override
	public void packageReloaded() {
		_langResources = getDefaultLanguage();

		// Registers config notifications to apply language, store and customer changes
		MRNotification.getInstance().listenNotification("config", new MRNotification.MRNotificationBlock() {
			@Override
			public void onBlock(HashMap<String, Object> data) {
				// Passes false, so store changes arriving from web code always send store.changed.
				PackageManager.this.detectAndApplyChanges(data, false);
			}
		});

		
		// Register resource.fs proxy serving API requests, language resources and config
		MRURLProtocol.mapDomain("resource.fs", new MRProtocolResponseHandler() {

			@Override
			public MRProtocolResponse handle(Uri uri) {
				// This object is filled either inline or by the async dispatch callback below, and
				// it is returned only after the latch is released.
				MRProtocolResponse response = new MRProtocolResponse();
				String path = uri.getPath();
				Log.d("resource.fs", path);

				// API Request
				if (path.startsWith("/api")) {

					String method = "GET";
					String url;
					String prefixJSONP = "%s";
					List<String> segments = uri.getPathSegments();

					// Paths look like /api/{method}/{url} or /api/{url}, and any deeper segments
					// are ignored. For example, /api/post/Cart gives POST "Cart", and /api/Catalog
					// gives GET "Catalog".
					if (segments.size() > 2) {
						method = segments.get(1).toUpperCase();
						url = segments.get(2);
					} else {
						url = segments.get(1);
					}
					if (uri.getQueryParameter("jsonp") != null && !uri.getQueryParameter("jsonp").isEmpty()) {
						// For ?jsonp=cb&x=1 the wrapper becomes "cb=%s", and the url gets the
						// whole query appended, giving "Catalog?jsonp=cb&x=1".
						prefixJSONP = String.format("%s=%%s", uri.getQueryParameter("jsonp"));
						url = String.format("%s?%s", url, uri.getQuery());
					}

					// Tip ve kategorilerin store değiştimediğince cachelenmesini kontrol et
					if (method.equals("GET") && url.startsWith("Catalog")) {
						// GET Catalog requests never reach the network and are answered from
						// catalogCache. The key is the store Id plus the language, such as
						// "42-tr", or "-tr" when no store is selected. A missing entry is
						// formatted as the text null.
						SettingsProvider provider = SettingsProvider.getInstance();
						String storeId = provider.store() != null &&
								provider.store().get("Id") != null ? provider.store().get("Id").toString() : "";
						String cacheKey = String.format("%s-%s", storeId, PackageManager.getInstance().getDefaultLanguageCode());
						String cachedCatalog = (String)provider.catalogCache.get(cacheKey);
						MRProtocolResponse catalogResponse = MRProtocolResponse.responseWithString(String.format(prefixJSONP, cachedCatalog), 200);
						catalogResponse.setMimeType("application/json");
						// Returns early, so this response does not receive the
						// Access-Control-Allow-Origin header added below.
						return catalogResponse;
					}


					// A latch of one turns the async dispatch into a blocking call. Each callback
					// counts down exactly once.
					final CountDownLatch responseLatch = new CountDownLatch(1);
					RestDispatcher.getInstance().dispatch(url, method, null, new APICallback() {
								@Override
								public void onFailure(Call call, IOException e) {
									// Transport failures become a 500 response whose body carries
									// the exception text.
									response.setStatusCodeAndReasonPhrase(500, "Internal Server Error");
									response.setData(String.format("Request error. %s", e.toString()));
									responseLatch.countDown();
								}

								@Override
								public void onResponse(Call call, HTTPResponse response2) {
									// Copies the upstream status with no reason phrase. The body
									// is expected to be a String.
									response.setStatusCodeAndReasonPhrase(response2.statusCode(), null);
									response.setData((String)response2.body());

									// Set mime type if can find in headers
									String contentType = response2.headers().get("Content-Type");
									if (contentType != null && !contentType.isEmpty())
										response.setMimeType(contentType);

									responseLatch.countDown();
								}
							},
							false, null, true);
					try {
						// If the wait is interrupted, the response is returned in whatever state
						// the callback left it.
						responseLatch.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Lang Resources
				} else if(path.equals("/lang-resources.js")) {
					// Falls back to an empty object if serialization fails, so the script still
					// assigns valid JSON.
					String jsonStr = "{}";
					try {
						jsonStr = JSON.stringify(PackageManager.this._langResources);
					} catch (Exception e) {
						e.printStackTrace();
					}

					response.setData(String.format("window.langResources = %s;", jsonStr));
					response.setStatusCodeAndReasonPhrase(200, "OK");

					// Configuration
				}  else if(path.equals("/config.js")) {
					SettingsProvider settings = SettingsProvider.getInstance();
					HashMap<String, Object> store = settings.store();
					// The keys below are put into the map returned by bootData().
					HashMap<String, Object> data = SettingsProvider.getInstance().bootData();
					data.put("apiURL", RestDispatcher.getInstance().getApiURL());
					data.put("lang", PackageManager.this.getDefaultLanguageCode());
					data.put("version", UIKitApplication.getInstance().versionCode());
					data.put("uuid", Settings.Secure.getString(UIKitApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
					// An unset store is sent as an empty map. When web code sends it back,
					// detectAndApplyChanges skips it because of the size check.
					data.put("store", store == null ? new HashMap<String, Object>() : store);
					data.put("campaignCode", settings.campaignCode());
					Integer shoppingType = settings.tryGetValue("shoppingType");
					// A stored shoppingType of 0 is reported as 2.
					data.put("shoppingType", shoppingType != 0 ? shoppingType : 2);
					data.put("customer", settings.getValue("customer"));
					data.put("showCampaigns", settings.shouldShowCampaigns);
					data.put("isAppointmentDeliveryServiceEnabled", settings.IsAppointmentDeliveryServiceEnabled);
					data.put("informationMessages", SettingsProvider.getInstance().informationMessages());
					data.put("shoppingCartItemCount", SettingsProvider.getInstance().cartBadge);
					data.put("shoppingListItemCount", SettingsProvider.getInstance().listBadge);
					data.put("currentListID", SettingsProvider.getInstance().currentListId());
					data.put("lastUsedPhysicalStore", SettingsProvider.getInstance().lastUsedPhysicalStore());

					String jsonStr = "{}";
					try {
						jsonStr = JSON.stringify(data);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Exposes ikea.config and replaces it whenever a 'config' notification
					// arrives. ikea.updateConfig posts ikea.config under the same 'config' name
					// that the native listener above handles.
					String resString = "(function () { " +
							"if (typeof(window) === 'undefined') ikea = module.exports; " +
							"else { " +
							"if (typeof(window.ikea) === 'undefined') window.ikea = {}; " +
							"ikea = window.ikea; " +
							"}  " +
							"mostar.register('config', function(newConfig){ ikea.config = newConfig; }); " +
							"ikea.updateConfig = function(){ mostar.notify('config', ikea.config); }; " +
							"ikea.reboot = function(u, t, n){ mostar.notify('reboot', {u:u, t:t, n:n}); }; " +
							"ikea.config = %s; " +
							"return ikea; " +
							"})();";
					response.setData(String.format(resString, jsonStr));
					response.setStatusCodeAndReasonPhrase(200, "OK");

				}

				// Every path except the early catalog return gets the CORS header. Unmatched paths
				// return the response unfilled.
				Map<String, String> h = response.getResponseHeaders();
				h.put("Access-Control-Allow-Origin", "*");
				response.setResponseHeaders(h);
				return response;
			}
		});

		if (_locale == null)
			_locale = new Locale(getDefaultLanguageCode());
	}

	/**
	 * Takes the extension from the last '.' in the whole path. For /index.html the extension is
	 * "html", so the data is templated with escaping. For /a.b/file it is "b/file", so the bytes
	 * pass through unchanged. Bytes are decoded and encoded with the platform default charset.
	 */
	@Override
	public byte[] validatePackageDataForUrl(byte[] data, Uri uri) {
		String ext = "";
		int extensionPos = uri.getPath().lastIndexOf('.');
		if (extensionPos >= 0) {
			ext = uri.getPath().substring( extensionPos + 1 );
		}

		if (ext.equalsIgnoreCase("js") || ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("html")) {
			String str = langString(new String(data), true);
			return str.getBytes();
		}

		return data;
	}
	
	
	/**
	 * Builds a new map in which strings are templated, and ArrayList and HashMap values are
	 * processed recursively. All other values, including other List or Map types, are copied as
	 * references.
	 */
	HashMap<String,Object> langDictionary(HashMap<String, Object> dic) {
		HashMap<String,Object> resDic = new HashMap<>();
		for (Map.Entry<String, Object> entry : dic.entrySet()) {
			Object item = entry.getValue();
			if (item instanceof String) {
				resDic.put(entry.getKey(), langString((String)item));
			} else if (item instanceof ArrayList) {
				resDic.put(entry.getKey(), langArray((ArrayList)item));
			} else if (item instanceof HashMap) {
				resDic.put(entry.getKey(), langDictionary((HashMap<String, Object>)item));
			} else {
				resDic.put(entry.getKey(), item);
			}
		}
		return resDic;
	}

	/**
	 * Does the same as langDictionary, but element by element, preserving order.
	 */
	ArrayList<Object> langArray(ArrayList<Object> dic) {

		ArrayList<Object> res = new ArrayList<>();
		for (Integer i = 0; i < dic.size(); ++i) {
			Object item = dic.get(i);

			if (item instanceof String) {
				res.add(langString((String)item));
			} else if (item instanceof ArrayList) {
				res.add(langArray((ArrayList)item));
			} else if (item instanceof HashMap) {
				res.add(langDictionary((HashMap<String, Object>)item));
			} else {
				res.add(item);
			}
		}

		return res;
	}
	
	public String langString(String str) {
		return langString(str, false);
	}
	
	/**
	 * Null or empty input is returned unchanged. The TemplateEngine is created on first use and
	 * reused, and it reads the current _langResources.
	 */
	public String langString(String str, Boolean escapeChars) {
		if (str == null || str.length() == 0)
			return str;
		
		if (_engine == null)
			_engine = new TemplateEngine();
		
		
		return _engine.interpret(str, _langResources, escapeChars);
	}

	/**
	 * Stays null until packageReloaded or setDefaultLanguage sets it.
	 */
	public Locale getLocale() {
		return _locale;
	}

	public HashMap<String, String> getDefaultLanguage() {
		return this.getResources(getDefaultLanguageCode());
	}
	
	public String getDefaultLanguageCode() {
		return ResourceDataProvider.getInstance().appLanguageCode();
	}
	

	/**
	 * Sets the locale, including the JVM default, then persists the code and reloads the string
	 * table. As a result, later langString calls and lang-resources.js use the new language.
	 */
	public void setDefaultLanguage(String lang) {
		_locale = new Locale(lang);
		Locale.setDefault(_locale);
		
		ResourceDataProvider dp = ResourceDataProvider.getInstance();
		dp.changeLanguage(lang);
		dp.save();
		
		this._langResources = this.getResources(lang);
	}

	public HashMap<String, String> getResources(String lang) {
		return ResourceDataProvider.getInstance().langResourcesForLang(lang);
	}

	public void saveResources(HashMap<String, Object> langResources, String lang) {

	}


	/**
	 * Current language's string table, read by langString and served as lang-resources.js.
	 */
	private HashMap<String, String> _langResources;
	
	private Locale _locale;

	private TemplateEngine _engine;
}
