/*
 * Wraps an OkHttp response's status code and headers together with a body the caller has already
 * read or converted, so the body's type is whatever the caller passes in.
 */
package com.dratelix.rollo.api;

import okhttp3.Headers;
import okhttp3.Response;

public class HTTPResponse {
    private int _statusCode;
    private Headers _headers;
    private Object _body;

    /**
     * True for any 2xx code: 204 gives true, 304 gives false.
     */
    public Boolean isSuccessful(){
        return  _statusCode>=200 && _statusCode<300;
    }

    public int statusCode() {
        return _statusCode;
    }

    public Object body() {
        return _body;
    }

    public Headers headers() {
        return _headers;
    }

    public HTTPResponse(Response httpResponse, Object body){
        _statusCode = httpResponse.code();
        _headers = httpResponse.headers();
        _body = body;
    }


}
