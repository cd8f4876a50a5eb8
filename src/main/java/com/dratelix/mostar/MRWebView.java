/*
 * Common interface for the web view implementations, bound to an MRGlue by setup. It covers
 * loading a URL against a base URL, evaluating JavaScript with a result callback, cache mode,
 * timer pause and resume, show and hide notices, a scroll callback, intent forwarding and
 * disposal.
 */
package com.dratelix.mostar;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

public interface MRWebView {
    public enum CacheMode {
        LOAD_CACHE_ELSE_NETWORK,
        LOAD_CACHE_ONLY,
        LOAD_DEFAULT
    }

    public int getId();

    public void setup(final MRGlue glue);

    public void setVisibility(int opt);

    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams);

    public boolean post(Runnable myRunnable);

    public void load(String url, String baseUrl);

    public void setCacheMode(CacheMode option);

    public void pauseTimers();

    public void resumeTimers();

    public void dispose();

    public void evaluateJavascript(String js, ValueCallback<String> callback);

    public Context getContext();

    public void setId(int id);

    public void onShow();

    public void onHide();

    public void setOnScrollChangedCallback(MRGlue.OnScrollChangedCallback onScrollChangedCallback);
    public MRGlue.OnScrollChangedCallback getOnScrollChangedCallback();

    public boolean onNewIntent(Intent intent);
}
