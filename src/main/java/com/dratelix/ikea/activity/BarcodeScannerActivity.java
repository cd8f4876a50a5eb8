/*
 * Runs a camera barcode scanner limited to ITF and QR codes, with a close button and a flash
 * toggle. onResume attaches the activity as the result handler and starts the camera, and onPause
 * stops it. Each decoded result goes to handleResult, which checks the text length for its format.
 * A code that passes is reported once through the "BarcodeFound" event and the screen closes; a
 * code that fails restarts scanning.
 */
package com.dratelix.ikea.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelix.ikea.util.IkeaIcon;
import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.NavigationActivity;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import app.common.AppUtils;
import app.common.LocalizedStrings;

import app.search.BarcodeScannerView;

import app.datepicker.EventBus;

import barcode.ZXingScannerView.ResultHandler;

public class BarcodeScannerActivity extends NavigationActivity implements ResultHandler {


    /**
     * Also the target of requestRescan and of the flash toggle.
     */
    private BarcodeScannerView scannerView;
    private Button flashButton;
    /**
     * Starts false, so the first tap on the flash button turns the torch on.
     */
    private boolean flashOn;
    private RelativeLayout rootLayout;


    /**
     * QR text needs at least 8 characters; every other format, which given the format list is ITF,
     * needs exactly 14. For example, an ITF read of 12 digits returns false and leads to a rescan.
     */
    private Boolean isValidLength(BarcodeFormat format, int length) {
        switch (format) {
            case QR_CODE:
                return length >= 8;
            default:
                return length == 14;
        }

    }


    private void handleBarcodeFound(final Result result) {

        // Tints the finder mask semi-transparent green (alpha 100 of 255) as visible feedback
        // before closing.
        scannerView.finderView().setMaskColor(Color.argb(100, 0, 255, 0));
        // The green mask stays on screen for 500 ms before the result is published and the
        // activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String code = result.getText();
                // Only ITF results of exactly 14 characters get here, so the substring cannot run
                // past the end. For example, "12345678901234" becomes "12345678", while QR text is
                // passed whole.
                if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
                    code = code.substring(0, 8);
                } else
                    code = result.getText();

                String format = result.getBarcodeFormat().toString();

                HashMap<String, Object> data = new HashMap<>();
                data.put("code", code);
                data.put("format", format);
                // Listeners get a map with keys "code" and "format", where format is the enum
                // name, for example "QR_CODE".
                EventBus.getInstance().notifyEvent("BarcodeFound", data, null);
                finish();


            }
        }, 500);
    }


    /**
     * Posting defers startScanning to a later message on the calling thread's looper, so it does not
     * run inside the current result callback.
     */
    private void requestRescan() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scannerView.startScanning(BarcodeScannerActivity.this);
            }
        });
    }


    @Override
    public void handleResult(Result result) {

        // Text and format come from the decoder's result object.
        final  String code = result.getText();

        // A result without text neither reports a code nor calls requestRescan.
        if (code == null)
            return;

        // A valid code ends the session through handleBarcodeFound; any other code re-arms the
        // scanner so the user can try again.
        if (isValidLength(result.getBarcodeFormat(), code.length())) {
            handleBarcodeFound(result);
        } else {
            requestRescan();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        Window window = this.getWindow();
        // A white status bar with the light-status-bar flag, so the system icons draw dark on it.
        window.setStatusBarColor(0xffffffff);
        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);



        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        scannerView = new BarcodeScannerView(this);
        rootLayout.addView(scannerView);

        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.QR_CODE);

        // The decoder is restricted to these two formats, which is what lets isValidLength treat
        // every non-QR result as ITF.
        scannerView.setFormats(formats);
        scannerView.setAutoFocus(true);


        // The top bar is 40 dp high, converted to whole pixels.
        int height = AppUtils.dipToPxRounded(40);

        RelativeLayout topNavigationMenu = new RelativeLayout(this);
        topNavigationMenu.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        topNavigationMenu.setBackgroundColor(0xffffffff);
        // Gets a generated id so siblings can position themselves relative to the bar.
        topNavigationMenu.setId(View.generateViewId());

        rootLayout.addView(topNavigationMenu);

        TextView titleText = new TextView(this);
        titleText.setText(LocalizedStrings.localize("{@ label.scan_product @}"));
        titleText.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleText.setTextColor(0xff000000);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleText.setLayoutParams(titleLayoutParams);
        titleText.setGravity(Gravity.CENTER);
        topNavigationMenu.addView(titleText);


        final Button closeButton = new Button(this);
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setBackgroundColor(0x00000000);
        closeButton.setTextColor(0xff000000);
        closeButton.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // The label is the IkeaIcon.CLOSE text drawn in the IkeaMobile typeface set above.
        closeButton.setText(IkeaIcon.CLOSE);
        // The 30 px right padding keeps the icon away from the screen edge.
        closeButton.setPadding(0, 0, 30, 0);
        closeButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


        topNavigationMenu.addView(closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // A yellow shape drawn behind the flash button only while the torch is on. Its 66 dp
        // corner radius matches the button width, which fully rounds the corners.
        final GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.argb(255, 249, 206, 10));
        background.setCornerRadius(AppUtils.dipToPxRounded(66));


        flashButton = new Button(this);
        // The button is 66 by 67 dp, sitting 50 dp above the bottom and centred by the rule below.
        RelativeLayout.LayoutParams flashButtonLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(66), AppUtils.dipToPxRounded(67) );
        flashButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        flashButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        flashButtonLayoutParams.setMargins(0, 0, 0, AppUtils.dipToPxRounded(50));
        flashButton.setLayoutParams(flashButtonLayoutParams);
        flashButton.setBackgroundColor(0x00000000);
        flashButton.setTextColor(0xffffffff);
        flashButton.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        flashButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 66);
        flashButton.setText(IkeaIcon.FLASH_OFF);
        flashButton.setPadding(0, 0, 0, 0);

        rootLayout.addView(flashButton);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored state, then pushes it to the camera and updates the background
                // and icon so they match.
                flashOn = !flashOn;
                scannerView.setFlash(flashOn);
                flashButton.setBackground(flashOn ? background : null);
                flashButton.setText(flashOn ? IkeaIcon.FLASH_ON : IkeaIcon.FLASH_OFF);
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera restarts, so that results
        // reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

}
