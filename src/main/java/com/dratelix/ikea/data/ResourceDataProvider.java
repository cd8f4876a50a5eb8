/*
 * Persists the app language code under "DefaultLanguage" through DataProvider, unencrypted and
 * with autosave, defaulting to "tr". It also loads per-language string tables from the packaged
 * resources.<lang>.json file. One shared instance is created lazily.
 */
package com.dratelix.ikea.data;

import android.net.Uri;
import android.util.Log;

import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.providers.DataProvider;
import com.dratelix.rollo.utils.StringIO;
import com.dratelix.serialization.json.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResourceDataProvider extends DataProvider {
	
	
	public static ResourceDataProvider getInstance() {
		if (_INSTANCE == null) {
			_INSTANCE = new ResourceDataProvider();
		}
		
		return _INSTANCE;
	}

	public ResourceDataProvider() {
	}
	
	@Override
	protected boolean isEncrypted() {
		return false;
	}

	@Override
	protected String configKey() {
		return "ResourceDateProvider";
	}

	@Override
	protected boolean autoSave() {
		return true;
	}
	
	@Override
	protected HashMap<String, Object> defaultData() {
		HashMap<String, Object> data = new HashMap<>();
		
		data.put("DefaultLanguage", _DEFAULT_LANGUAGE_CODE_);
		
		return data;
	}
	
	public String appLanguageCode() {
		// Returns "tr" when no language has been stored.
		return getValue("DefaultLanguage", _DEFAULT_LANGUAGE_CODE_).toString();
	}
	
	public void appLanguageCode(String lang) {
		setValue("DefaultLanguage", lang);
	}

	public void changeLanguage(String lang) {
		setValue("DefaultLanguage", lang);
	}


	public HashMap<String, String> langResourcesForLang(String lang) {
		String resURI = String.format("mostar://package.fs/resources.%s.json", lang);
		String json;
		HashMap<String, String> response = null;
		try {
			InputStream stream =  RolloManager.getInstance().streamForUrl(Uri.parse(resURI));
			json = StringIO.readAllStringFromStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Unable to load " + resURI);
			return new HashMap<>();
		}

		try {
			response = (HashMap<String, String>) JSON.parse(json);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Unescape new-lines
		HashMap<String, String> strings = new HashMap<>();

		if (response != null) {
			for (Map.Entry<String, String> entry : response.entrySet()) {
				String val = entry.getValue().replace("\\n", "\n");
				strings.put(entry.getKey(), val);
			}
		}

		return strings;
	}

	
	/**
	 * An instance field, used both for the stored default and as the fallback in appLanguageCode.
	 */
	private final String _DEFAULT_LANGUAGE_CODE_ = "tr";
	
	private static ResourceDataProvider _INSTANCE;
	private static final String TAG = ResourceDataProvider.class.getSimpleName();

}
