/*
 * Serves the app's embedded web content as the shared RolloPackage. Scripts and pages are
 * localized as they load, 'image.fs' requests are answered from local files, and 'resource.fs'
 * requests get proxied API calls, cached catalog trees, the translation table or a generated
 * config script. onLoaded wires these handlers and subscribes to the 'config' event, whose payload
 * applyConfig merges into SessionSettings (language, store, shopping type, customer). Translations
 * come from LanguageStore and are reloaded whenever setLanguage changes the language, so localize
 * and '/lang-resources.js' use the current table.
 */
package app.api2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.activity.SplashActivity;
import com.dratelix.uikit.UiKitApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import api.ApiClient;

import app.api.PersonaClickSettings;
import app.api.VisualSearchClient;
import app.common.AppUtils;
import app.datepicker.EventBus;
import app.datepicker.ResourceHandler;
import app.datepicker.ResourceResponse;
import app.datepicker.ResourceRouter;
import app.router.RolloPackage;
import com.dratelix.serialization.json.JSON;
import com.dratelix.rollo.resources.TemplateEngine;
import api.client.ApiResponse;
import network.ResponseCallback;
import okhttp3.Call;
import webview.WebViewUtils;

public class WebResourceHost extends RolloPackage {

    /**
     * Set by setLanguage or, failing that, at the end of onLoaded; it is null before either runs.
     */
    private Locale locale;
    private TemplateEngine localizer;
    private HashMap<String, String> translations;
    /**
     * The store code reported when no specific store applies; see getStoreCode.
     */
    public static String defaultStoreCode = "331";

    /**
     * Creates the instance in RolloPackage's shared slot on the first call and turns on phone
     * layout once, so RolloPackage.getInstance() and this method return the same object.
     */
    public static WebResourceHost getSharedInstance() {
        if (RolloPackage.instance == null) {
            RolloPackage.instance = new WebResourceHost();
            RolloPackage.getInstance().phoneLayout = true;
        }

        return (WebResourceHost)RolloPackage.instance;
    }

    /**
     * Updates the process-wide default Locale, persists the language in LanguageStore right away,
     * and reloads the translation table that localize and '/lang-resources.js' read.
     */
    public void setLanguage(String language) {
        this.locale = new Locale(language);
        Locale.setDefault(this.locale);

        LanguageStore.getInstance().setDefaultLanguage(language);
        LanguageStore.getInstance().save();

        this.translations = this.loadTranslations(language);
    }

    /**
     * Returns defaultStoreCode when there is no store, the shopping type is 2, or the store Id
     * equals -1, and otherwise the store's 'CrmNo'. For example, a store with Id 5 and CrmNo 'X'
     * under shopping type 1 gives 'X'.
     */
    public String getStoreCode() {
        SessionSettings settings = SessionSettings.getInstance();
        int shoppingType = (Integer)settings.getValue("shoppingType");

        if (settings.getStore() == null || shoppingType == 2 || settings.getStore().get("Id").equals(-1)) {
            return defaultStoreCode;
        }

        return (String)settings.getStore().get("CrmNo");
    }

