package host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Native views of a screen, and the page steps that precede them (ready, push). */
public class Views {

    /** The views of the given type under view, in view order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The page reports ready and answers the events queued until then, one after another. */
    public static void ready(Host host, Page page) throws Exception {
        page.exec(host, "mostar.ready", null);
        ValueCallback<String> answered = null;
        while (shadowOf(page.webView).getLastEvaluatedJavascriptCallback() != answered) {
            answered = shadowOf(page.webView).getLastEvaluatedJavascriptCallback();
            answered.onReceiveValue("true");
            host.step();
        }
    }

    /** Pushes a route as a page does: ui.pushPage, then the page answers the sync that precedes the push. */
    public static void push(Host host, Page from, String route) throws Exception {
        from.exec(host, "ui.pushPage", Collections.singletonMap("u", route));
        answerSync(host, from);
    }

    /** The page answers the sync that precedes a push from it (its context), and the push goes on. */
    public static void answerSync(Host host, Page from) throws Exception {
        assertEquals("mostar.sync(true)", from.lastScript());
        shadowOf(from.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        for (int i = 0; i < 10; i++) host.step();
    }
}
