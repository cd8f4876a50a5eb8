package app.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of a store-side request. onFail gets the response when the server answered with an
 * error status, or the IOException when no answer came.
 */
public interface ApiCallback {
    void onFail(Call call, Response response, IOException e);

    void onSuccess(Call call, Response response);
}