    /**
     * Translations are loaded before the handlers are registered, so the first
     * '/lang-resources.js' request and localize calls have a table; the locale is set last, and
     * only if setLanguage has not already set it.
     */
    @Override
    public void onLoaded() {
        this.translations = this.loadDefaultTranslations();

        EventBus.getInstance().addBlockListener("config", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> map) {
                applyConfig(map, false);
            }
        });

        // Serves local image files by the URI path and blocks the caller while doing so. Any
        // IOException, including a path that isImageFile rejects, becomes an empty 404 response.
        ResourceRouter.register("image.fs", new ResourceHandler() {
            @Override
            public ResourceResponse handle(Uri uri) {
                // Synchronous here!
                Log.d("image.fs", uri.toString());

                try {
                    File file = new File(uri.getPath());
                    if (!isImageFile(file)) {
                        throw new FileNotFoundException(file.getPath());
                    }
                    FileInputStream inputStream = new FileInputStream(file);
                    ResourceResponse response = new ResourceResponse(inputStream);

                    response.setMimeType(ResourceRouter.getMimeType(file.getAbsolutePath()));
                    response.setStatus(200, "OK");

                    return response;
                } catch (IOException e) {
                    ResourceResponse response = new ResourceResponse();
                    response.setStatus(404, "Not Found");

                    Log.d("image.fs ->", "" + e.toString());

                    return response;
                }
            }
        });

        // Answers synchronously. '/api' paths are forwarded to the API while the thread waits for
        // the result, and '/lang-resources.js' and '/config.js' are generated here. Any other path
        // gets the response as it was created. A wildcard CORS header is added to every answer.
        ResourceRouter.register("resource.fs", new ResourceHandler() {
            @Override
            public ResourceResponse handle(Uri uri) {
                // Synchronous here!
                final ResourceResponse response = new ResourceResponse();
                String path = uri.getPath();
                Log.d("resource.fs", path);

                if (path.startsWith("/api")) {
                    String jsonpCallback = null;
                    String method = "GET";
                    String url = "";

                    // The segments after 'api' give the method and endpoint: '/api/post/Basket'
                    // gives POST and 'Basket', while '/api/Catalog' keeps GET with 'Catalog'.
                    if (uri.getPathSegments().size() > 2) {
                        method = uri.getPathSegments().get(1).toUpperCase();
                        url = uri.getPathSegments().get(2);
                    }
                    else {
                        url = uri.getPathSegments().get(1);
                    }

                    // With a 'jsonp' parameter, e.g. jsonp=cb, the format becomes 'cb=%s' and the
                    // whole query, jsonp included, is appended to the endpoint; otherwise the
                    // format is a plain '%s' and any query is still appended.
                    if (uri.getQueryParameter("jsonp") != null && !uri.getQueryParameter("jsonp").isEmpty()) {
                        jsonpCallback = String.format("%s=%%s", uri.getQueryParameter("jsonp"));
                        url = String.format("%s?%s", url, uri.getEncodedQuery());
                    }
                    else {
                        jsonpCallback = "%s";
                        if (uri.getEncodedQuery() != null) {
                            url = String.format("%s?%s", url, uri.getEncodedQuery());
                        }
                    }

                    // Catalog GETs are answered without a request. The tree cached in
                    // SessionSettings.catalogTrees under '<storeId>-<language>' (e.g. '12-tr', or
                    // '-tr' without a store) is wrapped in the JSONP format, and a missing entry
                    // is formatted as the text null.
                    if (method.equals("GET") && url.startsWith("Catalog")) {
                        SessionSettings settings = SessionSettings.getInstance();
                        String storeId = null;

                        if (settings.getStore() != null && settings.getStore().get("Id") != null) {
                            storeId = settings.getStore().get("Id").toString();
                        }

                        String cachedCatalogTree = (String)settings.catalogTrees.get(String.format("%s-%s", storeId != null ? storeId : "", getSharedInstance().getLanguage()));

                        ResourceResponse catalogResponse = ResourceResponse.fromString(String.format(jsonpCallback, cachedCatalogTree), 200);
                        catalogResponse.setMimeType("application/json");

                        return catalogResponse;
                    }

                    // The latch holds this handler until one of the two callbacks counts it down,
                    // turning the asynchronous request into the synchronous answer this handler
                    // returns.
                    final CountDownLatch latch = new CountDownLatch(1);

                    ApiClient.getInstance().requestWithOptions(url, method, null, new ResponseCallback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            response.setStatus(500, "Internal Server Error");
                            response.setData(String.format("Request error. %s", e.toString()));

                            // latcher release
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(Call call, ApiResponse apiResponse) {
                            // The status text is 'OK' or 'Error' depending on success, and the
                            // response's Content-Type is copied only when it is present and
                            // non-empty.
                            response.setStatus(apiResponse.statusCode(), apiResponse.isSuccessful() ? "OK" : "Error");
                            response.setData((String) apiResponse.getBody());

                            String contentType = apiResponse.headers().get("Content-Type");

                            if (contentType != null && !contentType.isEmpty()) {
                                response.setMimeType(contentType);
                            }

                            // latcher release
                            latch.countDown();
                        }
                    }, false, null, true);

                    // wait for the request to finish
                    try {
                        latch.await();
                    }
                    catch (InterruptedException e) {
                        // If the wait is interrupted, the response is returned with whatever the
                        // callbacks have filled in so far.
                        e.printStackTrace();
                    }
                }
                else {
                    // Exposes the current translation table as window.langResources; a
                    // serialization failure leaves an empty object.
                    if (path.equals("/lang-resources.js")) {
                        String langResources = "{}";

                        try {
                            langResources = JSON.stringify(translations);
                        }
                        catch (Exception err) {
                            err.printStackTrace();
                        }

                        response.setData(String.format("window.langResources = %s;", langResources));
                        response.setStatus(200, "OK");
                    }
                    else if (path.equals("/config.js")) {
                        // Extends SessionSettings.getConfigParams with the API base URL, language,
                        // device id, store and store code, session counters, shop id, shop secret
                        // and environment, visual search size limits, and device info. The result
                        // is wrapped in a script that defines a global namespace (window's, or
                        // module.exports outside a browser), whose helpers send 'config',
                        // 'reboot', 'reinit' and 'updateCustomer' notifications back to the host.
                        SessionSettings settings = SessionSettings.getInstance();

                        HashMap<String, Object> store = settings.getStore();
                        HashMap<String, Object> config = SessionSettings.getInstance().getConfigParams();

                        config.put("apiURL", ApiClient.getInstance().getBaseUrl());
                        config.put("lang", getLanguage());
                        config.put("version", "1.8.2");
                        config.put("uuid", Settings.Secure.getString(UiKitApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
                        config.put("store", store != null ? store : new HashMap<>());
                        config.put("storeCode", getStoreCode());
                        config.put("campaignCode", settings.getCampaignCode());
                        Integer shoppingType = settings.tryGetValue("shoppingType");
                        // A stored shopping type of 0 is reported as 2.
                        config.put("shoppingType", shoppingType != 0 ? shoppingType : 2);
                        config.put("customer", settings.getValue("customer"));
                        config.put("currentListID", SessionSettings.getInstance().getCurrentListId());
                        config.put("lastUsedPhysicalStore", SessionSettings.getInstance().getLastUsedPhysicalStore());
                        config.put("showCampaigns", settings.shouldShowCampaigns);
                        config.put("informationMessages", SessionSettings.getInstance().getInformationMessages());
                        config.put("shoppingCartItemCount", SessionSettings.getInstance().shoppingCartItemCount);
                        config.put("shoppingListItemCount", SessionSettings.getInstance().shoppingListItemCount);
                        config.put("webViewVersion", WebViewUtils.getWebViewInfo(IkeaApplication.getInstance().getPackageManager()).second);
                        config.put("cartType", settings.shoppingType);
                        config.put("personaclickStoreKey", PersonaClickSettings.getShopId());
                        config.put("personaclickSecretKey", PersonaClickSettings.getShopSecret());
                        config.put("personaclickEnvironment", PersonaClickSettings.getEnvironment());
                        config.put("platform", AppUtils.getPlatform());

                        VisualSearchClient visualSearchClient = ApiClient.getInstance().visualSearch();
                        config.put("nyrisDispatcherMaxWidth", visualSearchClient.getMaxWidth());
                        config.put("nyrisDispatcherMaxHeight", visualSearchClient.getMaxHeight());

                        // app info
                        config.put("systemName", "Android");
                        config.put("systemVersion", Build.VERSION.RELEASE);
                        config.put("deviceModel", Build.MODEL);

                        String inline = "{}";

                        try {
                            // If serialization fails, the script is still served with an empty
                            // config object.
                            inline = JSON.stringify(config);
                        }
                        catch (Exception err) {
                            err.printStackTrace();
                        }

                        response.setData(String.format("(function () { if (typeof(window) === 'undefined') ikea = module.exports; else { if (typeof(window.ikea) === 'undefined') window.ikea = {}; ikea = window.ikea; }  mostar.register('config', function(newConfig){ ikea.config = newConfig; }); ikea.updateConfig = function(){ mostar.notify('config', ikea.config); }; ikea.reboot = function(u, t, n){ mostar.notify('reboot', {u:u, t:t, n:n}); }; ikea.reinit = function() { mostar.notify('reinit'); }; ikea.updateCustomer = function(customer) { mostar.notify('updateCustomer', customer); }; ikea.config = %s; return ikea; })();", inline));
                        response.setStatus(200, "OK");
                    }
                }

                Map<String, String> headers = response.getResponseHeaders();
                headers.put("Access-Control-Allow-Origin", "*");
                response.setResponseHeaders(headers);

                return response;
            }
        });

        if (this.locale == null) {
            this.locale = new Locale(getLanguage());
        }
    }

    /**
     * Localizes files ending in .js, .htm or .html, in any case, as HTML templates. The extension
     * is whatever follows the last dot in the path, so '/app/index.HTML' is localized while
     * '/img/logo.png' or a path without a dot passes through unchanged.
     */
    @Override
    public byte[] transform(byte[] data, Uri url) {
        String extension = "";

        int i = url.getPath().lastIndexOf('.');

        if (i >= 0) {
            extension = url.getPath().substring(i + 1);
        }

        if (extension.equalsIgnoreCase("js") || extension.equalsIgnoreCase("htm") || extension.equalsIgnoreCase("html")) {
            return localize(new String(data), true).getBytes();
        }

        return data;
    }

    public HashMap<String, String> loadDefaultTranslations() {
        return this.loadTranslations(this.getLanguage());
    }

    public String getLanguage() {
        return LanguageStore.getInstance().getDefaultLanguage();
    }

    public Locale getLocale() {
        return this.locale;
    }


    public HashMap<String, String> loadTranslations(String language) {
        return LanguageStore.getInstance().loadTranslations(language);
    }

    public String translate(String text) {
        return localize(text, false);
    }

    /**
     * Null or empty text is returned as is; otherwise the template engine, created on first use,
     * fills the text from the current translation table.
     */
    public String localize(String text, Boolean isHtml) {

        if (text == null || text.length() == 0) {
            return text;
        }

        if (localizer == null) {
            this.localizer = new TemplateEngine();
        }

        return this.localizer.interpret(text, this.translations, isHtml);
    }

    /**
     * Merges a 'config' payload into SessionSettings and ignores a null payload. The 'config'
     * listener passes applyOnly false, so store changes are also published as 'store.changed'.
     */
    private void applyConfig(HashMap<String, Object> config, Boolean applyOnly) {

        if (config == null) {
            return;
        }

        String lang = (String) config.get("lang");
        String storeId = null;

        if (SessionSettings.getInstance().getStore() != null && SessionSettings.getInstance().getStore().get("Id") != null) {
            storeId = SessionSettings.getInstance().getStore().get("Id").toString();
        }

        String newStoreID = null;
        if (config.get("store") != null && (((HashMap<String, Object>) config.get("store"))).get("Id") != null) {
            newStoreID = ((HashMap<String, Object>) config.get("store")).get("Id").toString();
        }

        // Only 'tr' and 'en' are accepted, and only an actual change calls setLanguage, which
        // reloads the translations.
        if (lang != null && ((lang.equals("tr") || lang.equals("en"))) && !getLanguage().equals(lang)) {
            this.setLanguage(lang);
        }

        // The shop keys and platform are written back on every config event, whatever the payload
        // holds.
        SessionSettings settings = SessionSettings.getInstance();
        settings.setValue("personaclickStoreKey", PersonaClickSettings.getShopId());
        settings.setValue("personaclickSecretKey", PersonaClickSettings.getShopSecret());
        settings.setValue("personaclickEnvironment", PersonaClickSettings.getEnvironment());
        settings.setValue("platform", AppUtils.getPlatform());

        Integer shoppingType = (Integer) config.get("shoppingType");
        // The shopping type is replaced only when it is given and different; a store change below
        // can overwrite it again.
        if (shoppingType != null && !settings.getValue("shoppingType").equals(shoppingType)) {
            settings.setValue("shoppingType", shoppingType);
        }

        //update last used physical store with given config if available
        if (config.get("lastUsedPhysicalStore") != null) {
            settings.setLastUsedPhysicalStore((HashMap<String, Object>) config.get("lastUsedPhysicalStore"));
        }

        // get store params from config
        HashMap<String, Object> store = (HashMap<String, Object>) config.get("store");

        // A missing store clears the selection. A non-empty store replaces it only when no store
        // is held, the held one lacks an Id, or the Ids differ, so re-sending the same store or an
        // empty map changes nothing and raises no event.
        if (store == null) {
            settings.setStore(null);

            if (!applyOnly) {
                EventBus.getInstance().notifyEvent("store.changed", null, null);
            }
        }
        else if (store.size() > 0 && (settings.getStore() == null || !settings.getStore().containsKey("Id") || (settings.getStore().containsKey("Id") && !settings.getStore().get("Id").equals(store.get("Id"))))) {
            settings.setStore(store);

            // A store Id of -1 sets shopping type 2. Any other store sets 1 and also becomes the
            // last used physical store, overriding the value taken from the payload above.
            if (store.get("Id") != null && store.get("Id").equals(-1)) {
                settings.setValue("shoppingType", 2);
            }
            else {
                settings.setValue("shoppingType", 1);

                //update last used physical store also  with selected store
                settings.setLastUsedPhysicalStore(store);
            }

            if (!applyOnly) {
                EventBus.getInstance().notifyEvent("store.changed", store, null);
            }
        }

        // A missing customer keeps the stored one; only a non-null map replaces it.
        HashMap<String, Object> customer = (HashMap<String, Object>) config.get("customer");

        if (customer != null) {
            settings.setCustomer(customer);
        }

        // cartType goes into the shoppingType field, which '/config.js' reports as 'cartType';
        // this is separate from the stored 'shoppingType' value.
        Integer cartType = (Integer) config.get("cartType");
        if (cartType != null) {
            settings.shoppingType = cartType;
        }
    }

    /**
     * Starts the splash screen for a result with request code 2, marking the launch with
     * 'isFromActivities'.
     */
    public void openSplash(Activity sender) {
        Intent intent = new Intent(sender, SplashActivity.class);
        intent.putExtra("isFromActivities", true);
        sender.startActivityForResult(intent, 2);
    }
}
