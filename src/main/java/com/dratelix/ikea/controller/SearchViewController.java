/*
 * Turns the product listing into a search screen, with a search bar in the navigation bar, a
 * suggestions view under it, and barcode scanning. Text searches, suggested searches and scanned
 * codes reach the page as the glue triggers "search", "search.withSuggestion" and "qrResult". The
 * bar and suggestion view are built on the first viewWillAppear. The barcode listener is added on
 * each appearance and removed on each disappearance, so scans are handled only while the screen is
 * shown.
 */
package com.dratelix.ikea.controller;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dratelix.ikea.activity.BarcodeScannerActivity;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.model.search.SearchSuggestion;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.uikit.ViewController;

import app.common.AppUtils;
import app.datepicker.EventBus;
import app.datepicker.WebViewBridge;
import app.search.SearchBar;
import app.search.SearchListener;
import app.search.SearchResultsView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.google.zxing.BarcodeFormat;

import permission.PermissionCallback;
import permission.PermissionHelper;

public class SearchViewController extends ProductListingViewController implements SearchListener {

    /**
     * Key under which a ptag-info URI is sent with "qrResult".
     */
    private static String QR_PTAG = "ptag";
    SearchBar searchHeaderView;
    private String searchText;
    private SearchResultsView searchSuggestionView;
    /**
     * QR codes are parsed as product lists or links; any other format is treated as typed text and
     * searched.
     */
    private EventBus.BlockListener barcodeFound = new EventBus.BlockListener() {
        @Override
        public void onBlock(HashMap<String, Object> scanResult) {
            String data = (String) scanResult.get("code");

            if (scanResult.get("format").equals(BarcodeFormat.QR_CODE.toString())) {
                onQRResult(data);
            } else {
                searchHeaderView.setSearchText(data);
                onSearch(data);
            }
        }
    };
    /**
     * Cleared by a search text set from the page and after the first focus, so the keyboard is
     * focused at most once.
     */
    private boolean shouldFocusKeyboard = true;

