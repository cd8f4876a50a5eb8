package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.FontRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Page;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {
    // Started before the Application of each test, whose onCreate points the platform client at it.
    private static StubServer server;
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0).useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void newProcess() {
        // The next test starts as a new process would: no fonts registered by an earlier package load.
        FontRegistry.getInstance().getFonts().clear();
    }

    // J6
    @Test
    public void aCustomSchemeLinkAndAnAppLinkOpenTheirRoutes() throws Exception {
        host.launchApp();
        host.runUntil("RootActivity", 20000);
        open("storeapp://products");
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 5000);
        Page.await(host, "products.htm", 5000);
        open("https://www.store.example/p/linnea-chair-10000001");
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 10000);
        Page.await(host, "product.htm?id=10000001", 10000);
    }

    @Test
    public void anAppLinkTheSiteDoesNotKnowOpensTheBrowser() throws Exception {
        host.launchApp();
        host.runUntil("RootActivity", 20000);
        open("https://www.store.example/campaign/unknown");
        Intent browser = null;
        for (long end = System.currentTimeMillis() + 10000; browser == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.store.example/campaign/unknown", browser.getDataString());
    }

    /** The system hands a link to RootActivity, whose intent filters take the app scheme and the site's https links. */
    private void open(String link) throws Exception {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), RootActivity.class));
    }
}
