/*
 * Exercises the picker bridge calls on the home page of store 1. ui.imagePicker offers two
 * sources; choosing the gallery leads to a page response holding the path of a JPEG of at most 32
 * by 32. ui.assetPicker returns a one-path list, and its delegate's Post action uploads that file
 * to the stub server. A last step checks the permission request for the camera source, and a
 * separate test calls the compressor directly. The pick helper fakes the gallery's answer, so it
 * must follow a bridge call that started a pick.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import app.common.ImageCompressorBuilder;
import host.Host;
import host.Page;
import host.ServedTest;

/** J20: ui.imagePicker answers the picked photo, resized; ui.assetPicker picks one and its "Post" uploads it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest extends ServedTest {
    private final Host host = new Host();

    /** The gallery answers the pick the app started with the given photo; returns the page's answer, unescaped. */
    private String pick(Page page, File photo) throws Exception {
        // Remembers the page's last script; the loop below steps, at most 100 times, until a new
        // script replaces it.
        String before = page.lastScript();
        Intent pickIntent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The photo is returned as a file URI in a RESULT_OK intent, the way a gallery app answers
        // ACTION_PICK.
        shadowOf(host.activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 100 && page.lastScript().equals(before); i++) host.step();
        // The page's answer is JavaScript source, so its string escapes are undone before the path
        // is matched.
        return StringEscapeUtils.unescapeEcmaScript(page.lastScript());
    }

    // J20
    @Test
    public void imagePickerAnswersAResizedPhotoAndAssetPickerPostsIt() throws Exception {
        host.launchAppWithStore(1);
        Page home = Page.find(host.activity, "/home");
        File photo = VisualSearchTest.photo(server, "sofa");

        home.exec(host, "ui.imagePicker", map("maxWidth", 32, "maxHeight", 32));
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, sources.getListView().getAdapter().getCount());
        // Item 1 is the gallery; item 0, the camera, is used at the end of the test.
        sources.getListView().performItemClick(null, 1, 1); // gallery
        String answer = pick(home, photo);
        // The response carries a call id, status 1, and the absolute path of the resized .jpg or
        // .jpeg file.
        assertTrue(answer, answer.matches("mostar\\.respond\\(\\d+, 1,\"/.*\\.jpe?g\"\\)"));
        // The path lies between the first and the last double quote of the answer.
        String resized = answer.substring(answer.indexOf('"') + 1, answer.lastIndexOf('"'));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height without decoding pixels; a failed
        // decode would leave outWidth at 0, which the check rejects.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resized, size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 0 && size.outWidth <= 32 && size.outHeight <= 32);

        home.exec(host, "ui.assetPicker", map("min", 1, "max", 1));
        String assets = pick(home, photo);
        // The asset answer is a JSON array of paths wrapped inside a string argument.
        assertTrue(assets, assets.matches("mostar\\.respond\\(\\d+, 1,\"\\[\"/.*\"]\"\\)"));
        // Takes the one path between the array's opening quote-bracket and closing bracket.
        String picked = assets.substring(assets.indexOf("[\"") + 2, assets.indexOf("\"]"));
        assertTrue(assets, new File(picked).length() > 0);
        String posted = home.request("ui.assetPicker.delegate",
                map("action", "Post", "data", map("url", "customer/photo", "assets", Collections.singletonList(picked))));
        // The server echoes one uploaded file of type image/jpeg with a positive byte count, under
        // status 1.
        assertTrue(posted, posted.matches("1:\\{\"files\":\\[\\{\"field\":\"[^\"]*\",\"type\":\"image/jpeg\",\"bytes\":[1-9]\\d*}]}"));

        // the camera allowed before but not the storage-related permission: the camera waits for both to be asked
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only CAMERA is granted at this point, so choosing the camera must still lead to a
        // request that includes ACCESS_MEDIA_LOCATION.
        home.exec(host, "ui.imagePicker", map("maxWidth", 32, "maxHeight", 32));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // camera
        assertTrue(Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_MEDIA_LOCATION));
    }

    // J20 rules: a square photo larger than the limits is resized to them too
    @Test
    public void aSquarePhotoIsResizedToTheLimits() throws Exception {
        // Writes a 48 by 48 PNG into the cache directory, larger than both 32-pixel limits.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File resized = new ImageCompressorBuilder().setMaxSize(32, 32).build().compress(RuntimeEnvironment.getApplication(), photo.getPath(), "square");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resized.getPath(), size);
        // A square keeps its 1:1 ratio, so 48 by 48 scales down to exactly 32 by 32.
        assertEquals("32x32", size.outWidth + "x" + size.outHeight);
    }
}
