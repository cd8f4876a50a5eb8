package com.dratelix.ikea.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;

import com.dratelix.ikea.controller.SearchViewControllerTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.search.BarcodeScannerView;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest extends ServedTest {
    private final Host host = new Host();

    /** Taps the search bar's scan button; the host grants the camera and follows to the scanner. */
    public static BarcodeScannerActivity openScanner(Host host, RootActivity root) throws Exception {
        host.activity = root;
        for (Button button : Views.find(root.getWindow().getDecorView(), Button.class)) {
            if ("\ue927".equals(button.getText().toString())) button.performClick();
        }
        for (int i = 0; i < 10 && !(host.activity instanceof BarcodeScannerActivity); i++) host.step();
        return (BarcodeScannerActivity) host.activity;
    }

    /**
     * Shows the scanner's camera a code made for the run: a 640x480 preview frame (the luminance plane of a camera
     * held sideways, as the portrait screen sees it rotated) whose framing area holds the code drawn by zxing's writer.
     */
    public static void showCode(Host host, BarcodeScannerActivity scanner, String text, BarcodeFormat format) throws Exception {
        BarcodeScannerView view = Views.find(scanner.getWindow().getDecorView(), BarcodeScannerView.class).get(0);
        int w = 640, h = 480;
        Rect area;
        // the camera opens on its own thread; the framing area is known once the preview is laid out
        for (int i = 0; (area = view.getFramingRectInPreview(h, w)) == null && i < 100; i++) {
            host.step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        int side = Math.min(area.width(), area.height()) - 10;
        BitMatrix code = new MultiFormatWriter().encode(text, format, side, format == BarcodeFormat.QR_CODE ? side : side / 2);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // the screen sees pixel (x, y) of the frame at column h-1-y, row x
                int cx = h - 1 - y - area.left - 5, cy = x - area.top - 5;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[x + y * w] = (byte) (dark ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        view.onPreviewFrame(frame, camera);
        host.step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        host.step();
    }

    // J33
    @Test
    public void scannedQrCodeReachesTheSearchPageAsQrResult() throws Exception {
        host.launchApp();
        SearchViewControllerTest.openSearchPage(host);
        RootActivity root = (RootActivity) host.activity;
        BarcodeScannerActivity scanner = openScanner(host, root);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(root).getLastRequestedPermission().requestedPermissions);
        showCode(host, scanner, "10000001x2\r\n10000003", BarcodeFormat.QR_CODE);
        assertTrue(scanner.isFinishing());
        String script = Page.find(root, "search.htm").lastScript();
        assertTrue(script, script.startsWith("mostar.trigger('qrResult',"));
        assertTrue(script, script.contains("\"10000001\":\"2\"") && script.contains("\"10000003\":\"1\""));
    }
}
