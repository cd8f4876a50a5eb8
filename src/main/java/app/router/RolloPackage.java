/*
 * Serves package assets and local images to the web layer, and turns rollo.json into packages,
 * fonts and routes. The constructor registers the "package.fs" and "image.fs" handlers with
 * ResourceRouter. load reads rollo.json and every package manifest, copies fonts to local storage,
 * and registers each route in RouteTable with routeCallback. resolveRoute then maps a path to its
 * stored entry. The proxied flag and getDevicePath decide, for every read, whether files come over
 * HTTP under packagePath or through ApiClient's www stream. routeCallback must be set before load,
 * because load hands it to RouteTable when it registers each route.
 */
package app.router;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import com.dratelix.rollo.R;
import com.dratelix.uikit.FontInfo;
import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.UiKitApplication;

import api.client.ApiClient;

import app.datepicker.LazyInputStream;
import app.datepicker.ResourceHandler;
import app.datepicker.ResourceResponse;
import app.datepicker.ResourceRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api2.WebResourceHost;

import com.dratelix.rollo.utils.HTTPUtils;
import com.dratelix.rollo.utils.StringIO;

import com.dratelix.serialization.json.JSON;

// "package.fs" mounts the bundled package assets.
// Eg. "package.fs/index.html".
public class RolloPackage {

    private static final String TAG =
            RolloPackage.class.getSimpleName();

    /**
     * Parsed rollo.json, set by load; its "operations", "fonts", "routes" and "tutorials" keys
     * feed the other fields.
     */
    private HashMap<String, Object> rolloConfig;
    private HashMap<String, Object> routesConfig;
    /**
     * Package name to manifest map, rebuilt on each load; each manifest is the package's
     * manifest.json plus "directory" and "path" keys.
     */
    private HashMap<String, Object> packages;
    private HashMap<String, Object> tutorials;
    /**
     * When true, rollo.json, manifests, served files and fonts are read over HTTP under
     * packagePath instead of through ApiClient's www stream.
     */
    private Boolean proxied = false;
    private Boolean loaded = false;
    /**
     * Route pattern to entry, filled by load and read by resolveRoute; the keys are the same
     * strings registered as patterns in RouteTable.
     */
    private HashMap<String, RouteEntry> routes =
            new HashMap<String, RouteEntry>();
    private String packagePath;
    /**
     * Listener given to RouteTable for every route load registers; changing it later does not
     * affect routes already registered.
     */
    public RouteTable.RouteListener routeCallback;
    /**
     * When true, tablets also read from the android-device folder.
     */
    public boolean phoneLayout;
    protected static RolloPackage instance = null;

    // Replaces the "{0}", "{1}", ... placeholders with the given parameters.
    private String fillPlaceholders(
            String text, ArrayList<String> parameters) {
        // Each list position keeps its own index even when its value is null, and String.replace
        // swaps every occurrence; e.g. "/p/{0}/{1}" with ["7", null] gives "/p/7/".
        int parameterIdx = 0;
        for (String param : parameters) {
            String placeholder = "{" + parameterIdx + "}";
            if (param == null) {
                param = "";
            }
            text = text.replace(placeholder, param);
            parameterIdx++;
        }
        return text;
    }

