/*
 * Builds the response for one routed URI; a null return gives the page an empty text/plain
 * response.
 */
package app.datepicker;

import android.net.Uri;

public interface ResourceHandler {
    ResourceResponse handle(Uri uri);
}