    /**
     * Null or empty codes trigger nothing. A URI whose host contains "ptag-info" is passed on
     * whole, and parsing stops there; one without a host (mailto:) is read as lines.
     */
    private void onQRResult(String code) {
        if (code != null && code.length() > 0) {
            HashMap<String, Object> data = new HashMap<>();
            URI uri = AppUtils.toUri(code);
            if (uri != null && uri.getHost() != null && uri.getHost().contains("ptag-info")) {
                data.put(QR_PTAG, code);
                glue.trigger("qrResult", data);
                return;
            }

            // Each line holds one code with an optional quantity after x, - or *, with spaces and
            // carriage returns removed first. For example, "40012345 x 3" gives 40012345 → "3",
            // "123" gives "1", and "12x3x4" keeps only the last repeat, "4". A code repeated on
            // another line keeps its last quantity.
            String[] productCodes = code.split("\n");
            if (productCodes.length > 0) {
                for (String c : productCodes) {
                    if (c == null || c.length() == 0)
                        continue;

                    String prodCode = c.replace("\r", "");
                    prodCode = prodCode.replace(" ", "");
                    try {
                        Pattern prodCodePattern = Pattern.compile("([0-9]+)(\\s*[x\\-\\*]\\s*([0-9]+))*", Pattern.CASE_INSENSITIVE);
                        Matcher matcher = prodCodePattern.matcher(prodCode);
                        if (matcher.matches() && matcher.groupCount() > 0) {
                            // A code without a quantity counts as one item
                            data.put(matcher.group(1), matcher.group(3) == null ? "1" : matcher.group(3));
                        }
                    } catch (PatternSyntaxException exp) {
                        glue.trigger("qrResult", data);
                    }
                }
                // Fires even when no line matched, with an empty map.
                glue.trigger("qrResult", data);
            }
        }
    }


    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        glue.register("searchText", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invocation) {
                // A text set from the page does not fetch suggestions. It also stops the keyboard
                // from being focused on first appearance. Before that appearance the bar does not
                // exist yet, and viewWillAppear fills it with searchText.
                if (invocation.raw != null && invocation.raw instanceof String) {
                    shouldFocusKeyboard = false;
                    searchText = String.valueOf(invocation.raw);
                    if (searchHeaderView != null) {
                        searchHeaderView.setTextfieldText(searchText);
                        searchSuggestionView.setShouldGetSuggestion(false);
                    }
                }
            }
        });
        glue.register("searchMode", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invocation) {

            }
        });
        // Opens the scanner as the scan button would.
        glue.register("scanProduct", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invocation) {
                showScanView(true);
            }
        });
    }

    @Override
    public HybridPageController initWithPage(String pageUrl) {
        shouldShowStoreHeader = false;
        // Set before super.initWithPage so viewDidLoad adds the filter header; the store header
        // flag is cleared as well.
        shouldShowFilterView = true;
        return super.initWithPage(pageUrl);
    }

    @Override
    public void onSearch(String text) {

        searchText = text;
        HashMap<String, Object> data = new HashMap<>();
        data.put("k", (text.length() > 0) ? text : "");
        glue.trigger("search", data);

        searchSuggestionView.reset();
    }

    @Override
    public void onSuggestedSearch(String text, SearchSuggestion suggestion) {

        // The typed text is nested as search.k, the same key a plain search uses, with the
        // suggestion's own data alongside.
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> search = new HashMap<>();

        search.put("k", text);
        data.put("search", search);
        data.put("suggestion", suggestion.getData());
        glue.trigger("search.withSuggestion", data);
    }

    @Override
    public void searchHeaderShow(Boolean isShow) {
        // Closing the bar hides the keyboard and leaves this screen by popping it without
        // animation.
        if (!isShow) {
            searchHeaderView.hideKeyboard();
            navigationController().popControllerAnimated(false);
        }
    }

    @Override
    public void searchTextFieldDidBeginEditing(EditText textField) {
    }

    @Override
    public void showScanView(Boolean isShow) {
        if (isShow) {
            // Only the camera permission is requested; on denial the scanner is not opened. Scan
            // results are handled by barcodeFound, which listens for "BarcodeFound" while the
            // screen is shown.
            ArrayList<String> perms = new ArrayList<>();
            perms.add(Manifest.permission.CAMERA);
            PermissionHelper.request(RootActivity.getTopInstance(), perms, true, new PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(getContext(), BarcodeScannerActivity.class);
                    getContext().startActivity(intent);
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    @Override
    public void viewWillAppear(ViewController fromViewController, Boolean animated) {
        super.viewWillAppear(fromViewController, animated);
        if (searchHeaderView == null) {
            searchHeaderView = new SearchBar(getContext());
            searchHeaderView.listener = this;
            searchSuggestionView = new SearchResultsView(getContext(), searchHeaderView);

            navigationBar().getTitleTextView().setVisibility(View.GONE);
            navigationBar().addView(searchHeaderView);

            // The suggestion view fills the previous controller's container, pushed down by the
            // navigation bar height so it starts below the bar.
            RelativeLayout.LayoutParams suggestionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            suggestionParams.setMargins(0, navigationBar().getHeight(), 0, 0);
            fromViewController.container().addView(searchSuggestionView, suggestionParams);

            if (shouldFocusKeyboard == true) {
                // Posted to the current thread's looper so the keyboard is shown after this
                // appearance pass, once the bar has been added.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        searchHeaderView.showKeyboard();
                        shouldFocusKeyboard = false;
                    }
                });
            }
        }
        // Refilled on every appearance from searchText, which the page or the last search may have
        // changed.
        searchHeaderView.setTextfieldText(searchText);

        // Paired with the removal in viewWillDisappear.
        EventBus.getInstance().addBlockListener("BarcodeFound", barcodeFound);
    }

    @Override
    public void viewWillDisappear(ViewController toViewController, Boolean animated) {
        super.viewWillDisappear(toViewController, animated);

        EventBus.getInstance().removeBlockListener(barcodeFound);
    }
}
