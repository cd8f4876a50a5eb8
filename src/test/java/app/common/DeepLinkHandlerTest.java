/*
 * Sends view intents the way the system does and checks that they open the right page: a
 * custom-scheme link at launch, a site link while the app runs, and an unknown site link handed to
 * the browser. Each link is first resolved through the package manager to show that
 * SplashActivity's filters take it. It is then launched into the host, which waits for
 * RootActivity.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.dratelix.ikea.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Page;
import host.ServedClassTest;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest extends ServedClassTest {
    private final Host host = new Host();

    // J6
    @Test
    public void aCustomSchemeLinkAndAnAppLinkOpenTheirRoutes() throws Exception {
        // a link that starts the app
        open("storeapp://series/1001");
        // The linked page opens on top of home, so home is awaited and synced before the series
        // page.
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 5000);
        Page.await(host, "products.htm?series=1001", 5000);
        // one that comes while it runs
        open("https://www.store.example/p/linnea-chair-10000001");
        // The second link goes through the splash again, so home is awaited anew, with a longer
        // sync limit.
        Page.await(host, "/main/home", 5000).syncWhenAsked(host, 10000);
        Page.await(host, "product.htm?id=10000001", 10000);
    }

    @Test
    public void anAppLinkTheSiteDoesNotKnowOpensTheBrowser() throws Exception {
        open("https://www.store.example/campaign/unknown");
        // Steps until an intent leaves the app or 10000 ms pass; exactly one may leave, a browser
        // view of the same URL.
        for (long end = System.currentTimeMillis() + 10000; host.outside.isEmpty() && System.currentTimeMillis() < end; ) host.step();
        assertEquals(1, host.outside.size());
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals("https://www.store.example/campaign/unknown", host.outside.get(0).getDataString());
    }

    /** The system hands a link to SplashActivity, whose intent filters take the app scheme and the site's https links. */
    private void open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no filter takes the link, so an unclaimed link fails
        // here with a NullPointerException.
        ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(SplashActivity.class.getName(), found.name);
        host.launchApp(intent.setClassName(found.packageName, found.name));
        host.runUntil("RootActivity", 20000);
    }
}
