/*
 * Checks three package rules through the older client classes, run under Robolectric against the
 * inherited `server`. First, once a downloaded package is active, a download that fails switches
 * the active path back to the bundle and the reported version back to the bundled one. Second, a
 * preference value that cannot be stored leaves the earlier values in place after a reload, and a
 * copy whose source stream breaks midway returns false. Third, reloading data through the loader
 * registers the package fonts with their family and weight. The tests share the `RolloApi`,
 * `PreferenceStore` and `FontManager` singletons, and `oldClient` sets up the client each time it
 * is called.
 */
package com.dratelix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.api.RolloApi;
import com.dratelix.rollo.api.RolloDataProvider;
import com.dratelix.rollo.api.models.Package;
import com.dratelix.rollo.utils.HTTPUtils;
import com.dratelix.uikit.Font;
import com.dratelix.uikit.FontManager;
import com.dratelix.uikit.UiKitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.client.PreferenceStore;
import host.ServedTest;

/** The package's rules, in the old platform client and loader too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiKitApplication.class)
public class PackageRulesTest extends ServedTest {

    // J3 rules (old platform client): a download that fails after a downloaded package was active falls back to the bundle
    @Test
    public void aFailedDownloadAfterADownloadedPackageFallsBackToTheBundledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts a fixed ANDROID_ID into the Robolectric secure settings, so any read of the device
        // id during the authorize call below gets a set value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1c0a7d3b2f4e61");
        RolloApi api = oldClient();
        // Authorization reports back through a callback, so a latch of one is counted down only on
        // success; a failure leaves it untouched and shows up as the 10 second await returning
        // false.
        final CountDownLatch authorized = new CountDownLatch(1);
        api.authorize(new RolloApi.AuthorizationCallback() {
            public void onAuthorize() { authorized.countDown(); }
            public void onAuthorizationFail(Error error) { }
        });
        assertTrue(authorized.await(10, TimeUnit.SECONDS));
        // A real package must download and become active, with the active path no longer the
        // bundle, before the failing download below can show the fall-back.
        assertEquals("done", download(api, "package/3.0.0.zip"));
        assertFalse(api.isActiveRolloPathBundle());
        // This path ends in `onError`, and the active path must then be the bundle again.
        assertEquals("failed", download(api, "no-such-package"));
        assertTrue(api.isActiveRolloPathBundle());
        // The expected value is the "1.0.0" that `oldClient` passes to setup, not the "3.0.0" of
        // the package built in `download`, so the fall-back restores the bundled version value
        // too.
        assertEquals("1.0.0", RolloDataProvider.getInstance().getValue("RolloPackageVersion"));
    }

    // J3 rules: a store write or a file copy that fails is not taken for done
    @Test
    public void aValueThatCannotBeStoredKeepsTheStoreAndACopyCutMidwayIsReported() throws Exception {
        PreferenceStore.getInstance().setValue("RolloPackageVersion", "2.9.6");
        // A plain Object is a value the store cannot hold; after `reload` reads the store back,
        // the "2.9.6" set just before must still be there.
        PreferenceStore.getInstance().setValue("unstorable", new Object());
        PreferenceStore.getInstance().reload();
        assertEquals("2.9.6", PreferenceStore.getInstance().getValue("RolloPackageVersion"));
        // The ten zero bytes read normally, and then the second stream throws on its first read,
        // so the copy breaks partway through as a reset connection would; `downloadFile` must
        // report false even though bytes were written.
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream(new byte[10]), new InputStream() {
            public int read() throws IOException { throw new IOException("connection reset"); }
        });
        assertFalse(HTTPUtils.downloadFile(cut, new FileOutputStream(File.createTempFile("font", ".ttf"))));
    }

    // J10 rules (old loader): the package's fonts keep their family and weight when first copied out
    @Test
    public void theOldLoaderRegistersThePackageFontsWithTheirFamilyAndWeight() {
        // Called only to configure and set up the client singleton; the return value is not needed
        // here.
        oldClient();
        assertTrue(RolloManager.getInstance().reloadData());
        Font bold = FontManager.getInstance().fontByName("Verdana-Bold");
        assertEquals(Arrays.asList("Verdana", "bold"), Arrays.asList(bold.getFamily(), bold.getWeight()));
    }

    /**
     * Points the shared `RolloApi` singleton at the served API under "/rolloapi/v0.01/" with the
     * arguments "pid", "1.0.0" and "1", and returns that same singleton, so each call reconfigures
     * state that other tests also see.
     */
    private RolloApi oldClient() {
        RolloApi.configure(RuntimeEnvironment.getApplication());
        RolloApi.getInstance().setup(server.url() + "/rolloapi/v0.01/", "pid", "1.0.0", "1");
        return RolloApi.getInstance();
    }

    private String download(RolloApi api, String path) throws Exception {
        Package pack = new Package();
        pack.PackageVersion = "3.0.0";
        pack.URL = server.url() + "/rolloapi/v0.01/" + path;
        // A one-element array lets the anonymous callback hand back a result that this method
        // reads after the latch, because a captured local variable could not be reassigned.
        final String[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        api.downloadPackage(pack, new RolloApi.DownloadPackageCallback() {
            public void onComplete() { result[0] = "done"; done.countDown(); }
            public void onError(Error error) { result[0] = "failed"; done.countDown(); }
            public void onProgress(float progress) { }
        });
        // Either callback counts the latch down, so this waits up to 30 seconds for whichever
        // comes first; progress calls are ignored.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }
}
