/*
 * Routes "mostar" scheme URIs to response handlers. mapDomain appends matchers to a static list,
 * and findSuitableHandler returns the handler of the first matcher that accepts the URI. The
 * static block registers the "fs" domain, which serves app assets, and on SDK levels up to
 * HONEYCOMB starts a local MRHttpD. preprocessForScheme and normalizeURI then rewrite URLs between
 * the scheme and localhost port 38224.
 */
package com.dratelix.mostar;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class MRURLProtocol {
    private static final String TAG = "MRURLProtocol";

    public static final String SCHEME = "mostar";

    private static MRHttpD _httpd;

    public static void mapDomain(String domain, MRProtocolResponseHandler responseHandler) {
        synchronized(requestMatchers) {
            requestMatchers.add(new MRRequestMatcher(domain,responseHandler));
        }
    }
    public static void mapDomain(String domain, String path, MRProtocolResponseHandler responseHandler) {
        synchronized(requestMatchers) {
            requestMatchers.add(new MRRequestMatcher(domain,path,responseHandler));
        }
    }


    /**
     * Must stay above the static block: static initializers run in textual order, and the block's
     * mapDomain call needs this list to exist.
     */
    private static final ArrayList<MRRequestMatcher> requestMatchers = new ArrayList<MRRequestMatcher>();

    /**
     * Returns null for another scheme or when no matcher accepts the URI.
     */
    public static MRProtocolResponseHandler findSuitableHandler(Uri u ) {

        String scheme = u.getScheme();
        if (!scheme.equals(SCHEME)) {
            return null;
        }
        // The first match wins in registration order, so an earlier "fs" matcher with no path
        // shadows any later "fs" matcher that has a path.
        for (int i = 0, size = requestMatchers.size(); i < size; i++) {
            MRRequestMatcher rm = requestMatchers.get(i);
            if (rm.matches(u)) {
                return rm.handler;
            }
        }
        return null;
    }

    static {

        // "fs" domain serves files from the app's assets
        MRURLProtocol.mapDomain("fs",new MRProtocolResponseHandler() {
            @Override
            public MRProtocolResponse handle(Uri uri) {
                String filePath = uri.getPath();
                if (filePath.startsWith("/"))
                    filePath = filePath.substring(1);

                InputStream is = null;
                try {
                    AssetManager mngr =  MRCore.getContext().getAssets();
                    is = mngr.open(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the asset cannot be opened, is stays null and the response has a null body
                // with status 200.
                return new MRProtocolResponse(is);
            }
        });

        // on old SDK levels the scheme is served through a local HTTP server
        if (android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB)
        {
            _httpd = new MRHttpD();
            try {
                _httpd.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String mimeTypeForFileAtPath(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // woff and js are set here before the platform lookup; an extension the lookup doesn't
        // know gives "application/octet-stream". For example, "a/b.woff" returns
        // "application/font-woff".
        if (ext.equals("woff"))
            return  "application/font-woff";
        if (ext.equals("js"))
            return  "text/javascript";


        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType!=null)
            if (mimeType.length()!=0)
                return mimeType;
        return  "application/octet-stream";
    }

    public static String preprocessForScheme(String url)
    {
        if (android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB)
        {
            String[] parts = url.split("mostar://");
            return StringUtils.join(parts,"http://localhost:38224/");
        }
        else
            return url;
    }
    public static Uri normalizeURI(String url)
    {
        Stack<String> result = new Stack<String>();
        String[] parts = url.split("/");
        // ".." drops the previous segment; with nothing to drop it is kept
        for (String s : parts) {
            if (s.equals("..") && result.size()>0) {
                result.remove(result.size()-1);
            } else {
                result.add(s);
            }
        }
        String percentEncodedPath = "";
        for (String s: result) {
            if (percentEncodedPath.length()!=0)
                percentEncodedPath+="/";
            percentEncodedPath += s;
        }
        // On old devices the scheme prefix is added when the joined result lacks it.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && !percentEncodedPath.startsWith("mostar://")){
            percentEncodedPath = "mostar://" + percentEncodedPath;
        }
        Log.d(TAG, "url: " + percentEncodedPath);
        return Uri.parse(percentEncodedPath);
    }
}
