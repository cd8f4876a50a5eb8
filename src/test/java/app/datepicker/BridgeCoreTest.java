/*
 * Drives the page bridge end to end: each command goes through Page.exec, and answer turns the
 * script the bridge sends back to the page into "status:text". awaitAnswer handles commands whose
 * answer comes later, such as network requests, by stepping the host until a mostar.respond script
 * appears. The single test works on one home page and checks, in order, context, echo, storage,
 * requests, alert buttons, notifications between pages and the view frame.
 */
package app.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dratelix.ikea.activity.RootActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class BridgeCoreTest extends ServedTest {
    private final Host host = new Host();
    /**
     * Set by start; the menu page lookup further down searches this activity.
     */
    private RootActivity root;

    /**
     * Must run first in a test: it waits, with a limit of 20000, for the RootActivity, stores it
     * in root and returns the page found under "/home".
     */
    private Page start() throws Exception {
        host.launchApp();
        root = (RootActivity) host.runUntil("RootActivity", 20000);
        return Page.find(root, "/home");
    }

    /** The page's answer in a mostar.respond script, as "status:text". */
    static String answer(String script) {
        // The whole script must match, and DOTALL lets the quoted text span lines. For
        // mostar.respond(7, 1,"a\"b") the result is 1:a"b: the status is a single digit and the
        // text is unescaped as a JavaScript string.
        Matcher m = Pattern.compile("mostar\\.respond\\(\\d+, (\\d),\"(.*)\"\\)", Pattern.DOTALL).matcher(script);
        assertTrue(script, m.matches());
        return m.group(1) + ":" + StringEscapeUtils.unescapeEcmaScript(m.group(2));
    }

    static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys and values alternate. An odd count fails on the missing value, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private String awaitAnswer(Page page, String command, Object data) throws Exception {
        String script = page.exec(host, command, data);
        // Tries up to 40 steps. If no answer shows by then, answer fails its match and reports the
        // last script.
        for (int i = 0; i < 40 && !script.startsWith("mostar.respond("); i++) {
            host.step();
            script = page.lastScript();
        }
        return answer(script);
    }

    // J12
    @Test
    public void pageScriptRunsTheCoreCommands() throws Exception {
        Page home = start();
        // The context set here is what init hands back under "c".
        home.exec(host, "mostar.context", map("k", "v"));
        assertEquals("1:{\"c\":{\"k\":\"v\"}}", answer(home.exec(host, "mostar.init", null)));
        // The test command echoes its data back as JSON, mixed lists included.
        assertEquals("1:{\"a\":[1,\"b\"]}", answer(home.exec(host, "mostar.test", map("a", Arrays.asList(1, "b")))));
        // ready produces a trigger of a ui. event rather than a respond.
        assertTrue(home.exec(host, "mostar.ready", null).startsWith("mostar.trigger('ui."));

        // Stored under domain 2; the get must name the same domain and key to read the value back.
        home.exec(host, "mostar.storage.set", map("d", 2, "k", "token", "v", "abc"));
        assertEquals("1:abc", answer(home.exec(host, "mostar.storage.get", map("d", 2, "k", "token"))));
        // The expected text equals the posted body, so the served endpoint's echo is what is
        // checked.
        assertTrue(awaitAnswer(home, "mostar.xhr", map("u", server.url() + "/ms/note", "m", "POST", "d", "{\"n\":1}"))
                .startsWith("1:[200,\"{\\\"n\\\":1}\",{"));
        assertTrue(awaitAnswer(home, "mostar.xhr", map("u", server.url() + "/ms/empty", "m", "POST")).startsWith("1:[200,"));
        // the page's method is sent, and a status other than 200 comes with its text and headers
        assertTrue(awaitAnswer(home, "mostar.xhr", map("u", server.url() + "/ms/note", "m", "DELETE")).startsWith("1:[204,\"\",{"));
        assertTrue(awaitAnswer(home, "mostar.xhr", map("u", server.url() + "/ms/note", "m", "GET")).startsWith("1:[404,\"{"));

        // The negative button is the second button listed, so the answer text is its index, 1.
        home.exec(host, "mostar.ui.alert", map("m", "Remove?", "t", "Cart", "b", Arrays.asList("Yes", "No")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The choice is answered only after the host steps, which is why the script is read from
        // lastScript.
        host.step();
        assertEquals("1:1", answer(home.lastScript()));

        Page menu = Page.find(root, "menu.htm");
        // The menu page subscribes to list.note; the native listener added below hears the same
        // notification.
        menu.exec(host, "mostar.notification", map("t", "", "s", "list.note", "r", true));
        List<Object> heard = new ArrayList<>();
        EventBus.getInstance().addBlockListener("list.note", heard::add);
        home.exec(host, "mostar.notification", map("t", "list.note", "d", map("n", 2)));
        // Only the data is delivered, both to the subscribed page and to the native listener.
        assertEquals("mostar.recieve('list.note',{\"n\":2})", menu.lastScript());
        assertEquals(Arrays.asList(map("n", 2)), heard);

        String frame = answer(home.exec(host, "mostar.ui.frame", null));
        // The origin is sent as decimals and the size as the web view's whole pixel sizes.
        assertTrue(frame, frame.contains("\"origin\":{\"x\":0.0,\"y\":0.0}") && frame.contains("\"size\":{\"width\":"
                + home.webView.getWidth() + ",\"height\":" + home.webView.getHeight() + "}"));
    }
}
