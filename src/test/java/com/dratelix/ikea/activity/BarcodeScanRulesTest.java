/*
 * Runs the scanner against the search page. It shows generated codes through the
 * `BarcodeScannerActivityTest` helpers, then reads the last script the page received and the
 * search field text. An ITF code of ten digits is rejected, leaving the scanner open and
 * publishing nothing, while one of fourteen digits is accepted and cut to its first eight. A QR
 * link with a host passes whole as "ptag", and a mailto link without a host still closes the
 * scanner.
 */
package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dratelix.ikea.controller.SearchViewControllerTest;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Page;
import host.ServedTest;

/** The length rules of the scanner, the ITF cut, and how the search page reads a QR code's text. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanRulesTest extends ServedTest {
    private final Host host = new Host();

    @Test
    public void itfNeedsFourteenAndIsCutToEightQrPtagLinkPassesWhole() throws Exception {
        host.launchApp();
        EditText field = SearchViewControllerTest.openSearchPage(host);
        RootActivity root = (RootActivity) host.activity;
        Page page = Page.find(root, "search.htm");
        // The last script is recorded first, so a rejected scan can be shown to publish nothing.
        String before = page.lastScript();
        BarcodeScannerActivity scanner = BarcodeScannerActivityTest.openScanner(host, root);
        // ten digits: scanned again, nothing published
        BarcodeScannerActivityTest.showCode(host, scanner, "1234567890", BarcodeFormat.ITF);
        assertFalse(scanner.isFinishing());
        assertEquals(before, page.lastScript());
        // "12345678901234" is cut to its first eight digits, "12345678", which is sent as the
        // search key "k" and written into the field.
        BarcodeScannerActivityTest.showCode(host, scanner, "12345678901234", BarcodeFormat.ITF);
        assertTrue(scanner.isFinishing());
        assertEquals("mostar.trigger('search',{\"k\":\"12345678\"})", page.lastScript());
        assertEquals("12345678", field.getText().toString());

        scanner = BarcodeScannerActivityTest.openScanner(host, root);
        // A link with a host is passed unsplit under "ptag" in `qrResult`.
        BarcodeScannerActivityTest.showCode(host, scanner, "https://ptag-info.example/t?c=10000001x3", BarcodeFormat.QR_CODE);
        assertEquals("mostar.trigger('qrResult',{\"ptag\":\"https://ptag-info.example/t?c=10000001x3\"})", page.lastScript());
        // a QR link without a host is read as lines
        scanner = BarcodeScannerActivityTest.openScanner(host, root);
        BarcodeScannerActivityTest.showCode(host, scanner, "mailto:store@shop.example", BarcodeFormat.QR_CODE);
        // Only the closing of the scanner is asserted; the script this scan publishes is not
        // checked.
        assertTrue(scanner.isFinishing());
    }
}
