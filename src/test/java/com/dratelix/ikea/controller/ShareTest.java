/*
 * Registers a Twitter activity that accepts ACTION_SEND for text and JPEG, then drives
 * ui.presentShare from the home page. The sheet lists the offered targets, the product image is
 * downloaded into cacheImage, and picking Twitter starts a chooser around a send intent. A share
 * with no targets goes straight to the system chooser. The last part builds ShareManager directly.
 * It checks the row icons, the web link used for an app that is not installed, and the cached
 * image attached to a later share.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;

import host.Host;
import host.Page;
import host.ServedTest;

/** J19: ui.presentShare offers the chosen targets and shares text, link and image (ShareManager in com.dratelix.ikea.util). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServedTest {
    private final Host host = new Host();

    // J19
    @Test
    public void presentShareOffersTheTargetsAndSharesTextLinkAndImage() throws Exception {
        // A Twitter app on the device takes text and images.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addDataType("image/jpeg");
        // The activity and its filter go into the shadow package manager so that intent queries in
        // the app can resolve Twitter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, filter);

        host.launchAppWithStore(1);
        Page home = Page.find(host.activity, "/home");
        // o is a bit set, 32 | 4 = 36; with it the sheet shows two rows, Twitter first.
        home.exec(host, "ui.presentShare", map("t", "Share", "c", "LINNEA chair", "ct", "LINNEA Chair 1299", "o", 32 | 4,
                "iu", "10000001.png", "su", "https://www.shop.example/p/10000001"));
        AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title "Share" comes back upper-cased.
        assertEquals("SHARE", shadowOf(sheet).getTitle().toString());
        assertEquals(2, sheet.getListView().getAdapter().getCount());
        assertEquals("Twitter", sheet.getListView().getAdapter().getItem(0).toString());

        File image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("cacheImage"), "ir 1299.png");
        // Waits at most 100 steps for the downloaded image; the length check fails if the image
        // never arrived or is empty.
        for (int i = 0; i < 100 && !image.exists(); i++) host.step();
        assertTrue(image.length() > 0);
        shadowOf(sheet).clickOnItem(0);
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which is aimed at Twitter's package and typed
        // image/jpeg because an image is attached. Its text is c, then a newline, then su.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        assertEquals("LINNEA chair\nhttps://www.shop.example/p/10000001", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI over the cached file, with the space escaped as %20.
        assertEquals("content://com.dratelix.ikea.fileprovider/cacheImage/ir%201299.png", stream.toString());

        // with no target chosen, the text goes straight to the system chooser
        home.exec(host, "ui.presentShare", map("t", "Share", "c", "LINNEA chair", "ct", "LINNEA", "su", "https://www.shop.example/p/10000001"));
        // host.outside records intents that left the app; the newest one is this chooser.
        Intent plain = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, plain.getAction());
        assertEquals("LINNEA chair", ((Intent) plain.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // rules, on the share sheet of app.common: the chosen row's service, with its icon; encoded web share links;
        // the image with an image share; a short title and no targets
        HashMap<String, Object> data = new HashMap<>(map("title", "SHARE", "content", "Chair & table", "contentTitle", "LINNEA Chair 1299",
                "su", "https://www.shop.example/p/1?a=1&b=2", "imageUrl", server.url() + "/urunler/500_500/10000001.png"));
        // Flags 1 | 32 | 64 = 97 give three rows, and the constructor shows the sheet itself.
        app.common.ShareManager manager = new app.common.ShareManager(1 | 32 | 64, host.activity, data);
        sheet = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, sheet.getListView().getAdapter().getCount());
        TextView row = (TextView) sheet.getListView().getAdapter().getView(1, null, sheet.getListView());
        assertNotNull(row.getCompoundDrawables()[0]);
        shadowOf(sheet).clickOnItem(2); // Pinterest, not installed: its web page
        // Each part is URL-encoded. In su, the characters ? = & become %3F %3D %26. In the
        // description, the space and & become %20 and %26.
        assertEquals("https://www.pinterest.com/pin/create/button/?url=https%3A%2F%2Fwww.shop.example%2Fp%2F1%3Fa%3D1%26b%3D2&media="
                + Uri.encode(server.url() + "/urunler/500_500/10000001.png") + "&description=Chair%20%26%20table",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        // The image must be cached before Twitter is picked so that the share carries the stream.
        for (int i = 0; i < 100 && manager.imageFile == null; i++) host.step();
        shadowOf(sheet).clickOnItem(1); // Twitter
        share = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dratelix.ikea.fileprovider/cacheImage/ir%201299.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        data.put("contentTitle", "Chair");
        // Nothing is asserted here; building a manager with flags 0 and a short title only has to
        // complete without throwing.
        new app.common.ShareManager(0, host.activity, data);
    }
}
