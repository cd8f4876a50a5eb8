package network;

import java.io.IOException;

import api.client.ApiResponse;
import okhttp3.Call;

/**
 * Answer of a request sent by either API client: a response of any status, or the IOException
 * when none came.
 */
public interface ResponseCallback {

    void onResponse(Call call, ApiResponse response);

    void onFailure(Call call, IOException e);
}
