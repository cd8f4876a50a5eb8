/*
 * Produces the response for a request URI that an MRRequestMatcher has matched.
 */
package com.dratelix.mostar;

import android.net.Uri;

public interface MRProtocolResponseHandler {
    MRProtocolResponse handle(Uri uri);
}
