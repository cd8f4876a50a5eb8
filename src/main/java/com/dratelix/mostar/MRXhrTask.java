package com.dratelix.mostar;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MRXhrTask extends AsyncTask<HashMap<String, Object>, String, List<Object>> {

    // -----------------------------------------------------------------------------------------------
    //
    //  INIT
    //
    // -----------------------------------------------------------------------------------------------
    public interface TaskCallback {
        //Result: [ responseStatus, responseText, responseHeaders ]
        void OnTaskCompleted(List<Object> response);
    }
    private TaskCallback _callback;

    public MRXhrTask(TaskCallback callback) {
        this._callback = callback;
    }



    // -----------------------------------------------------------------------------------------------
    //
    //  Override Events
    //
    // -----------------------------------------------------------------------------------------------
    @Override
    protected List<Object> doInBackground(HashMap<String, Object>... params) {

        final HashMap<String, Object> xpts = params[0];

        //Response : status, text, headers
        List<Object> response = new ArrayList<Object>();

        String url = xpts.get("u").toString();
        String method = xpts.get("m").toString();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));
        if (xpts.containsKey("t")) {
            int timeout = 0;
            try {
                timeout = Integer.parseInt(xpts.get("t").toString());
            } catch (NumberFormatException ex) {
            }
            if (timeout > 0) {
                builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            }
        }
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (xpts.containsKey("h"))
        {
            try {
                HashMap<String, String> headers = (HashMap<String, String>)xpts.get("h");
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        requestBuilder.addHeader(key, headers.get(key));
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if(method != null && method.equalsIgnoreCase("GET")) {
            requestBuilder.method("GET", null);
        } else {
            if (xpts.get("d") != null) {
                String data = (String)xpts.get("d");
                requestBuilder.method("POST", RequestBody.create(MediaType.parse("text/plain"), data));
            }
            else {
                requestBuilder.method("POST", RequestBody.create(null, new byte[0]));
            }
        }
        okhttp3.Response okResponse = null;
        try{
            okResponse = client.newCall(requestBuilder.build()).execute();
            final int status = okResponse.code();
            response.add(status);
            if (status == 200){
                String resultString = okResponse.body().string();
                response.add(resultString);
                HashMap<String,String> result = new HashMap<>();
                Headers rHeaders = okResponse.headers() ;
                for (String key : okResponse.headers().names()){
                    result.put(key, rHeaders.get(key));
                }
                response.add(result);
            } else {
                String error = okResponse.message();
                throw new IOException(error);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.safeClose(okResponse);
        }

        return response;
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        // Bubble the result to the callback, if there is one
        super.onPostExecute(result);
        if (_callback != null) {
            _callback.OnTaskCompleted(result);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
