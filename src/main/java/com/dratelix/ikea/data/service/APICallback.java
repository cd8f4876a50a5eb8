/*
 * Callback pair for an HTTP call: a transport failure with its IOException, or a completed call
 * wrapped as an HTTPResponse.
 */
package com.dratelix.ikea.data.service;

import java.io.IOException;

import okhttp3.Call;

public interface APICallback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, HTTPResponse response);
}
