/*
 * Holds an OkHttp Response's status code and headers together with a body object the caller has
 * already produced. The fields are set only in the constructor and have no setters.
 */
package com.dratelix.ikea.data.service;

import okhttp3.Headers;
import okhttp3.Response;

public class HTTPResponse {

    private int _statusCode;
    private Headers _headers;
    private Object _body;

    /**
     * Success means a 2xx status; for example 204 gives true, while 304 and 404 give false.
     */
    public Boolean isSuccessful() {
        return _statusCode >= 200 && _statusCode < 300;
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

    public HTTPResponse(Response response, Object body) {
        _statusCode = response.code();
        _headers = response.headers();
        _body = body;
    }
}
