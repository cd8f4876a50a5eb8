/*
 * Checks the older mostar bridge piece by piece. Commands go through the "__mostar" script
 * interface, and the frame is read and set for each view on its own. Storage commits, bus
 * listeners and stream encoding are covered next, then XHR status handling. Last come the date
 * picker's zone parsing, clamping, cancel and its state after a recreate. The picker test changes
 * the default time zone, so it is saved per instance and put back after each test.
 */
package com.dratelix.mostar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

/** J12, J13 rules: the older bridge's commands, storage, bus, streams, xhr and date picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class BridgeRulesTest {
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * TimeZone.setDefault is global to the JVM, so without this the GMT+03:00 set below would leak
     * into later tests.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Pairs arguments as key, value, key, value. Keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * MRCore.init runs before the glue is built. setContext must come before initWebView. The
     * subclass does nothing when ready and never overrides URL loading.
     */
    private static MRGlue glue(Activity activity) {
        MRCore.init(activity);
        MRGlue glue = new MRGlue() {
            @Override public void viewDidReady() {}
            @Override public boolean shouldOverrideUrlLoading(MRWebView view, String url, Boolean isMainFrame) { return false; }
        };
        glue.setContext(activity);
        glue.initWebView();
        return glue;
    }

    /** Calls exec as the page's script would and returns the script the bridge evaluated last. */
    private static String exec(MRGlue glue, String json) throws Exception {
        // glue.webview is a container whose first child is the WebView holding the bridge.
        WebView page = (WebView) ((ViewGroup) glue.webview).getChildAt(0);
        ((MRJavaScriptLayer) shadowOf(page).getJavascriptInterface("__mostar")).exec(json);
        // Idling the main looper runs the bridge's posted work, so its reply script has been
        // evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    // J12 rules
    @Test
    public void oldBridgeRunsShortCallsAndEachViewsFrame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGlue first = glue(activity), second = glue(activity);
        // The call [id, command, args] is answered as mostar.respond(id, 1, args as an escaped
        // JSON string).
        assertEquals("mostar.respond(1, 1,\"{\\\"a\\\":1}\")", exec(first, "[1,\"mostar.test\",{\"a\":1}]"));

        ((View) first.webview).layout(0, 0, 300, 600);
        ((View) second.webview).layout(0, 0, 900, 150);
        assertTrue(exec(first, "[2,\"mostar.ui.frame\"]").startsWith("mostar.respond(2, "));
        // Each glue reports its own view's size, so the second frame shows 900 by 150 and not the
        // first view's 300 by 600.
        String frame = exec(second, "[3,\"mostar.ui.frame\"]");
        assertTrue(frame, frame.contains("\\\"width\\\":900") && frame.contains("\\\"height\\\":150"));

        // Only origin.x and size.height are given. Under xxhdpi they come out tripled, x 10 to 30
        // and height 100 to 300, and the width left out becomes MATCH_PARENT.
        exec(second, "[4,\"mostar.ui.frame\",{\"origin\":{\"x\":10.0},\"size\":{\"height\":100}},[]]");
        View view = (View) second.webview;
        assertEquals(30, view.getX(), 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(300, view.getLayoutParams().height);
    }

    // J12 rules
    @Test
    public void storageBusAndStreamsKeepTheirData() throws Exception {
        MRCore.init(Robolectric.buildActivity(Activity.class).setup().get());
        // Data set before clear() and then committed is gone in a fresh MRStorage of the same
        // domain, while the value set after it is kept.
        MRStorage storage = new MRStorage(MRStorage.DomainDocument);
        storage.set("k", "v");
        storage.commit();
        storage.clear();
        storage.set("n", 1);
        storage.commit();
        assertNull(new MRStorage(MRStorage.DomainDocument).get("k"));
        assertEquals(1, new MRStorage(MRStorage.DomainDocument).get("n"));

        final MRNotification bus = MRNotification.getInstance();
        final List<String> heard = new ArrayList<>();
        // This listener removes itself inside its own callback, so it hears only the first
        // notification.
        bus.listenNotification("cart.updated", new MRNotification.MRNotificationBlock() {
            @Override public void onBlock(HashMap<String, Object> data) { heard.add("once"); bus.unlistenNotification(this); }
        });
        bus.listenNotification("cart.updated", data -> heard.add("always"));
        bus.notifyTarget("cart.updated", null, null);
        bus.notifyTarget("cart.updated", null, null);
        // The order shows listeners run in the order they were added, and removal takes effect by
        // the second notify.
        assertEquals(Arrays.asList("once", "always", "always"), heard);

        // The callback's string is read back as UTF-8 bytes; the non-ASCII letters check the
        // encoding.
        InputStream text = new MRInputStream((MRInputStream.OnReadStringCallback) () -> "Koltuk şık");
        assertEquals("Koltuk şık", new String(text.readAllBytes(), StandardCharsets.UTF_8));
    }

    // J12 rules
    @Test
    public void xhrSendsTheRequestedMethodAndAnswersEveryStatus() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            String url = server.url() + "/ms/note";
            // xhr gives [status, body, third item]. A POST echoes its body with 200, and a
            // lowercase "delete" still works, giving 204 with an empty body.
            assertEquals(Arrays.asList(200, "{\"n\":1}"), xhr(map("u", url, "m", "POST", "d", "{\"n\":1}")).subList(0, 2));
            assertEquals(Arrays.asList(204, ""), xhr(map("u", url, "m", "delete")).subList(0, 2));
            List<Object> missing = xhr(map("u", url, "m", "GET"));
            assertEquals(404, missing.get(0));
            // A 404 is answered too, with the server's "No value" body and a HashMap as the third
            // item.
            assertTrue(missing.toString(), ((String) missing.get(1)).contains("No value") && missing.get(2) instanceof HashMap);
        } finally {
            // The server is stopped even when an assert fails.
            server.stop();
        }
    }

    private static List<Object> xhr(HashMap<String, Object> data) throws Exception {
        // get() blocks until the task has finished and returns its result list.
        return new MRXhrTask(null).execute(data).get();
    }

    // J13 rules
    @Test
    public void pickerReadsItsZoneAndHandsBackOneClampedValue() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        // Options are fields split by "|". The Z date is read as UTC midnight, 981158400000 ms,
        // although the default zone is GMT+03:00.
        assertEquals(981158400000L, new MRDatePickerOptions("birth|date|2001-02-03T00:00:00.000Z").getDate().getTime());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final List<String> heard = new ArrayList<>();
        MRDatePicker.DatePickerCallback callback = new MRDatePicker.DatePickerCallback() {
            @Override public void onValueSelected(MRDatePicker picker, String value) { heard.add(value); }
            @Override public void onCanceled(MRDatePicker picker) { heard.add("cancel"); }
        };
        // The fourth field, 10:00Z, bounds the value, so picking hour 12 hands back that bound and
        // not the time picked.
        MRDatePicker.presentPicker(controller.get(), new MRDatePickerOptions("at|datetime|2001-02-03T12:00:00.000Z|2001-02-03T10:00:00.000Z"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.pickerTime)).setHour(12);
        dialog.findViewById(R.id.buttonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one value reaches the callback.
        assertEquals(Arrays.asList("2001-02-03T10:00:00.000Z"), heard);

        heard.clear();
        MRDatePicker.presentPicker(controller.get(), new MRDatePickerOptions("week|week"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button leads to onCanceled and no value.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), heard);

        MRDatePicker.presentPicker(controller.get(), new MRDatePickerOptions("birth|date"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated while a picker is open, and afterwards no fragment tagged
        // MRDatePicker is left.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("MRDatePicker"));
    }
}
