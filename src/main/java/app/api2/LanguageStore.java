/*
 * Persists the chosen UI language, default 'tr', through the DataProvider base under
 * 'ResourceDateProvider', unencrypted and auto-saved. It also loads per-language translation
 * tables from the package's 'resources.<language>.json' files. WebResourceHost reads and writes
 * the language here and delegates translation loading to loadTranslations.
 */
package app.api2;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.router.RolloPackage;
import com.dratelix.rollo.utils.StringIO;
import com.dratelix.serialization.json.JSON;
import com.dratelix.rollo.providers.DataProvider;

public class LanguageStore extends DataProvider {
    private static LanguageStore instance;

    /**
     * Lazily creates the shared instance that WebResourceHost reads the language from.
     */
    public static LanguageStore getInstance() {
        if (LanguageStore.instance == null) {
            LanguageStore.instance = new LanguageStore();
        }

        return LanguageStore.instance;
    }

    public LanguageStore() {
        super();

        this.language = "tr";
    }

    @Override
    protected String configKey() {
        return "ResourceDateProvider";
    }

    @Override
    protected HashMap<String, Object> defaultData() {
        HashMap<String, Object> prefs = new HashMap<String, Object>();
        prefs.put("DefaultLanguage", "tr");

        return prefs;
    }

    @Override
    protected boolean autoSave() {
        return true;
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }

    private final String language;
    private final static String TAG = "d";

    /**
     * Passes 'tr' as the fallback when no value is stored, matching defaultData.
     */
    public String getDefaultLanguage() {
        return this.getValue("DefaultLanguage", "tr").toString();
    }

    public void setDefaultLanguage(String language) {
        this.setValue("DefaultLanguage", language);
    }

    public HashMap<String, String> loadTranslations(String language) {

        String url = String.format("mostar://package.fs/resources.%s.json", language);
        String resource = null;

        try {
            resource = StringIO.readAllStringFromStream(RolloPackage.getInstance().openStream(Uri.parse(url)));
        }
        catch (IOException e) {
            e.printStackTrace();

            Log.d(TAG, "Unable to load " + url);

            return new HashMap<String, String>();
        }

        HashMap<String, String> translations = new HashMap<String, String>();
        HashMap<String, Object> resources = null;

        try {
            resources = (HashMap<String, Object> )JSON.parse(resource);
        }
        catch (Exception e) {
            e.printStackTrace();
            resources = null;
        }

        // Substitute escaped newlines with real ones
        if (resources != null) {
            for (Map.Entry<String, Object> entry : resources.entrySet()) {
                // Each value is cast to String, so the resource file must map keys to strings; the
                // two characters backslash and n become a real newline character.
                String value = ((String) entry.getValue()).replace("\\n", "\n");
                translations.put(entry.getKey(), value);
            }
        }

        return translations;
    }
}
