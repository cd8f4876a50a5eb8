/*
 * Drives the home page's mostar.notification bridge call in a running app and checks that config,
 * updateCustomer, reinit and reboot events change language, store, customer and page state. Events
 * are sent through notify, and results are read from WebResourceHost, SessionSettings,
 * AuthSession, EventBus listeners and the page's last evaluated script. The steps depend on their
 * order: the language is switched before page text is transformed, the store is set before reinit
 * is awaited, and reboot comes before the old root is destroyed.
 */
package app.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.common.LocalizedStrings;
import app.datepicker.EventBus;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class LocalizationTest extends ServedTest {
    private final Host host = new Host();
    private Activity root;
    private Page home;

    @Before
    public void start() throws Exception {
        host.launchApp();
        // The RootActivity reached at launch is kept as the old screen that the end of the test
        // destroys.
        root = host.runUntil("RootActivity", 20000);
        home = Page.find(root, "/home");
    }

    /**
     * Builds a map from alternating keys and values; for example, map("t", "config", "d", d) gives
     * {t=config, d=d}. An odd argument count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Sends the event to the home page as {t: event, d: data} and returns what exec gives back.
     */
    private String notify(String event, Map<String, Object> data) throws Exception {
        return home.exec(host, "mostar.notification", map("t", event, "d", data));
    }

    // J9
    @Test
    public void languageConfigAndSessionEventsFromPagesTakeEffect() throws Exception {
        // The starting label is checked first, so the later OK proves that the config event
        // switched the language.
        assertEquals("Tamam", LocalizedStrings.localize("{@ button.OK @}"));
        notify("config", map("lang", "en"));
        assertEquals("en", WebResourceHost.getSharedInstance().getLanguage());
        assertEquals("OK", LocalizedStrings.localize("{@ button.OK @}"));
        String page = new String(WebResourceHost.getSharedInstance().transform(
                "<h1>{@ title.home @}</h1><script>t='{@ label.listing.product_count,12@}{@ no.such.key @}'</script>".getBytes(),
                Uri.parse("mostar://package.fs/main/home.htm")));
        // Known keys are replaced, a key with a comma argument is filled with it (12 gives 12
        // products), and an unknown key is left exactly as written.
        assertEquals("<h1>Home</h1><script>t='12 products{@ no.such.key @}'</script>", page);
        // rules: an unknown language is ignored; a store of -1 is the online store; updateCustomer, reinit and reboot
        notify("config", map("lang", "de"));
        assertEquals("en", WebResourceHost.getSharedInstance().getLanguage());
        // One-element arrays let the listener lambdas store what the test reads afterwards.
        final HashMap<String, Object>[] changed = new HashMap[1];
        EventBus.getInstance().addBlockListener("store.changed", params -> changed[0] = params);
        notify("config", map("store", map("Id", -1, "Name", "Online")));
        assertEquals(-1, SessionSettings.getInstance().getStore().get("Id"));
        assertEquals(2, SessionSettings.getInstance().getValue("shoppingType"));
        // The store.changed listener receives the store map that was sent, with its Name intact.
        assertEquals("Online", changed[0].get("Name"));
        notify("updateCustomer", map("Email", "a@b.example"));
        assertEquals("a@b.example", AuthSession.getInstance().getUserData().get("Email"));
        // Sent with s=config and r=true before reinit; the script check below expects the reinit
        // answer to be a config callback that carries the store.
        home.exec(host, "mostar.notification", map("t", "", "s", "config", "r", true));
        notify("reinit", null);
        // Steps the host until the page evaluates a script or 15000 ms of wall-clock time pass.
        for (long end = System.currentTimeMillis() + 15000; home.lastScript() == null && System.currentTimeMillis() < end; ) host.step();
        String script = home.lastScript();
        assertTrue(script, script.startsWith("mostar.recieve('config',") && script.contains("\"store\""));
        notify("reboot", map("u", "/product/5"));
        // Reboot replaces the root activity, so the host steps until host.activity changes or
        // 20000 ms pass, and then runUntil waits for the new RootActivity.
        for (long end = System.currentTimeMillis() + 20000; host.activity == root && System.currentTimeMillis() < end; ) host.step();
        host.runUntil("RootActivity", 1000);
        // the old screen, once destroyed, no longer answers reinit: one initialize, one config
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(root);
        final int[] configs = new int[1];
        EventBus.getInstance().addBlockListener("config", params -> configs[0]++);
        Page.find(host.activity, "product.htm?id=5").exec(host, "mostar.notification", map("t", "reinit", "d", null));
        // A fixed 40 steps rather than a condition, so a late second config event would still be
        // counted.
        for (int i = 0; i < 40; i++) host.step();
        assertEquals(1, configs[0]);
    }
}
