package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a page script's part: a WebView runs no script under Robolectric, so this calls the page's
 * window.__mostar.exec([id, command, data, args]) and reads the scripts native code evaluates in the page.
 */
public class Page {
    private static int nextId = 1;
    public final WebView webView;

    public Page(WebView webView) {
        this.webView = webView;
    }

    /** The shown web views of the activity, in view order (the last one is usually the top page). */
    public static List<WebView> webViews(Activity activity) {
        List<WebView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    /** The shown web view whose URL contains the given text. */
    public static Page find(Activity activity, String urlPart) {
        for (WebView webView : webViews(activity)) {
            if (webView.getUrl() != null && webView.getUrl().contains(urlPart)) return new Page(webView);
        }
        throw new AssertionError("no page " + urlPart + " among " + urls(activity));
    }

    /** Runs the host until a page whose URL contains the given text is shown (at most maxMillis), and returns it. */
    public static Page await(Host host, String urlPart, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            for (WebView webView : webViews(host.activity)) {
                if (webView.getUrl() != null && webView.getUrl().contains(urlPart)) return new Page(webView);
            }
            host.step();
        }
        return find(host.activity, urlPart);
    }

    public static List<String> urls(Activity activity) {
        List<String> urls = new ArrayList<>();
        for (WebView webView : webViews(activity)) urls.add(webView.getUrl());
        return urls;
    }

    private static void collect(View view, List<WebView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Calls a bridge command as the page's script would, lets the host run, and returns the last evaluated script. */
    public String exec(Host host, String command, Object data, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("__mostar");
        Method exec = bridge.getClass().getMethod("exec", String.class);
        String call = new Gson().toJson(Arrays.asList(nextId++, command, data, Arrays.asList(args)));
        exec.invoke(bridge, call);
        for (int i = 0; i < 5; i++) host.step();
        return lastScript();
    }

    /**
     * Calls a command as exec does, then runs the main looper task by task until the page gets this call's answer
     * (a background answer may take up to 15 s); returns its type and data, unescaped, as "type:data" (e.g. "1:[...]").
     * The scripts evaluated on the way (events triggered before the answer) are left in seen.
     */
    public String request(String command, Object data, Object... args) throws Exception {
        int id = nextId++;
        seen.clear();
        Object bridge = shadowOf(webView).getJavascriptInterface("__mostar");
        bridge.getClass().getMethod("exec", String.class)
                .invoke(bridge, new Gson().toJson(Arrays.asList(id, command, data, Arrays.asList(args))));
        String prefix = "mostar.respond(" + id + ", ";
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            else Thread.sleep(10);
            String script = lastScript();
            if (script != null && (seen.isEmpty() || !script.equals(seen.get(seen.size() - 1)))) seen.add(script);
            if (script != null && script.startsWith(prefix)) {
                String rest = script.substring(prefix.length());
                return rest.charAt(0) + ":" + org.apache.commons.lang3.StringEscapeUtils.unescapeEcmaScript(
                        rest.substring(rest.indexOf('"') + 1, rest.lastIndexOf('"')));
            }
        }
        throw new AssertionError("no answer to " + command + "; last script: " + lastScript());
    }

    public final List<String> seen = new ArrayList<>();

    /** Plays the page's load (mostar.ready), answering the events native code queued for it as unhandled. */
    public void ready(Host host) throws Exception {
        exec(host, "mostar.ready", null);
        Object answered = null;
        for (int i = 0; i < 50; i++) {
            android.webkit.ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback == null || callback == answered) break;
            answered = callback;
            callback.onReceiveValue("false");
            host.step();
        }
    }

    /** Runs the host until this page is asked for mostar.sync(true) (before a push or pop; at most maxMillis), then answers it as sync does. */
    public void syncWhenAsked(Host host, long maxMillis) throws Exception {
        for (long end = System.currentTimeMillis() + maxMillis; !"mostar.sync(true)".equals(lastScript()) && System.currentTimeMillis() < end; ) host.step();
        sync(host);
    }

    /** Answers a pending mostar.sync(true) (sent before a push or pop) as the page script would, with an empty context. */
    public void sync(Host host) throws Exception {
        if (!"mostar.sync(true)".equals(lastScript())) throw new AssertionError("no sync pending: " + lastScript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        for (int i = 0; i < 5; i++) host.step();
    }

    public String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
