/*
 * Pairs an authority with a handler and decides whether a URI belongs to it. The authority must
 * match exactly. A path pattern, when one is compiled, must also be found somewhere in the path.
 */
package app.datepicker;

import android.net.Uri;

import java.util.regex.Pattern;

public class ResourceRoute {
    private String pathRegex;
    private Pattern pattern;
    private String authority;
    public ResourceHandler handler;

    public ResourceRoute(String authority, ResourceHandler handler) {
        this.authority = authority;
        this.handler = handler;
        compilePattern();
    }

    // pre-compile pattern if needed
    private void compilePattern() {
        if (pathRegex != null && pathRegex.length() != 0) {
            pattern = Pattern.compile(pathRegex);
        }
    }

    public boolean matches(Uri uri) {
        // The URI needs an authority, because equals is called on it directly; the comparison is
        // case-sensitive.
        if (!uri.getAuthority().equals(authority)) {
            return false;
        }

        if (pattern != null) {
            String path = uri.getPath();
            // find succeeds on a match anywhere in the path, so the pattern "b" accepts "/a/b/c".
            return pattern.matcher(path).find();
        }

        return true;
    }
}
