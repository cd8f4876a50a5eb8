/*
 * Serves local HTTP requests on a fixed localhost port: each request URI is normalized, matched to
 * a handler through MRURLProtocol, and answered as a chunked 200 response with the handler's MIME
 * type and data.
 */
package com.dratelix.mostar;

import android.net.Uri;

import fi.iki.elonen.NanoHTTPD;

public class MRHttpD extends NanoHTTPD {

    //region CONSTRUCTOR

    public MRHttpD() {
        super("localhost", 38224);
    }

    //endregion

    //region OVERRIDEN METHODS

    @Override
    public Response serve(IHTTPSession session) {
        Uri uri = MRURLProtocol.normalizeURI(session.getUri());

        MRProtocolResponseHandler handler = MRURLProtocol.findSuitableHandler(uri);

        // URIs that no handler accepts get a 400 plain-text reply and never reach a handler.
        if (handler == null) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "No suitable handler found for this request.");
        }

        MRProtocolResponse protocolResponse = handler.handle(uri);

        return newChunkedResponse(Response.Status.OK, protocolResponse.getMimeType(), protocolResponse.getData());
    }

    //endregion
}
