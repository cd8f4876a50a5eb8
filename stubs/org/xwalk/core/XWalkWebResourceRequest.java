// Stand-in for Crosswalk's resource request, which no registry here serves: the URL a page asks
// for.
package org.xwalk.core;

import android.net.Uri;

public class XWalkWebResourceRequest {

    private final Uri url;

    XWalkWebResourceRequest(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
