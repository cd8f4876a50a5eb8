/*
 * A static registry that routes URIs with the "mostar" scheme to handlers by authority. Routes are
 * tried in the order they were registered, and the first match wins. The static block registers an
 * "fs" handler that serves files from the app's assets. MIME lookup and ".." collapsing for the
 * intercepting client are also here.
 */
package app.datepicker;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

public class ResourceRouter {
    private static final ArrayList<ResourceRoute> routes = new ArrayList<>();

    public static ResourceHandler findHandler(Uri uri) {
        // The URI needs a scheme, because equals is called on it directly; the comparison is
        // case-sensitive.
        if (!uri.getScheme().equals("mostar")) {
            return null;
        }

        int count = routes.size();
        for (int i = 0; i < count; i++) {
            ResourceRoute route = routes.get(i);
            if (route.matches(uri)) {
                return route.handler;
            }
        }

        return null;
    }

    public static void register(String authority, ResourceHandler handler) {
        // Duplicate authorities are allowed, but findHandler returns the earliest one, so later
        // ones are never reached.
        synchronized (routes) {
            ResourceRoute route = new ResourceRoute(authority, handler);
            routes.add(route);
        }
    }

    public static String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        // woff and js get fixed types first. Other extensions go to MimeTypeMap, and an unknown or
        // empty extension gives "application/octet-stream".
        if(extension.equals("woff")){
            return "application/font-woff";
        }else if(extension.equals("js")){
            return "text/javascript";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime != null && mime.length() != 0)
            return mime;
        return "application/octet-stream";
    }

    public static String identity (String in){
        return in;
    }

    public static Uri resolveUri(String path) {
        String[] parts = path.split("/");
        Stack<String> plist = new Stack();
        for (String part : parts) {
            if (part.equals("..") && plist.size() > 0) {
                plist.remove(plist.size() - 1);
            } else {
                plist.add(part);
            }
        }

        String url = "";
        for (String part : plist) {
            // No separator is added while url is still empty, so "/a" becomes "a"; split also
            // drops trailing empty parts, so a trailing "/" is lost.
            if (url.length() != 0) {
                url += "/";
            }

            url += part;
        }

        return Uri.parse(url);
    }

    static {
        register("fs" , new ResourceHandler(){

            @Override
            public ResourceResponse handle(Uri resolved) {
                String path = resolved.getPath();
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }

                AssetManager am = AppContext.getContext().getAssets();
                InputStream data = null;
                try {
                    data = am.open(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return new ResourceResponse(data);
            }
        });
    }
}