    public RolloPackage() {
        // The handlers compute the device path when a request arrives, and the suppliers check the
        // proxied flag when they run, so changes to phoneLayout or proxied apply to later
        // requests.
        ResourceRouter.register("package.fs", new ResourceHandler() {
            @Override
            public ResourceResponse handle(final Uri uri) {
                Log.d(TAG, "package.fs >> " + uri.toString());

                ResourceResponse response;
                // This path is generated rather than read: one @font-face rule per registered
                // font, joined with no separator, using getName as font-family, getFamily as the
                // woff file name, and getBoldPath and getItalicPath as weight and style.
                if (uri.getPath().equalsIgnoreCase("/device-fonts.css")) {
                    StringBuilder generatedCss = new StringBuilder();
                    Collection<FontInfo> fonts =
                            FontRegistry.getInstance().getFonts();

                    for (FontInfo font : fonts) {
                        generatedCss.append(String.format(
                                "@font-face { font-family: '%s'; " +
                                        "src:url('assets/font/%s.woff') " +
                                        "format('woff'); font-weight: %s; " +
                                        "font-style: %s; }",
                                font.getName(),
                                font.getFamily(),
                                font.getBoldPath(),
                                font.getItalicPath()));
                    }

                    response = ResourceResponse.fromString(
                            generatedCss.toString(),
                            HttpURLConnection.HTTP_OK);
                    response.addHeader(
                            "Cache-Control", "private");
                    // The MIME type comes from the URI string, so the ".css" extension decides it.
                    response.setMimeType(
                            ResourceRouter.getMimeType(uri.toString()));
                    return response;
                }
                // Every other request is looked up under the device folder; e.g. "/index.html"
                // becomes "android-device/index.html" on a phone when not proxied.
                final String path = getDefaultDevicePath() + uri.getPath();

                // Pages and scripts are read whole into a string so that transform can rewrite
                // them; all other files are streamed unchanged.
                if (path.endsWith(".htm") || path.endsWith(".html")
                        || path.endsWith(".js")) {
                    response = new ResourceResponse(new LazyInputStream(
                            new LazyInputStream.ByteSupplier() {
                                @Override
                                public byte[] getBytes() {
                                    String content;

                                    if (getProxied()) {
                                        Log.d(TAG,
                                                "proxied-package.fs >> " +
                                                        uri.getPath() + " " + path);
                                        content = HTTPUtils.readFromURL(path, true);
                                    } else {
                                        try {
                                            InputStream stream =
                                                    ApiClient.getInstance().openWwwStream(path);
                                            content = StringIO.readAllStringFromStream(stream);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A failed local read serves an empty body instead of
                                            // an error.
                                            content = "";
                                        }
                                    }

                                    return RolloPackage.this.transform(content.getBytes(), uri);
                                }
                            })
                    );
                } else {
                    response = new ResourceResponse(new LazyInputStream(
                            new LazyInputStream.StreamSupplier() {
                                @Override
                                public InputStream openStream() {
                                    if (getProxied()) {
                                        return HTTPUtils.streamFromUrl(path);
                                    } else {
                                        try {
                                            return ApiClient.getInstance().openWwwStream(path);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // When the local asset cannot be opened, the response
                                            // gets a null stream.
                                            return null;
                                        }
                                    }
                                }
                            })
                    );
                }

                response.addHeader(
                        "Cache-Control", "private");
                return response;
            }
        });

        ResourceRouter.register("image.fs", new ResourceHandler() {
            @Override
            public ResourceResponse handle(final Uri uri) {
                final String path =
                        uri.toString().replace("mostar://image.fs", "");
                Log.d(TAG, "image.fs >> " + uri.toString());
                ResourceResponse response = new ResourceResponse(new LazyInputStream(new LazyInputStream.StreamSupplier() {
                    @Override
                    public InputStream openStream() {
                        InputStream stream = null;
                        try {
                            // A file outside the allowed folders gives a null stream rather than
                            // an error, and so does an IOException while resolving the path.
                            if (isImageFile(new File(path))) {
                                stream = new FileInputStream(path);
                            }
                        } catch (IOException e) {
                            Log.d("image.fs ->", e.toString());
                        }
                        return stream;
                    }
                }));
                response.addHeader("Cache-Control", "private");
                return response;
            }
        });
    }

