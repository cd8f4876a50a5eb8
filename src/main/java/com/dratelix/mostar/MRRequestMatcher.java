/*
 * Pairs a handler with a URI authority and an optional path regex. MRURLProtocol asks matches()
 * whether a URI belongs to that handler.
 */
package com.dratelix.mostar;

import android.net.Uri;

import java.util.regex.Pattern;

public class MRRequestMatcher {
    private String domain;
    private String path;
    private Pattern regexPath;
    public MRProtocolResponseHandler handler;

    public MRRequestMatcher(String domain, String path, MRProtocolResponseHandler handler) {
        this.domain = domain;
        this.path = path;
        this.handler = handler;
        init();
    }
    public MRRequestMatcher(String domain, MRProtocolResponseHandler handler) {
        this.domain = domain;
        this.handler = handler;
        init();
    }
    /**
     * A null or empty path leaves regexPath null, so any path on the domain matches.
     */
    private void init() {
        if (path!=null)
            if (path.length()!=0)
                regexPath = Pattern.compile(path);
    }
    public boolean matches(Uri uri) {
        // The authority must equal the domain exactly, with case counted.
        if (!uri.getAuthority().equals(domain)) {
            return false;
        }
        if (regexPath!=null) {
            String _path = uri.getPath();
            // find() succeeds on a match anywhere in the path: the pattern "img" matches
            // "/a/img/x.png". Anchor the pattern with ^ and $ to match the whole path.
            if (this.regexPath.matcher(_path).find()==false)
                return false;
        }
        return true;
    }
}
