/*
 * Loads a content package described by rollo.json, either from local storage or from a remote
 * host, and serves its files through the mostar URL protocol under the package.fs domain. The
 * constructor registers that domain handler, so the instance must exist before any package.fs URL
 * is requested. reloadData then parses the operations, registers the fonts and turns each route
 * into a RouteEntry. Each entry is both stored in classRouteMap and mapped in RolloRouteManager
 * with operationRouteMapBlock. getPath and isExternal steer every read, and setExternal switches
 * them all to HTTP reads prefixed by the external address.
 */
package com.dratelix.rollo;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import com.dratelix.mostar.MRInputStream;
import com.dratelix.mostar.MRProtocolResponse;
import com.dratelix.mostar.MRProtocolResponseHandler;
import com.dratelix.mostar.MRURLProtocol;
import com.dratelix.rollo.api.RolloApi;
import com.dratelix.rollo.utils.DeviceHardware;
import com.dratelix.rollo.utils.HTTPUtils;
import com.dratelix.rollo.utils.StringIO;
import com.dratelix.serialization.json.JSON;
import com.dratelix.uikit.Font;
import com.dratelix.uikit.FontManager;
import com.dratelix.uikit.UiKitApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RolloManager {

    /**
     * Protected, so subclass code can assign it; getInstance only builds a plain RolloManager
     * while it is still null.
     */
    protected static RolloManager INSTANCE;

    private static final String TAG = "RolloManager";


    /**
     * Creating the instance runs the constructor, which maps the package.fs domain, so the first
     * call here is what makes package URLs resolvable.
     */
    public static RolloManager getInstance() {
        if(INSTANCE == null)
            INSTANCE = new RolloManager();
        return INSTANCE;
    }

    /**
     * _loaded becomes true only at the end of a reloadData that threw nothing; the maps hold the
     * parsed rollo.json, the operations built from manifests, the raw routes section and the
     * tutorials section.
     */
    private Boolean _loaded = false;
    private HashMap<String, Object> _package, _operations, _routes, _tutorials;
    /**
     * Route key to parsed entry, filled by reloadData and read by resolveRouteMatching and
     * routeDefinitionWithURLString; entries are only put, never removed, so keys from an earlier
     * load remain.
     */
    private HashMap<String, RouteEntry> classRouteMap = new HashMap<>();

    public boolean useOnlyAndroidDevicePath; //overrides tablet/devices settings to only use android-device
    public Boolean loaded() { return _loaded; }
    public HashMap<String, Object> rolloPackage() { return _package; }
    public HashMap<String, Object> routes() { return _routes; }
    public HashMap<String, Object> operations() { return _operations; }
    public HashMap<String, Object> tutorials() { return _tutorials; }
    private String _externalIP;
    private Boolean _isExternal = false;


    public RolloManager() {
        //
        // package.fs
        final String packageRoot = "package.fs";
        // Every package.fs request comes here: one virtual stylesheet is generated, and every
        // other path is resolved against getPath and read either locally or over HTTP.
        MRURLProtocol.mapDomain(packageRoot, new MRProtocolResponseHandler() {
            @Override
            public MRProtocolResponse handle(final Uri url) {
                Log.d(TAG, "package.fs >> " + url.toString());
                MRProtocolResponse responsePackage = null;

                // Builds one @font-face rule per font already registered in FontManager, so the
                // stylesheet only lists fonts that reloadData registered before it was requested.
                if (url.getPath().equalsIgnoreCase("/device-fonts.css")) {
                    StringBuilder sb = new StringBuilder();
                    for (Font font : FontManager.getInstance().allFonts()) {
                        sb.append(String.format("@font-face { font-family: '%s'; src:url('assets/font/%s.woff') format('woff'); font-weight: %s; font-style: %s; }",
                                font.getFamily(), font.getName(), font.getWeight(), font.getStyle()));
                    }

                    final MRProtocolResponse rspDevice = MRProtocolResponse.responseWithString(sb.toString(), 200);
                    rspDevice.addHeader("Cache-Control", "private");
                    // The MIME type is chosen from the URL text, which ends in .css here.
                    rspDevice.setMimeType(MRURLProtocol.mimeTypeForFileAtPath(url.toString()));

                    return rspDevice;
                }
                else {

                    // Paths with a ".." segment get an empty 404 before any file is opened.
                    if (!isPackageRelativePath(url.getPath())) {
                        return MRProtocolResponse.responseWithString("", 404);
                    }

                    // For example, locally "android-device" plus "/index.html" gives
                    // "android-device/index.html"; when external the same path is prefixed with
                    // the external address and fetched over HTTP.
                    final String mostarPath = getPath() + url.getPath();
                    final MRInputStream mrInputStream;

                    if (mostarPath.endsWith(".htm") || mostarPath.endsWith(".html") || mostarPath.endsWith(".js")) {
                        // text resources are read fully so they can be validated
                        mrInputStream = new MRInputStream(new MRInputStream.OnReadByteCallback() {
                            @Override
                            public byte[] readAllBytes() {
                                // Stays empty when the local read throws, so
                                // validatePackageDataForUrl then receives zero bytes instead of an
                                // error.
                                String data = "";
                                if (isExternal()) {
                                    Log.d(TAG, "proxied-package.fs >> " + url.getPath() + " " + mostarPath);
                                    data = HTTPUtils.readFromURL(mostarPath, true);
                                } else {
                                    try {
                                        data = StringIO.readAllStringFromStream(RolloApi.getInstance().activeRolloPath(mostarPath));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                return validatePackageDataForUrl(data.getBytes(), url);
                            }
                        });

                    } else {
                        // Other files are streamed without buffering; obtainStream gives null when
                        // the local open throws.
                        mrInputStream = new MRInputStream(new MRInputStream.StreamCallback() {
                            @Override
                            public InputStream obtainStream() {
                                if (isExternal()) {
                                    return HTTPUtils.streamFromUrl(mostarPath);
                                } else {
                                    try {
                                        return RolloApi.getInstance().activeRolloPath(mostarPath);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return null;
                            }
                        });
                    }

                    responsePackage = new MRProtocolResponse(mrInputStream);
                    responsePackage.addHeader("Cache-Control", "private");

                    return responsePackage;
                }
            }
        });
    }

    // hook for subclasses to validate or replace package data; returns the data unchanged by default
    public byte[] validatePackageDataForUrl(byte[] data, Uri url) {
        return data;
    }

    /**
     * Splits on both slash and backslash and rejects only segments that are exactly "..":
     * "/a/../b" is rejected, "/a/..b/c" passes. A null path counts as acceptable.
     */
    private static boolean isPackageRelativePath(String path) {
        if (path == null)
            return true;
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals(".."))
                return false;
        }
        return true;
    }

    public class RouteEntry {
        public String route = null;
        public String url = null;
        public String operation = null;
        public String controller = null;
        public String tutorial = null;
        public Boolean shouldShowTutorial = true;
        public Integer viewMode = 0;
        public String precondition = null;
    }

    public class RouteInfo {
        public String page;
        public String url;
        public RouteEntry route;
        public ArrayList<String> arguments;
    }

    /**
     * Resolves paths the same way as the package.fs handler's stream branch, but throws
     * IOException for ".." paths and returns null when the local open throws.
     */
    public InputStream streamForUrl(Uri url) throws IOException {
        if (!isPackageRelativePath(url.getPath()))
            throw new IOException("Invalid package path: " + url.getPath());
        String mostarPath = getPath() + url.getPath();
        InputStream inStream = null;
        if (!isExternal()) {
            try {
                inStream = RolloApi.getInstance().activeRolloPath(mostarPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            inStream = HTTPUtils.streamFromUrl(mostarPath);
        }
        return inStream;
    }

    /**
     * Reuses a font file already on disk. Otherwise it copies the file out of the package first,
     * then creates the Typeface from it. Returns false when the stream or file cannot be opened,
     * or the copy fails.
     */
    public Boolean registerFontAtUrl(String name, String family, String weight, String style, Uri url) {
        InputStream inputStream;
        final File fontFile;

        // Fonts of a bundled package are cached under the app's files directory at www/fonts,
        // others under the library directory's fonts folder, each keeping the URL path beneath.
        if(RolloApi.getInstance().isActiveRolloPathBundle()) {
            fontFile = new File(UiKitApplication.getInstance().getFilesDir().getPath()  + "/www/fonts" + url.getPath());
        }
        else {
            fontFile = new File(RolloApi.getInstance().rolloLibraryPathFile(), "/fonts" + url.getPath());
        }

        // An existing file is used as it is, without opening the package stream at all.
        if(fontFile.exists())
        {
            Font font = new Font(name, family, weight, style, Typeface.createFromFile(fontFile));
            return FontManager.getInstance().registerFont(font);
        }

        try {
            inputStream = streamForUrl(url);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            fontFile.getParentFile().mkdirs();
            fontFile.createNewFile();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fontFile, true);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }


        // A copy that fails leaves no partial file behind, so the next load copies it again.
        if(!HTTPUtils.downloadFile(inputStream, fos)) {
            fontFile.delete();
            return false;
        }
        Font nFont =  new Font(name, family, weight, style, Typeface.createFromFile(fontFile));
        return FontManager.getInstance().registerFont(nFont);
    }

    /**
     * Returns false on any Exception, such as an unreadable or unparsable rollo.json or manifest
     * or a font that fails to register; fields assigned before the failure keep their new values.
     */
    public Boolean reloadData() {
        try {

            if (isExternal()) {
                String packageData = HTTPUtils.readFromURL(getPath() + "/rollo.json");
                _package = (HashMap<String, Object>) JSON.parse(packageData);
            }
            else {
                String packageData = StringIO.readFromFile(getPath() + "/rollo.json");
                _package = (HashMap<String, Object>) JSON.parse(packageData);
            }

            // operations
            _operations = new HashMap<String, Object>();
            HashMap<String, String> operationsRaw = (HashMap<String, String>) _package.get("operations");
            for (final String k : operationsRaw.keySet()) {
                String manifestPath = operationsRaw.get(k);

                if (manifestPath.startsWith("/"))
                    manifestPath = manifestPath.substring(1);

                HashMap<String, Object> entry = new HashMap<String, Object>();

                String basePath = getPath() + "/" + manifestPath + "/";
                String manifestFile = basePath + "manifest.json";

                String manifestString;
                if (isExternal()) {
                    manifestString = HTTPUtils.readFromURL(manifestFile);
                } else {
                    manifestString = StringIO.readFromFile(manifestFile);
                }

                HashMap<String, Object> manifest = (HashMap<String, Object>) JSON.parse(manifestString);
                for (final String kk : manifest.keySet()) {
                    entry.put(kk, manifest.get(kk));
                }

                entry.put("directory", "mostar://package.fs/" + manifestPath + "/");
                entry.put("path", "/" + manifestPath);

                _operations.put(k, entry);
            }

            // fonts
            HashMap<String, Object> partialFonts = (HashMap<String, Object>) _package.get("fonts");

            // Fonts are the "others" list plus, when present, the "icons" description appended at
            // its end, so icons are registered last.
            if (partialFonts != null) {
                ArrayList<HashMap<String, Object>> fonts = (ArrayList<HashMap<String, Object>>) partialFonts.get("others");
                if (fonts == null) {
                    fonts = new ArrayList<>();
                }
                if (partialFonts.containsKey("icons")) {
                    HashMap<String, Object> iconsDesc = (HashMap<String, Object>) partialFonts.get("icons");
                    fonts.add(iconsDesc);
                }


                for (HashMap<String, Object> dFont : fonts) {
                    String fontFamily = dFont.get("family").toString();
                    String fontName = dFont.containsKey("name") ? dFont.get("name").toString() : fontFamily;
                    String fontFile = dFont.get("file").toString().replace("~/", "") + ".ttf";
                    String fontWeight = dFont.containsKey("weight") ? dFont.get("weight").toString() : "normal";
                    String fontStyle = dFont.containsKey("style") ? dFont.get("style").toString() : "normal";

                    Uri fontURL = Uri.parse("mostar://package.fs/" + fontFile);
                    // One failed font throws, which skips every later font and all of the route
                    // mapping below.
                    if (!registerFontAtUrl(fontName, fontFamily, fontWeight, fontStyle, fontURL)) {
                        throw new Exception(String.format("Font %s could not be loaded!", fontURL.toString()));
                    }
                }

            }

            // routes
            _routes = (HashMap<String, Object>) _package.get("routes");
            // The raw routes map is kept as parsed; the derived data goes into RouteEntry objects.
            for (final String k : _routes.keySet()) {
                RouteEntry routeEntry = new RouteEntry();

                // a route is either a plain url string or a definition map
                if (_routes.get(k) instanceof String) {
                    routeEntry.url = _routes.get(k).toString();
                }
                else {
                    Map<String, Object> routeDefinition = (Map<String, Object>) _routes.get(k);
                    routeEntry.operation = (String) routeDefinition.get("operation");
                    routeEntry.url = (String) routeDefinition.get("url");
                    routeEntry.route = (String) routeDefinition.get("route");
                    routeEntry.controller = (String) routeDefinition.get("controller");
                    routeEntry.tutorial = (String) routeDefinition.get("tutorial");
                    // A boolean or its text. An absent value means true; a value other than
                    // "true" (case ignored) means false.
                    routeEntry.shouldShowTutorial = (routeDefinition.get("shouldShowTutorial") == null || Boolean.parseBoolean(routeDefinition.get("shouldShowTutorial").toString()));
                    // Accepts a number or its text, so 2 and "2" both give 2; text that is not an
                    // integer throws and fails the whole reload.
                    routeEntry.viewMode = (routeDefinition.get("viewMode") == null ? 0 : Integer.parseInt(String.valueOf(routeDefinition.get("viewMode"))));
                    routeEntry.precondition = (String) routeDefinition.get("precondition");
                }

                // The map key replaces any "route" value read from the definition.
                routeEntry.route = k;

                // derive the operation from the url and strip it from the url
                String fixedUrl = routeEntry.url;
                Uri url = Uri.parse(fixedUrl);

                // Example: url "/checkout/index.html" with operation path "/checkout" has two
                // segments and extension "html", so the operation becomes "/checkout" and the url
                // is cut to "index.html".
                if ((routeEntry.operation == null || routeEntry.operation.equals("")) && fixedUrl != null && fixedUrl.length() != 0) {
                    String extension = fixedUrl.substring(fixedUrl.lastIndexOf(".") + 1);
                    String _operation;
                    if (url.getPathSegments().size() >= 2 && extension != null && extension.length() > 0) {
                        String comp = "/" + url.getLastPathSegment();
                        HashMap<String, Object> operation = null;
                        for (final String opName : _operations.keySet()) {
                            HashMap<String, Object> opEntry = (HashMap<String, Object>) _operations.get(opName);
                            String opPath = (String) opEntry.get("path");
                            // An operation whose path starts the url matches; when several match,
                            // the last one iterated wins.
                            if (fixedUrl.indexOf(opPath) == 0) {
                                operation = opEntry;
                            }
                        }

                        // With no matching operation, the url path minus its last segment is used,
                        // for example "/shop/page.html" gives "/shop".
                        _operation = operation != null ? (String) operation.get("path") : url.getPath().replace(comp, "");

                        //clean url
                        fixedUrl = fixedUrl.replace(_operation + "/", "");
                    } else {
                        _operation = url.getPath();
                    }

                    routeEntry.operation = _operation;
                }
                else if ((fixedUrl == null || fixedUrl.length() == 0) && routeEntry.controller == null) {
                    // This is reached when the url is empty and there is no controller.
                    // AssertionError is not an Exception, so it passes the catch below and leaves
                    // reloadData instead of making it return false.
                    throw new AssertionError("Route entry must have a \\\"url\\\" argument if it has an operation parameter. Entry: " + routeEntry.toString());
                }

                // Still no operation after derivation, and no controller either.
                if ((routeEntry.operation == null || routeEntry.operation.equals("")) && routeEntry.controller == null) {
                    throw new AssertionError("Route entry must have a controller at least. Entry: " + routeEntry.toString());
                }

                if (fixedUrl != null)
                    routeEntry.url = fixedUrl;

                //add route entry
                classRouteMap.put(k, routeEntry);

                // The callback field is read now, so it must be set before reloadData; routes
                // mapped while it is null get no callback, yet triggering them still reports true.
                RolloRouteManager.getInstance().mapRoute(k, operationRouteMapBlock);

            }

            // tutorials
            _tutorials = (HashMap<String, Object>) _package.get("tutorials");

            _loaded = true;
            // Runs only after a load where nothing threw.
            packageReloaded();
        }
        catch (Exception ex) {
            return false;
        }

        return true;
    }

    // hook called after the package data has been reloaded
    public void packageReloaded() {

    }

    /***
     * Mappers
     ***/

    public RolloRouteManager.RouteCallback operationRouteMapBlock;

    /**
     * Matches the URL against RolloRouteManager's patterns, then finds the entry whose route key
     * equals the matched expression's urlPattern; null when either step finds nothing.
     */
    public RouteInfo resolveRouteMatching(String url) {
        RolloRouteManager.RouteMatching matching = RolloRouteManager.getInstance().tryMatchFragment(url);
        if (matching==null)
            return null;

        RouteEntry routeDef = classRouteMap.get(matching.regex.urlPattern);
        if (routeDef==null)
            return null;

        // Placeholders in the stored url are filled with the captured groups, for example
        // "item.html?id={0}" with ["42"] gives "item.html?id=42".
        String page = formatStringWithArguments(routeDef.url, matching.arguments);

        RouteInfo rinfo = new RouteInfo();
        rinfo.route = routeDef;
        rinfo.page = page;
        rinfo.arguments = matching.arguments;
        rinfo.url = url;
        return rinfo;
    }

    public RouteEntry routeDefinitionWithURLString(String url) {
        RolloRouteManager.RouteMatching matching = RolloRouteManager.getInstance().tryMatchFragment(url);
        if (matching==null)
            return null;

        return classRouteMap.get(matching.regex.urlPattern);
    }

    /**
     * Replaces "{0}", "{1}" and so on in argument order; a null argument, from an optional group
     * that did not match, becomes an empty string.
     */
    private String formatStringWithArguments(String format, ArrayList<String> args) {
        int index = 0;
        for (String arg : args) {
            format = format.replace("{" + (index++) + "}", arg==null ? "" : arg);
        }
        return format;
    }


    // getters & setters

    public String getPath() {
        return getPath(false);
    }

    /**
     * Gives "android-device" or, on a tablet without useOnlyAndroidDevicePath, "tablet-device";
     * when external and not forced, "host" becomes "host/android-device".
     */
    public String getPath(boolean forceIgnoreExternal) {
        String prefix = "";
        if (!forceIgnoreExternal) {
            prefix = isExternal() ? _externalIP + "/" : "";
        }
        if(DeviceHardware.isTablet() && !useOnlyAndroidDevicePath)
        {
            return prefix + "tablet-device";
        }
        return prefix + "android-device";
    }


    public Boolean isExternal() {
        return _isExternal;
    }


    /**
     * Stores both values without checking them; later reads use the new prefix, but data already
     * loaded is not reloaded.
     */
    public Boolean setExternal(Boolean external, String externalIP) {
        _externalIP = externalIP;
        _isExternal = external;
        return _isExternal;
    }
}