    // image.fs serves only the app's picture and cache folders, where picked and resized images are kept.
    protected static boolean isImageFile(File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the prefix test, so
        // "<folder>/../x" is rejected. The added separator stops a sibling such as "cache2" from
        // matching "cache" and excludes the folder itself. A folder lookup that returns null, such
        // as unavailable external storage, is skipped.
        Context context = UiKitApplication.getInstance();
        String path = file.getCanonicalPath();
        for (File folder : new File[]{context.getExternalFilesDir(null), context.getExternalCacheDir(), context.getCacheDir()}) {
            if (folder != null && path.startsWith(folder.getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    // - Returns a RolloPackage singleton instance
    public static RolloPackage getInstance() {
        // When the field is null, this asks WebResourceHost for its shared instance and then
        // returns the field as it stands; nothing in this class assigns it.
        if (instance == null)
            WebResourceHost.getSharedInstance();
        return instance;
    }

    /**
     * One route from rollo.json's "routes" map, built in load. A string value fills only url, and
     * a map fills the other fields too. Defaults: the tutorial is shown, viewMode is 0 and there
     * is no forced deep link.
     */
    public class RouteEntry {

        public String route = null;
        public String url = null;
        public String operation = null;
        public String controller = null;
        public String tutorial = null;
        public Boolean shouldShowTutorial = true;
        public Integer viewMode = 0;
        public HashMap<String, Object> context = null;
        public Boolean shouldForceDeepLink = false;
        public List<String> preconditions;
        public HashMap<String, Object> options = null;
    }

    /**
     * Result of resolveRoute: the entry, its url with placeholders filled, the raw capture groups
     * (null for an optional group that was absent) and the requested path.
     */
    public class ResolvedRoute {

        public RouteEntry entry;
        public String url;
        public ArrayList<String> params;
        public String path;
    }

    public String getDefaultDevicePath() {
        return getDevicePath(false);
    }

    /**
     * Gives "tablet-device" only when the is_tablet resource is true and phoneLayout is off,
     * otherwise "android-device". Proxied mode adds packagePath and a slash in front unless
     * ignoreProxied is set; e.g. a proxied phone gets packagePath + "/android-device".
     */
    public String getDevicePath(boolean ignoreProxied) {
        String prefix = "";

        if (!ignoreProxied && getProxied()) {
            prefix = packagePath + "/";
        }

        if (ApiClient.getInstance().getContext().getResources().getBoolean(R.bool.is_tablet) && !phoneLayout) {
            return prefix + "tablet-device";
        }

        return prefix + "android-device";
    }

    public Boolean getProxied() {
        return proxied;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    public HashMap<String, Object> getPackages() {
        return packages;
    }


    /**
     * Empty hook run at the end of a successful load; subclasses can override it.
     */
    public void onLoaded() {

    }

    /**
     * Copies one font file from the package to local storage and registers a Typeface built from
     * the copy. Returns false if the source or target cannot be opened or created; otherwise it
     * returns the registry's result.
     */
    public Boolean loadFont(
            String fontName,
            String family,
            String weight,
            String style,
            Uri uri) {
        File fontFile;

        // The target is the URI path under www/fonts in the files dir for bundled apps, or under
        // fonts in ApiClient's external dir otherwise.
        if (ApiClient.getInstance().isBundled()) {
            fontFile = new File(
                    UiKitApplication.getInstance().getFilesDir().getPath() +
                            "/www/fonts" + uri.getPath());
        } else {
            fontFile = new File(
                    ApiClient.getInstance().getExternalDir(), "/fonts" + uri.getPath());
        }

        // The old copy is removed because the output stream below opens in append mode, which
        // would otherwise write the new bytes after the old ones.
        if (fontFile.exists())
            fontFile.delete();

        InputStream stream;

        try {
            stream = this.openStream(uri);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Missing folders are created first, because createNewFile throws when the parent does
            // not exist.
            fontFile.getParentFile().mkdirs();
            fontFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(fontFile, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        HTTPUtils.downloadFile(stream, outputStream);

        // The font name goes in FontInfo's family slot and the family in its name slot: the
        // registry keeps one entry per font name, findByFamily looks up a font name and findByName
        // a family, and device-fonts.css swaps them back.
        FontInfo font = new FontInfo(fontName, family, weight, style,
                Typeface.createFromFile(fontFile));

        return FontRegistry.getInstance().register(font);
    }

    /**
     * Builds all configuration from rollo.json in a fixed order: packages, then fonts, then
     * routes, then tutorials. Any Exception, such as a missing key or a value of the wrong JSON
     * type, makes it return false and leaves loaded false. Routes registered before the failure
     * stay in routes and in RouteTable.
     */
    public Boolean load() {
        // - Load the main rollo configuration
        try {

            if (getProxied()) {
                String rollo = HTTPUtils.readFromURL(getDefaultDevicePath() + "/rollo.json");
                rolloConfig = (HashMap<String, Object>) JSON.parse(rollo);
            } else {
                String rollo = StringIO.readAllStringFromStream(ApiClient.getInstance().openWwwStream(getDefaultDevicePath() + "/rollo.json"));
                rolloConfig = (HashMap<String, Object>) JSON.parse(rollo);
            }

            packages = new HashMap<String, Object>();

            HashMap<String, String> packageList =
                    (HashMap<String, String>) rolloConfig.get("operations");
            for (String packageName : packageList.keySet()) {
                String directory = packageList.get(packageName);

                if (directory.startsWith("/")) {
                    directory = directory.substring(1);
                }

                HashMap<String, Object> manifest = new HashMap<String, Object>();
                String manifestPath = getDefaultDevicePath() + "/" + directory + "/manifest.json";
                HashMap<String, Object> source;
                if (getProxied()) {
                    String jsonString = HTTPUtils.readFromURL(manifestPath);
                    source =
                            (HashMap<String, Object>) JSON.parse(jsonString);
                } else {
                    String jsonString = StringIO.readAllStringFromStream(ApiClient.getInstance().openWwwStream(manifestPath));
                    source =
                            (HashMap<String, Object>) JSON.parse(jsonString);
                }

                for (String var : source.keySet()) {
                    manifest.put(var, source.get(var));
                }

                manifest.put("directory", "mostar://package.fs/" + directory + "/");
                manifest.put("path", "/" + directory);

                packages.put(packageName, manifest);
            }

            // - Add fonts to the Android registry
            HashMap<String, Object> fonts =
                    (HashMap<String, Object>) rolloConfig.get("fonts");

            if (fonts != null) {
                ArrayList<HashMap<String, Object>> fontList =
                        (ArrayList<HashMap<String, Object>>) fonts.get("others");
                if (fontList == null)
                    fontList = new ArrayList<HashMap<String, Object>>();

                // The icons font, if present, is added to the end of the parsed "others" list and
                // so is loaded last.
                if (fonts.containsKey("icons"))
                    fontList.add((HashMap<String, Object>) fonts.get("icons"));

                for (HashMap<String, Object> fontMap : fontList) {
                    // family is required; name falls back to family, and weight and style fall
                    // back to "normal".
                    String family = fontMap.get("family").toString();
                    String name = family;

                    if (fontMap.containsKey("name"))
                        name = fontMap.get("name").toString();

                    // A file "~/icons" becomes "icons.ttf", which loadFont reads through
                    // openStream as "/icons.ttf" under the device path.
                    String file = fontMap.get("file").toString();
                    file = file.replace("~/", "");
                    file += ".ttf";

                    String weight = "normal";
                    String style = "normal";

                    if (fontMap.containsKey("weight"))
                        weight = fontMap.get("weight").toString();

                    if (fontMap.containsKey("style"))
                        style = fontMap.get("style").toString();

                    Uri path = Uri.parse("mostar://package.fs/" + file);
                    // A single font that fails to load aborts the whole load.
                    if (!loadFont(name, family, weight, style, path)) {
                        throw new Exception(String.format("Font %s could not be loaded!", path.toString()));
                    }
                }
            }

            routesConfig = (HashMap<String, Object>) rolloConfig.get("routes");
            for (String routePattern : routesConfig.keySet()) {
                RouteEntry entry = new RouteEntry();

                // A route value is either a url string or a map of fields.
                Object src = routesConfig.get(routePattern);
                if (src instanceof String) {
                    entry.url = routesConfig.get(routePattern).toString();
                } else {
                    Map<String, Object> source =
                            (Map<String, Object>) routesConfig.get(routePattern);
                    entry.operation = (String) source.get("operation");
                    entry.url = (String) source.get("url");
                    entry.route = (String) source.get("route");
                    entry.controller = (String) source.get("controller");
                    entry.tutorial = (String) source.get("tutorial");
                    // shouldShowTutorial is true unless the key is present and not "true" (case is
                    // ignored). shouldForceDeepLink is false unless the key is present and "true".
                    // A viewMode that is not an integer makes load fail.
                    entry.shouldShowTutorial = source.get("shouldShowTutorial") == null || Boolean.parseBoolean(source.get("shouldShowTutorial").toString());
                    entry.shouldForceDeepLink = source.get("shouldForceDeepLink") != null && Boolean.parseBoolean(source.get("shouldForceDeepLink").toString());
                    entry.viewMode = source.get("viewMode") == null ? 0 : Integer.parseInt(String.valueOf(source.get("viewMode")));
                    entry.preconditions = (List<String>) source.get("preconditions");
                    entry.options = (HashMap<String, Object>) source.get("options");
                    if (source.get("context") != null) {
                        entry.context = (HashMap<String, Object>) source.get("context");
                    }
                }

                // The map key always replaces any "route" value read from the map.
                entry.route = routePattern;
                String url = entry.url;
                // A controller-only route has no url to parse
                Uri uri = url != null ? Uri.parse(url) : null;

                // Without an operation, one is derived from the url, and the url is then made
                // relative to it. "/shop/list.html" with a package at "/shop" gives operation
                // "/shop" and url "list.html". With no matching package, "/a/b/c.html" gives
                // "/a/b" and "c.html". A one-segment url such as "/index.html" becomes the
                // operation and the url is left as is.
                if ((entry.operation == null ||
                        entry.operation.equals("")) &&
                        (url != null && url.length() > 0)) {
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    String operation;

                    if (uri.getPathSegments().size() >= 2 &&
                            ext != null &&
                            ext.length() > 0) {
                        String documentName =
                                "/" + uri.getLastPathSegment();
                        HashMap<String, Object> testedPackage =
                                null;

                        // The package test is a plain prefix check; if several packages match, the
                        // last one in HashMap iteration order wins.
                        for (String packageName : packages.keySet()) {
                            HashMap<String, Object> candidate =
                                    (HashMap<String, Object>) packages.get(packageName);
                            if (url.indexOf((String) candidate.get("path")) == 0) {
                                testedPackage = candidate;
                            }
                        }

                        if (testedPackage != null) {
                            operation =
                                    (String) testedPackage.get("path");
                        } else {
                            operation =
                                    uri.getPath().replace(documentName, "");
                        }
                        url =
                                url.replace(operation + "/", "");
                    } else {
                        operation = uri.getPath();
                    }

                    entry.operation = operation;
                } else if ((url == null || url.length() == 0) && entry.controller == null) {
                    // AssertionError is an Error, not an Exception, so this throw and the one
                    // below escape load's catch and reach the caller.
                    throw new AssertionError(
                            "Route entry must have a \\\"url\\\" argument " +
                                    "if it has an operation parameter. Entry: " +
                                    entry.toString());
                }

                // Only entries with an operation or a controller are stored, and each one is
                // registered in RouteTable with the current routeCallback.
                if ((entry.operation != null &&
                        !entry.operation.equals(""))
                        || entry.controller != null) {
                    if (url != null) {
                        entry.url = url;
                    }

                    // Calling load again appends every pattern to RouteTable a second time;
                    // matchRoute still stops at the first match.
                    routes.put(routePattern, entry);
                    RouteTable.getInstance().addRoute(routePattern, routeCallback);
                } else {
                    throw new AssertionError(
                            "Route entry must have a controller at least. Entry: " +
                                    entry.toString());
                }
            }

            this.tutorials = (HashMap<String, Object>) rolloConfig.get("tutorials");
            // Set only after every package, font and route has been processed.
            loaded = true;

            onLoaded();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches the path against every route in the shared RouteTable, then looks up the matched
     * pattern in this object's routes, so a pattern registered by other code gives null. Capture
     * groups fill the url placeholders; e.g. pattern "/item/:id" with url "item.html?id={0}" and
     * path "/item/5" gives "item.html?id=5".
     */
    public ResolvedRoute resolveRoute(String path) {
        RouteTable.RouteMatch match =
                RouteTable.getInstance().matchRoute(path);
        if (match == null) {
            return null;
        }
        RouteEntry entry;
        String urlPattern = match.expression.urlPattern;
        if ((entry = routes.get(urlPattern)) == null) {
            return null;
        }
        String url = entry.url != null ? fillPlaceholders(entry.url, match.params) : null;
        ResolvedRoute result = new ResolvedRoute();
        result.entry = entry;
        result.url = url;
        result.params = match.params;
        result.path = path;
        return result;
    }

    /**
     * Uses the same path and source rules as package.fs: the device folder plus the URI path, read
     * over HTTP when proxied. Returns null when the local open fails.
     */
    public InputStream openStream(Uri uri) throws IOException {
        InputStream stream;
        String path = getDefaultDevicePath() + uri.getPath();

        if (!getProxied()) {
            try {
                stream = ApiClient.getInstance().openWwwStream(path);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            stream = HTTPUtils.streamFromUrl(path);
        }

        return stream;
    }

    public HashMap<String, Object> getTutorials() {
        return tutorials;
    }

    /**
     * Returns the bytes unchanged here. package.fs passes every .htm, .html and .js body through
     * it together with the request URI.
     */
    public byte[] transform(byte[] src, Uri uri) {
        return src;
    }
}
