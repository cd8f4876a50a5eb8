package api.client;

import qb.b0_2;
import qb.q_2;

public class ApiResponse {
    private int code;
    private q_2 headers;
    private Object body;

    public ApiResponse(b0_2 r, Object body) {
        this.code = r.y();
        this.headers = r.J();
        this.body = body;
    }

    public Object getBody(){
        return this.body;
    }

    public Boolean isSuccessful(){
        return code >= 200 && code < 300;
    }

    public int getCode(){
        return code;
    }
}
