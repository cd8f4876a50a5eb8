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

    public String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
