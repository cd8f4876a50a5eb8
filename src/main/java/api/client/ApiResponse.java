/*
 * Holds an HTTP response's status code, headers and body, already read as raw text or parsed JSON,
 * so callbacks can check them after the stream is closed.
 */
package api.client;

import com.dratelix.rollo.api.HTTPResponse;

import okhttp3.Headers;
import okhttp3.Response;

public class ApiResponse extends HTTPResponse {
    private int code;
    private Headers headers;
    private Object body;

    public ApiResponse(Response r, Object body) {
        super(r, body);
        this.code = r.code();
        this.headers = r.headers();
        this.body = body;
    }

    public Object getBody(){
        return this.body;
    }

    /**
     * Only 2xx counts as success: 204 passes, 304 does not.
     */
    public Boolean isSuccessful(){
        return code >= 200 && code < 300;
    }

    public int getCode(){
        return code;
    }

    public int code(){
        return code;
    }
}
