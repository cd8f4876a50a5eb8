/*
 * Extends a hybrid web page controller with native commands that its embedded page calls by name
 * through the bridge held in glue, all registered once the view has loaded. The commands show the
 * progress HUD and modal pages, run image-based product and region searches, open an image picker,
 * relay HTTP calls to several API clients, start sharing, log analytics events and simulate
 * touches. Most handlers answer later through glue.respondWith with the command's requestId and a
 * flag of 1 for success or 0 for failure, often as an array-shaped string. Generic api calls are
 * kept in _asyncOperations by requestId; replies depend on that entry, and viewWillDispose cancels
 * whatever is still pending. Links to the app's deep link host are caught in openUrl and in URL
 * loading and handed to DeepLinkHandler.
 */
package com.dratelix.ikea.controller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.uikit.NavigationController;
import com.dratelix.uikit.ViewController;

import api.ApiClient;
import app.api.VisualSearchClient;
import app.api2.ServiceUnavailableException;
import app.api2.AuthSession;
import app.api2.SessionSettings;
import app.callback.ApiCallback;
import app.common.AppUtils;
import app.common.BannerUtils;
import app.common.DeepLinkHandler;
import app.common.ImageCompressorBuilder;
import app.common.ImageFiles;
import app.common.LocalizedStrings;
import app.common.ProgressHudManager;
import com.dratelix.ikea.util.ShareManager;
import app.imagepicker.ImagePicker;
import app.imagepicker.ImagePickerListener;
import app.imagepicker.PickerMode;
import app.page.DismissibleScreen;
import app.page.ModalController;
import app.datepicker.EventBus;
import app.datepicker.ManagedWebView;
import app.datepicker.WebViewBridge;
import app.datepicker.WebViewController;
import app.datepicker.TouchSimulator;
import api.client.ApiResponse;
import network.ResponseCallback;
import tracking.ScreenTracker;
import web.WebChromeHandler;
import com.dratelix.serialization.json.JSON;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Commands use glue, so they are registered only from viewDidLoad, after the superclass has set up
 * the page and its bridge; subclasses get every command below through that call.
 */
public class CoreOperationController extends HybridPageController {
    private final String TAG = CoreOperationController.class.getSimpleName();
    /**
     * Pending calls of the api command, keyed by bridge requestId. An entry is added right after
     * its request is issued and removed once its response or non-503 failure has been handled.
     * Success and HTTP error replies are sent only while the entry exists, and viewWillDispose
     * cancels and clears every entry.
     */
    HashMap<Long, Call> _asyncOperations = new HashMap<>();
    /**
     * The one modal opened by ui.modal. A new ui.modal destroys and clears the previous one before
     * building another, and the field stays null when the navigation hook refuses the URL.
     */
    protected ModalController modalNavigationController;

    /**
     * Optional size limit from the latest ui.imagePicker command. The picked image is compressed
     * only when both limits are non-null, and both are cleared after that single use.
     */
    private Integer imagePickerMaxWidth = null;
    private Integer imagePickerMaxHeight = null;

    /**
     * Static, so it is shared by every instance. Once a CustomerAppStatus response header has been
     * forwarded to a page it blocks further forwards, until certain customer calls in the api
     * command set it back to false.
     */
    private static boolean passCustomerAppStatus = false;

    public ModalController getModalNavigationController() {
        return modalNavigationController;
    }

    /**
     * Runs a visual product search on a local image path and answers requestId through
     * getResponseCallback. When bounding has all four keys top, right, bottom and left, the image
     * is first compressed to the search client's maximum size and then cropped to that box;
     * otherwise the file at path is sent unchanged. A null path or an IOException answers at once
     * with the localized products-not-found text and flag 0.
     */
    private void searchProductByImage(String path, long requestId, HashMap<String, Object> bounding) {
        if (path != null) {
            try {
                File resultImageFile = null;
                VisualSearchClient visualSearchClient = ApiClient.getInstance().visualSearch();

                // Each edge goes through String.valueOf and then Double, so values that arrive as
                // Integer, Double or numeric strings all parse; intValue drops any fraction.
                if (bounding != null && bounding.containsKey("top") && bounding.containsKey("right") && bounding.containsKey("bottom") && bounding.containsKey("left")) {

                    int x = Double.valueOf(String.valueOf(bounding.get("left"))).intValue();
                    int y = Double.valueOf(String.valueOf(bounding.get("top"))).intValue();
                    // Width and height come from the edges after truncation, e.g. left 10.7 and
                    // right 110.2 become 10 and 110, giving a width of 100.
                    int width = Double.valueOf(String.valueOf(bounding.get("right"))).intValue() - Double.valueOf(String.valueOf(bounding.get("left"))).intValue();
                    int height = Double.valueOf(String.valueOf(bounding.get("bottom"))).intValue() - Double.valueOf(String.valueOf(bounding.get("top"))).intValue();

                    // A zero-size or inverted box, where right is not past left or bottom is not
                    // below top, falls back to the original file without compressing or cropping.
                    if (width > 0 && height > 0) {
                        File compressedFile = new ImageCompressorBuilder().setMaxSize(visualSearchClient.getMaxWidth(), visualSearchClient.getMaxHeight()).build().compress(getContext(), path, "image.jpg");
                        resultImageFile = ImageFiles.cropImage(compressedFile, x, y, width, height);
                    } else {
                        resultImageFile = new File(path);
                    }
                } else {
                    resultImageFile = new File(path);
                }

                // The search runs asynchronously; the page's reply, success or failure, comes from
                // the callback later and this method returns right away.
                visualSearchClient.searchImage(resultImageFile.getPath(), getResponseCallback(requestId));
            } catch (IOException e) {
                e.printStackTrace();
                glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.products_not_found @}"), 0);
            }
        } else {
            glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.products_not_found @}"), 0);
        }
    }

    /**
     * Asks the search service for the regions it detects in an image. Unlike the product search it
     * always compresses the whole image and never crops, and any exception, not just IOException,
     * answers with the localized regions-not-found text and flag 0.
     */
    private void getRegionByImage(String path, long requestId) {
        if (path != null) {
            try {
                VisualSearchClient visualSearchClient = ApiClient.getInstance().visualSearch();

                File compressedFile = new ImageCompressorBuilder().setMaxSize(visualSearchClient.getMaxWidth(), visualSearchClient.getMaxHeight()).build().compress(getContext(), path, "image.jpg");

                visualSearchClient.searchRegions(compressedFile.getPath(), getResponseCallback(requestId));
            } catch (Exception e) {
                e.printStackTrace();
                glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.regions_not_found @}"), 0);
            }
        } else {
            glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.regions_not_found @}"), 0);
        }
    }

    /**
     * Adapts the bridge to an ApiCallback for the visual search calls and feedback. A successful
     * response passes its body to the page unchanged with flag 1. A failed call, a null response
     * or a body that cannot be read all answer with the localized products-not-found text and flag
     * 0.
     */
    private ApiCallback getResponseCallback(final long requestId) {
        return new ApiCallback() {
            @Override
            public void onFail(Call call, Response response, IOException e) {
                if (response != null && response.code() == 404) {
                    glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.products_not_found @}"), 0);
                } else {
                    glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.products_not_found @}"), 0);
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {
                if (response != null) {
                    try {
                        // An OkHttp body can be consumed once, so it is read straight into the
                        // reply here.
                        glue.respondWith(requestId, response.body().string(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.products_not_found @}"), 0);
                    }
                } else {
                    glue.respondWith(requestId, LocalizedStrings.localize("{@ message.search.products_not_found @}"), 0);
                }
            }
        };
    }

    /**
     * Turns OkHttp headers into a JSON object string mapping each name to one value; for a name
     * that repeats, Headers.get returns the last value, so only that one is kept. Returns an empty
     * string when there are no headers or when serialization throws, and callers insert that
     * string into their payloads unquoted.
     */
    private String stringifyResponseHeader(Headers headers) {
        String result = "";
        try {
            HashMap<String, String> headerMap = new HashMap<>();
            if (headers.size() > 0) {
                // names() yields each distinct header name once, so the map gets one put per name.
                for (String key : headers.names()) {
                    String value = headers.get(key);
                    headerMap.put(key, value);
                }
                result = JSON.stringify(headerMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers every native command on glue. Handlers read their arguments from command.data by
     * short keys, and list-style arguments from command.values; those that answer always reply
     * with the command's requestId.
     */
    public void initExtendedCommands() {

        // Shows the shared progress HUD and sends no reply; ui.hideHud below hides it again.
        glue.register("ui.showHud", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                ProgressHudManager.getInstance().show();
            }
        });

        glue.register("ui.hideHud", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                ProgressHudManager.getInstance().hideHud();
            }
        });

        // Opens a web page as a modal over this controller's navigation stack, with a configurable
        // height. No reply is sent to the page.
        glue.register("ui.modal", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Only one modal is kept: the old one is destroyed and the field cleared, so a
                // refused navigation below leaves it null.
                if (modalNavigationController != null) {
                    modalNavigationController.destroy();
                    modalNavigationController = null;
                }

                // p is a partial URL and u an absolute one; u is used whenever it is present, and
                // t is an optional title.
                String partialUrl = (String) command.data.get("p");
                String absoluteUrl = command.data.get("u") != null ? (String) command.data.get("u") : null;
                String title = command.data.get("t") != null ? (String) command.data.get("t") : null;
                // Height starts at the status bar height. A positive h replaces it with h
                // converted to pixels; zero or a negative h is converted and added, so h of 0
                // keeps the status bar height and h of -20 shrinks it by 20 dp.
                int height = BannerUtils.getStatusBarHeight(getContext());
                if (command.data.get("h") != null) {
                    // h must arrive as an Integer for this cast to unbox.
                    int value = (int) command.data.get("h");
                    if (value <= 0) {
                        height += AppUtils.dipToPxRounded(value);
                    } else {
                        height = AppUtils.dipToPxRounded(value);
                    }
                }

                RelativeLayout modalContainer = new RelativeLayout(getContext());

                // shouldNavigateUrlWithTitle lets the controller refuse the URL; when it returns
                // false no factory is called and the field stays null.
                if (absoluteUrl != null) {
                    if (shouldNavigateUrlWithTitle(absoluteUrl, title)) {
                        modalNavigationController = new ModalController.ModalControllerFactory(modalContainer, height).attachToNavigator(absoluteUrl, navigationController(), title);
                    }
                } else {
                    if (shouldNavigateUrlWithTitle(partialUrl, title)) {
                        modalNavigationController = new ModalController.ModalControllerFactory(modalContainer, height).attachToNavigator(partialUrl, navigationController(), title);
                    }
                }
                // A vetoed navigation builds no modal.
                if (modalNavigationController == null) return;
                // The context is set only after a modal exists.
                modalNavigationController.setContext(getContext());

                // Presenting is posted to the container so it runs on the UI thread after this
                // handler returns; without a container the modal is built and kept but never
                // shown.
                if (container() != null) {
                    container().post(new Runnable() {
                        @Override
                        public void run() {
                            presentViewController(modalNavigationController, true, null);
                        }
                    });
                }
            }
        });

        // Downloads the image at u to a local file and then runs the product search on it with the
        // optional bounding box r. A null path from the download ends in the not-found reply
        // inside searchProductByImage.
        glue.register("nyris.searchByLinkImage", 0, command -> {
            String url = (String) command.data.get("u");
            final HashMap<String, Object> bounding = command.data.containsKey("r") ? (HashMap<String, Object>) command.data.get("r") : null;

            ImageFiles.downloadImage(getContext(), url, new ImageFiles.OnFinishCallback() {
                @Override
                public void onFinish(String path) {
                    searchProductByImage(path, command.requestId, bounding);
                }
            });
        });

        // Same product search for an image that u already names as a local path; no download step.
        glue.register("nyris.searchByLocalImage", 0, command -> {
            String url = (String) command.data.get("u");
            @SuppressWarnings("unchecked") final HashMap<String, Object> bounding = command.data.containsKey("r") ? (HashMap<String, Object>) command.data.get("r") : null;
            searchProductByImage(url, command.requestId, bounding);
        });

        // Region detection for a local image path in u; a null path answers with the
        // regions-not-found text.
        glue.register("nyris.regionByLocalImage", 0, command -> {
            String path = (String) command.data.get("u");
            getRegionByImage(path, command.requestId);
        });

        // Downloads the image at u first and runs region detection on the resulting path.
        glue.register("nyris.regionByLinkImage", 0, command -> {
            String url = (String) command.data.get("u");

            ImageFiles.downloadImage(getContext(), url, new ImageFiles.OnFinishCallback() {
                @Override
                public void onFinish(String path) {
                    getRegionByImage(path, command.requestId);
                }
            });
        });

        // Sends the map in d as search feedback and replies through the shared search callback, so
        // a failure answers with the products-not-found text.
        glue.register("nyris.feedback", 0, command -> {
            @SuppressWarnings("unchecked") final HashMap<String, Object> data = (HashMap<String, Object>) command.data.get("d");
            VisualSearchClient visualSearchClient = ApiClient.getInstance().visualSearch();
            visualSearchClient.sendFeedback(data, getResponseCallback(command.requestId));
        });

        // Lets the user choose camera or gallery in a list dialog, then launches the picker on the
        // current activity. Size limits are set only when both maxWidth and maxHeight keys exist;
        // each is parsed from its string form, so 800 and "800" both work, and a missing key pair
        // clears any earlier limits.
        glue.register("ui.imagePicker", 0, command -> {
            if (command.data.containsKey("maxWidth") && command.data.containsKey("maxHeight")) {
                imagePickerMaxWidth = command.data.get("maxWidth") != null ? Integer.valueOf(command.data.get("maxWidth").toString()) : null;
                imagePickerMaxHeight = command.data.get("maxHeight") != null ? Integer.valueOf(command.data.get("maxHeight").toString()) : null;
            } else {
                imagePickerMaxWidth = null;
                imagePickerMaxHeight = null;
            }

            String[] options = new String[2];
            options[0] = LocalizedStrings.localize("{@ title.source_camera @}");
            options[1] = LocalizedStrings.localize("{@ title.source_gallery @}");
            AppUtils.showListDialog(getContext(), LocalizedStrings.localize("{@ title.source_options @}"), options, (di, which) -> {
                // Index 0 is the camera entry; any other choice opens the gallery.
                PickerMode mode = which == 0 ? PickerMode.CameraPicker : PickerMode.ImagePicker;
                ImagePicker.launch(IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity(), mode, new ImagePickerListener() {
                    @Override
                    public void onPickedSuccess(File file) {
                        File resultFile = file;
                        // The limits are cleared after one use, so a later pick without them sends
                        // the file uncompressed.
                        if (imagePickerMaxWidth != null && imagePickerMaxHeight != null) {
                            resultFile = new ImageCompressorBuilder().setMaxSize(imagePickerMaxWidth, imagePickerMaxHeight).build().compress(getContext(), file.getPath(), "imagepicker.jpg");
                            imagePickerMaxWidth = null;
                            imagePickerMaxHeight = null;
                        }
                        // The page receives the file's path string with flag 1.
                        glue.respondWith(command.requestId, resultFile.toString(), 1);
                    }

                    @Override
                    public void onPickedFail() {
                        // A failed pick answers with an empty string and flag 0.
                        glue.respondWith(command.requestId, "", 0);
                    }
                });
            });
        });

        //noinspection Duplicates
        glue.register("api", 1, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand params) {
                // Relays an HTTP call through ApiClient.requestWithOptions: c is the endpoint, d
                // the request body, values[0] the method and values[1] a header map. Before the
                // success reply is sent, the response updates app state by endpoint: cart calls
                // broadcast cart.updated, customer writes refresh the auth session, shopping list
                // calls broadcast list.updated and remember the list id, and a CustomerAppStatus
                // header may raise a page event.
                Object requestData = params.data.get("d");
                final String endpoint = (String) params.data.get("c");
                final CoreOperationController outer = CoreOperationController.this;

                // values[0] is the HTTP method; with no values it is null.
                final String method = params.values.size() > 0 ? (String) params.values.get(0) : null;

                // Headers are built only when a second value exists; otherwise null is passed and
                // the store header below is skipped too. Non-string header values are sent in
                // their toString form, e.g. 5 becomes "5".
                HashMap<String, String> headers = null;
                @SuppressWarnings("unchecked") HashMap<String, Object> other = null;
                if (params.values.size() > 1) {
                    headers = new HashMap<>();
                    other = (HashMap<String, Object>) params.values.get(1);
                    for (String key : other.keySet()) {
                        Object value = other.get(key);
                        if (value instanceof String) {
                            headers.put(key, (String) value);
                        } else {
                            String valueString = value.toString();
                            headers.put(key, valueString);
                        }
                    }
                }

                // The store header is added only to an existing header map: in list mode with a
                // remembered physical store it carries that store's Id, in cart mode it is "-1",
                // otherwise it is left out. List mode wins when both flags are present.
                if (headers != null) {
                    if (isListMode() && SessionSettings.getInstance().getLastUsedPhysicalStore().keySet().toArray().length > 0) {
                        headers.put("store", SessionSettings.getInstance().getLastUsedPhysicalStore().get("Id").toString());
                    } else if (isCartMode()) {
                        headers.put("store", "-1");
                    }
                }

                Call call = ApiClient.getInstance().requestWithOptions(endpoint, method, requestData, new ResponseCallback() {
                    @Override
                    public void onResponse(Call call, ApiResponse response) {

                        // Success and error paths reply with different payload shapes: a
                        // two-element array on success, a three-element array with the status code
                        // on error.
                        if (response.isSuccessful()) {


                            String responseString = (String) response.body();

                            // GET, POST, DELETE and PUT on any shopping/cart endpoint parse the
                            // body and broadcast it as cart.updated to EventBus listeners; a parse
                            // failure is only logged and the reply still goes out.
                            if (endpoint.startsWith("shopping/cart") && (method.equals("GET") || method.equals("POST") || method.equals("DELETE") || method.equals("PUT"))) {
                                try {
                                    @SuppressWarnings({"unchecked"}) HashMap<String, Object> cartData = (HashMap<String, Object>) JSON.parse(responseString);
                                    EventBus.getInstance().notifyEvent("cart.updated", cartData, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ((endpoint.equals("customer") || endpoint.equals("customer/login") || endpoint.equals("customer/activatebysms")
                                    || endpoint.equals("customer/deactivate") || endpoint.equals("customer/deleteAccount") || endpoint.equals("customer/updatephone"))
                                    && (method.equals("POST") || method.equals("DELETE") || method.equals("PUT"))) {
                                // Customer write responses replace the stored user data. POST and
                                // DELETE always clear the CustomerAppStatus flag; PUT clears it
                                // only when the body has no UpdateSubscriptions value or that
                                // value is true, so a PUT with UpdateSubscriptions false leaves
                                // the flag unchanged.
                                AuthSession.getInstance().setUserDataFromJson(responseString);
                                if (!method.equals("PUT")) {
                                    passCustomerAppStatus = false;
                                } else {
                                    Object paramsData = null;

                                    // requestData is cast to a map here, so a customer PUT body
                                    // must be a map.
                                    if (requestData != null)
                                        paramsData = ((HashMap<String, Object>) requestData).get("UpdateSubscriptions");
                                    if (paramsData == null)
                                        passCustomerAppStatus = false;
                                    else if (paramsData.equals(true))
                                        passCustomerAppStatus = false;
                                }
                            } else if (endpoint.startsWith("shoppinglist") && (!endpoint.endsWith("calculateshippingprice") && !endpoint.endsWith("calculateassemblyprice"))) {

                                // Shopping list endpoints other than the shipping and assembly
                                // price calculations end up here. A parsed body is broadcast as
                                // list.updated unless the endpoint contains articlecheck; a body
                                // that fails to parse only skips the broadcast.
                                Object listData = null;
                                try {
                                    listData = (HashMap<String, Object>) JSON.parse(responseString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (listData != null && !endpoint.contains("articlecheck")) {
                                    final HashMap<String, Object> _data = (HashMap<String, Object>) listData;
                                    // Posted to the top activity's UI thread, while the cart
                                    // broadcast above fires on whatever thread runs this callback.
                                    RootActivity.getTopInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getInstance().notifyEvent("list.updated", _data, null);
                                        }
                                    });
                                }

                                // After a POST the second path segment becomes the current list
                                // id, e.g. shoppinglist/abc/items stores abc; a bare shoppinglist
                                // POST has a single segment and stores nothing.
                                if (method.equals("POST")) {
                                    String[] keyArray = endpoint.split("\\/");
                                    if (keyArray.length > 1) {
                                        SessionSettings.getInstance().setCurrentListId(keyArray[1]);
                                    }
                                }

                            }
                            // CustomerAppStatus Kontrolü
                            if (response.headers().get("CustomerAppStatus") != null) {
                                // The status is forwarded at most once until the flag is cleared
                                // again; the trigger is posted to the main looper so the page
                                // event is raised on the main thread.
                                if (!passCustomerAppStatus) {
                                    passCustomerAppStatus = true;
                                    String status = response.headers().get("CustomerAppStatus");
                                    HashMap<String, Object> data = new HashMap<>();
                                    data.put("status", status);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            glue.trigger("CustomerAppStatus", data);
                                        }
                                    });
                                }
                            }

                            // All state updates and broadcasts above happen before the page gets
                            // its reply, and the reply is sent only while the request is still
                            // pending.
                            respondWithBodyAndHeaders(response, outer, params.requestId);

                        } else {
                            // The error reply is a three-element array string: the raw body or an
                            // empty JSON string, an empty header slot, and the status code. A 400
                            // with body {"m":1} gives [{"m":1}, "", 400]; the body is inserted
                            // unquoted, so the page can parse it only if it is already JSON.
                            String responseString = (String) response.body();
                            String payload = String.format("[%s, %s, %d]",
                                    (responseString == null) ? "\"\"" : responseString,
                                    "\"\"", response.code());

                            // Sent only while the request is still in _asyncOperations, i.e. it
                            // has not been cancelled by viewWillDispose.
                            if (_asyncOperations.containsKey(params.requestId)) {
                                WebViewBridge glue = outer.glue;
                                if (glue != null) {
                                    glue.respondWith(params.requestId, payload, 0);
                                }
                            }
                        }

                        // The entry is removed only after either reply, so the pending checks in
                        // both reply paths still find it.
                        if (_asyncOperations.containsKey(params.requestId)) {
                            _asyncOperations.remove(params.requestId);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        // A 503 reported as ServiceUnavailableException sets the application's
                        // isUpdateChecked flag and replies with a list holding one map, Code to
                        // "503", as an object rather than a string. This path checks no pending
                        // entry and removes none.
                        if (e instanceof ServiceUnavailableException) {
                            IkeaApplication.getInstance().isUpdateChecked = true;

                            HashMap<String, String> dataMap = new HashMap<>();
                            dataMap.put("Code", "503");
                            List<Map<String, String>> dataArray = new ArrayList<>();
                            dataArray.add(dataMap);

                            glue.respondWith(params.requestId, dataArray, 0);
                        } else {

                            if (_asyncOperations.containsKey(params.requestId)) {
                                _asyncOperations.remove(params.requestId);
                            }

                            // Any other failure removes the pending entry and replies with an
                            // empty JSON string followed by the exception text inside quotes, with
                            // flag 0; this reply is sent whether or not the entry existed.
                            String payload = String.format("[%s, \"%s\"]", "\"\"", e.toString());
                            WebViewBridge glue = outer.glue;
                            if (glue != null) {
                                glue.respondWith(params.requestId, payload, 0);
                            }
                        }
                    }
                }, false, headers, true);
                // The Call is stored so viewWillDispose can cancel it and so later replies can be
                // matched to a pending entry.
                _asyncOperations.put(params.requestId, call);
            }
        });

        //noinspection Duplicates
        glue.register("personaclickApi", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand params) {
                // Relays a call through the personaClick sender of ApiClient: e is the endpoint, d
                // the body, values[0] the method and values[1] headers, stringified as in the api
                // command. Both outcomes reply with the array string [body, headersJson, status],
                // with flag 1 on success and 0 on failure; nothing is tracked, so these calls are
                // not cancelled on dispose.
                Object requestData = params.data.get("d");
                String endpoint = (String) params.data.get("e");
                final CoreOperationController outer = CoreOperationController.this;

                String method = null;
                if (params.values.size() > 0) {
                    method = (String) params.values.get(0);
                }

                HashMap<String, String> headers = null;
                @SuppressWarnings("unchecked") HashMap<String, Object> other = null;
                if (params.values.size() > 1) {
                    headers = new HashMap<>();
                    other = (HashMap<String, Object>) params.values.get(1);
                    for (String key : other.keySet()) {
                        Object value = other.get(key);
                        if (value instanceof String) {
                            headers.put(key, (String) value);
                        } else {
                            String valueString = value.toString();
                            headers.put(key, valueString);
                        }
                    }
                }

                ApiClient.getInstance().personaClick().send(endpoint, method, requestData, headers, new ApiCallback() {

                    @Override
                    public void onFail(Call call, Response response, IOException e) {
                        if (outer.glue != null) {
                            String responseString = "";
                            try {
                                // The body is read first; if that throws, including when there is
                                // no response at all, the exception's message is used instead.
                                responseString = response.body().string();
                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage(), ex);
                                try {
                                    responseString = e.getMessage();
                                } catch (Exception ex2) {
                                    Log.e(TAG, ex2.getMessage(), ex2);
                                }
                            }

                            // Without a response the payload stays null, and null is sent with
                            // flag 0.
                            String payload = null;
                            if (response != null) {
                                payload = String.format("[%s, %s, %d]",
                                        responseString,
                                        stringifyResponseHeader(response.headers()),
                                        response.code()
                                );
                            }
                            outer.glue.respondWith(params.requestId, payload, 0);
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response) {
                        if (outer.glue != null) {
                            String headerJson = stringifyResponseHeader(response.headers());
                            String content = "";
                            try {
                                content = response.body().string();
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            // Body and header JSON are inserted unquoted; a response without
                            // headers leaves an empty slot, giving for example [{"a":1}, , 200].
                            String payload = String.format("[%s, %s, %d]", content, headerJson, response.code());
                            glue.respondWith(params.requestId, payload, 1);
                        }
                    }
                });
            }
        });

        //noinspection Duplicates
        glue.register("msapi", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand params) {
                // Same relay and reply shapes as the previous command, sent through msApi. On
                // failure a null body is skipped and leaves the body slot empty instead of falling
                // back to the exception message.
                Object requestData = params.data.get("d");
                String endpoint = (String) params.data.get("e");
                final CoreOperationController outer = CoreOperationController.this;

                String method = null;
                if (params.values.size() > 0) {
                    method = (String) params.values.get(0);
                }

                HashMap<String, String> headers = null;
                @SuppressWarnings("unchecked") HashMap<String, Object> other = null;
                if (params.values.size() > 1) {
                    headers = new HashMap<>();
                    other = (HashMap<String, Object>) params.values.get(1);
                    for (String key : other.keySet()) {
                        Object value = other.get(key);
                        if (value instanceof String) {
                            headers.put(key, (String) value);
                        } else {
                            String valueString = value.toString();
                            headers.put(key, valueString);
                        }
                    }
                }

                ApiClient.getInstance().msApi().send(endpoint, method, requestData, headers, new ApiCallback() {

                    @Override
                    public void onFail(Call call, Response response, IOException e) {
                        if (outer.glue != null) {
                            String responseString = "";
                            try {
                                // Only an exception while reading switches to the exception
                                // message; a missing body keeps the empty string.
                                if (response.body() != null)
                                    responseString = response.body().string();
                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage(), ex);
                                try {
                                    responseString = e.getMessage();
                                } catch (Exception ex2) {
                                    Log.e(TAG, ex2.getMessage(), ex2);
                                }
                            }

                            String payload = null;
                            if (response != null) {
                                payload = String.format("[%s, %s, %d]",
                                        responseString,
                                        stringifyResponseHeader(response.headers()),
                                        response.code()
                                );
                            }
                            outer.glue.respondWith(params.requestId, payload, 0);
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response) {
                        if (outer.glue != null) {
                            String headerJson = stringifyResponseHeader(response.headers());
                            String content = "";
                            try {
                                content = response.body().string();
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            String payload = String.format("[%s, %s, %d]", content, headerJson, response.code());
                            glue.respondWith(params.requestId, payload, 1);
                        }
                    }
                });
            }
        });

        //noinspection Duplicates
        glue.register("ptagapi", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(final WebViewBridge.InvokedCommand params) {
                // Same relay through ptagApi, with the same reply shapes and the same null-body
                // handling as the msApi command.
                Object requestData = params.data.get("d");
                String endpoint = (String) params.data.get("e");
                final CoreOperationController outer = CoreOperationController.this;

                String method = null;
                if (params.values.size() > 0) {
                    method = (String) params.values.get(0);
                }

                HashMap<String, String> headers = null;
                @SuppressWarnings("unchecked") HashMap<String, Object> other = null;
                if (params.values.size() > 1) {
                    headers = new HashMap<>();
                    other = (HashMap<String, Object>) params.values.get(1);
                    for (String key : other.keySet()) {
                        Object value = other.get(key);
                        if (value instanceof String) {
                            headers.put(key, (String) value);
                        } else {
                            String valueString = value.toString();
                            headers.put(key, valueString);
                        }
                    }
                }

                ApiClient.getInstance().ptagApi().send(endpoint, method, requestData, headers, new ApiCallback() {
                    @Override
                    public void onFail(Call call, Response response, IOException e) {
                        if (outer.glue != null) {
                            String responseString = "";
                            try {
                                if (response.body() != null)
                                    responseString = response.body().string();
                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage(), ex);
                                try {
                                    responseString = e.getMessage();
                                } catch (Exception ex2) {
                                    Log.e(TAG, ex2.getMessage(), ex2);
                                }
                            }

                            String payload = null;
                            if (response != null) {
                                payload = String.format("[%s, %s, %d]", responseString, stringifyResponseHeader(response.headers()), response.code());
                            }
                            outer.glue.respondWith(params.requestId, payload, 0);
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response) {
                        if (outer.glue != null) {
                            String headerJson = stringifyResponseHeader(response.headers());
                            String content = "";
                            try {
                                content = response.body().string();
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            String payload = String.format("[%s, %s, %d]", content, headerJson, response.code());
                            glue.respondWith(params.requestId, payload, 1);
                        }
                    }
                });
            }
        });

        glue.register("ui.presentShare", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {

                // Builds the parameter map for ShareManager from short keys: t is the title
                // (upper-cased), c the content, ct the content title, o the option index, e image
                // pairs, iu an image file name and su a value passed through. Missing text keys
                // become empty strings, and no reply is sent to the page.
                if (command.data != null) {

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("title", (command.data.get("t") != null) ? command.data.get("t").toString().toUpperCase() : "");
                    params.put("content", (command.data.get("c") != null) ? command.data.get("c").toString() : "");
                    params.put("contentTitle", (command.data.get("ct") != null) ? command.data.get("ct").toString() : "");

                    // o is parsed from its string form and defaults to 0, so 2 and "2" both give
                    // 2; the same number is stored in the map and passed to ShareManager.
                    int option = (command.data.get("o") != null) ? Integer.valueOf(command.data.get("o").toString()) : 0;
                    params.put("option", option);

                    if (command.data.get("e") != null && !command.data.get("e").equals("")) {
                        // e is split on commas and read as overlapping pairs, each element keyed
                        // to the next: "a,b,c" gives {a:b, b:c}, and a single element gives an
                        // empty map.
                        String[] bd = command.data.get("e").toString().split(",");
                        HashMap<String, String> img = new HashMap<>();
                        for (int x = 0; x < bd.length - 1; x++) {
                            img.put(bd[x], bd[x + 1]);
                        }
                        params.put("image", img);
                    }
                    if (command.data.get("iu") != null && !command.data.get("iu").equals("")) {
                        String imageUrl = command.data.get("iu").toString();
                        Log.e("URLL:", imageUrl);
                        // The full image address is the store.server system property, or the
                        // built-in default host, followed by a fixed 500_500 product path and the
                        // given name.
                        params.put("imageUrl", System.getProperty("store.server", "https://cdn.store.example") + "/urunler/500_500/" + imageUrl);
                    }
                    if (command.data.get("su") != null) {
                        params.put("su", command.data.get("su").toString());
                    }

                    // The share starts from ShareManager's constructor; the instance is not kept.
                    new ShareManager(option, RootActivity.getTopInstance(), params);

                }
            }
        });

        glue.register("adjust.customEvent", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Tracks an Adjust event named e. Revenue r is attached in TRY only when it
                // arrives as a Double or an Integer (150 becomes 150.0); any other type is
                // ignored. d must be a list of string maps, and every entry of every map becomes a
                // partner parameter.
                if (command.data != null) {
                    String eventName = (String) command.data.get("e");
                    Object revenue = command.data.get("r");
                    Object extraParams = command.data.get("d");
                    AdjustEvent event = new AdjustEvent(eventName);
                    if (revenue != null) {
                        if (revenue instanceof Double) {
                            event.setRevenue((Double) revenue, "TRY");
                        } else if (revenue instanceof Integer) {
                            double revenueValue = Double.parseDouble(revenue.toString());
                            event.setRevenue(revenueValue, "TRY");
                        }
                    }
                    if (extraParams != null) {
                        for (LinkedHashMap<String, String> hm : (ArrayList<LinkedHashMap>) extraParams) {
                            for (Map.Entry<String, String> entry : hm.entrySet()) {
                                event.addPartnerParameter(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    Adjust.trackEvent(event);
                }
            }
        });

        glue.register("GAI.trackCustomEvent", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Logs a Firebase Analytics event named e with each entry of map d as a string
                // parameter, e.g. 3 becomes "3". A missing or empty name is logged and the command
                // dropped; no reply is sent either way. The Firebase instance comes from the
                // current activity.
                if (command.data != null) {
                    Activity activity = IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity();
                    Bundle parameters = new Bundle();
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

                    String eventName = (String) command.data.get("e");
                    if (eventName == null || eventName.isEmpty()) {
                        Log.e(TAG, "GAI.trackCustomEvent e(eventName) must not be empty or null!");
                        return;
                    }

                    // d is required: it is iterated without a null check.
                    LinkedHashMap<String, Object> params = (LinkedHashMap<String, Object>) command.data.get("d");

                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        parameters.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }

                    firebaseAnalytics.logEvent(eventName, parameters);
                }
            }
        });

        glue.register("GAI.createTransaction", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Logs an ecommerce_purchase event. r, t and s become value, tax and shipping only
                // when they arrive as a Double or an Integer, with Integers converted, e.g. 150
                // becomes 150.0. The transaction id from tID, a fixed affiliation and TRY as
                // currency are always added, and no reply is sent.
                if (command.data != null) {
                    Activity activity = IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity();
                    Bundle parameters = new Bundle();

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    String transactionID = (String) command.data.get("tID");
                    Object revenue = command.data.get("r");
                    Object tax = command.data.get("t");
                    Object shipping = command.data.get("s");

                    if (revenue != null) {
                        if (revenue instanceof Double) {
                            parameters.putDouble("value", (Double) revenue);
                        } else if (revenue instanceof Integer) {
                            double revenueValue = Double.parseDouble(revenue.toString());
                            parameters.putDouble("value", revenueValue);
                        }
                    }
                    if (tax != null) {
                        if (tax instanceof Double) {
                            parameters.putDouble("tax", (Double) tax);
                        } else if (tax instanceof Integer) {
                            double taxValue = Double.parseDouble(tax.toString());
                            parameters.putDouble("tax", taxValue);
                        }
                    }
                    if (shipping != null) {
                        if (shipping instanceof Double) {
                            parameters.putDouble("shipping", (Double) shipping);
                        } else if (shipping instanceof Integer) {
                            double shippingValue = Double.parseDouble(shipping.toString());
                            parameters.putDouble("shipping", shippingValue);
                        }
                    }

                    parameters.putString("transaction_id", transactionID);
                    parameters.putString("affiliation", "MobileApp");
                    parameters.putString("currency", "TRY");

                    firebaseAnalytics.logEvent("ecommerce_purchase", parameters);
                }
            }
        });

        glue.register("GAI.addProductToTransaction", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Logs add_to_cart for one product of a transaction, with name n, SKU s and
                // category c as strings. Price p is accepted as a Double or an Integer and
                // quantity q as a Long or an Integer; other number types are skipped, so a
                // quantity sent as 2.0 is not recorded.
                if (command.data != null) {
                    Activity activity = IkeaApplication.getInstance().getLifecycleTracker().getCurrentActivity();
                    Bundle parameters = new Bundle();

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    String transactionID = (String) command.data.get("tID");
                    String productName = (String) command.data.get("n");
                    String productSKU = (String) command.data.get("s");
                    String category = (String) command.data.get("c");
                    Object price = command.data.get("p");
                    Object quantity = command.data.get("q");

                    if (price != null) {
                        if (price instanceof Double) {
                            parameters.putDouble("price", (Double) price);
                        } else if (price instanceof Integer) {
                            double revenueValue = Double.parseDouble(price.toString());
                            parameters.putDouble("price", revenueValue);
                        }
                    }
                    if (quantity != null) {
                        if (quantity instanceof Long) {
                            parameters.putLong("quantity", (Long) quantity);
                        } else if (quantity instanceof Integer) {
                            long quantityValue = Long.parseLong(quantity.toString());
                            parameters.putLong("quantity", quantityValue);
                        }
                    }

                    parameters.putString("transaction_id", transactionID);
                    parameters.putString("item_name", productName);
                    parameters.putString("item_id", productSKU);
                    parameters.putString("item_category", category);
                    parameters.putString("currency", "TRY");

                    firebaseAnalytics.logEvent("add_to_cart", parameters);
                }
            }
        });

        //noinspection Duplicates
        glue.register("utils.focus", 0, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // x and y arrive as strings in dp relative to the web view. Each is converted to
                // pixels and shifted by the web view's screen position, then a touch is simulated
                // on the container there and the page gets flag 1. If dipToPx turns 10 into 20 and
                // the web view starts at screen x 5, the touch lands at x 25.
                if (command.data != null) {
                    String x = (String) command.data.get("x");
                    String y = (String) command.data.get("y");
                    float positionX = AppUtils.dipToPx(Float.valueOf(x)) + BannerUtils.getLocationOnScreen((View) glue.webView).x;
                    float positionY = AppUtils.dipToPx(Float.valueOf(y)) + BannerUtils.getLocationOnScreen((View) glue.webView).y;
                    TouchSimulator.simulateTouch(container(), positionX, positionY);
                    glue.respondWith(command.requestId, null, 1);
                }
            }
        });

        glue.register("ui.disableNavigationSwipe", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                // Turns off swiping of the top activity's slide menu; ui.enableNavigationSwipe
                // below turns it back on. Neither sends a reply.
                RootActivity.getTopInstance().getSlideMenu().setSlideEnabled(false);
            }
        });

        glue.register("ui.enableNavigationSwipe", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                RootActivity.getTopInstance().getSlideMenu().setSlideEnabled(true);
            }
        });

    }

    /**
     * Only presence is checked: any non-null isListMode in the page context, even false, counts as
     * list mode.
     */
    protected Boolean isListMode() {
        Object listMode = glue.contextData.get("isListMode");
        if (listMode != null) {
            return true;
        }
        return false;
    }

    /**
     * Same presence check for isCartMode; used only when choosing the store header for api calls.
     */
    private Boolean isCartMode() {
        Object cartMode = glue.contextData.get("isCartMode");
        if (cartMode != null) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean openUrl(String url, HashMap<String, Object> params) {
        // URLs that start with http and whose host equals the deep link host close the slide menu
        // and go to DeepLinkHandler on this controller's navigation stack, or on the root one when
        // this controller has none, and report true. Every other URL goes to the superclass.
        Uri uri = Uri.parse(url);
        if (url.startsWith("http") && uri.getHost().equals(getContext().getString(R.string.deep_link_host))) {
            RootActivity.getTopInstance().getSlideMenu().close(true);

            NavigationController nvc = navigationController();
            nvc = (nvc != null) ? nvc : RootActivity.getTopInstance().getNavigationController();
            DeepLinkHandler.handleDeepLink(uri, "rollo", nvc);
            return true;
        }
        return super.openUrl(uri.toString(), params);
    }

    /**
     * Sends a successful reply as the array string [body, headersJson] with flag 1, writing null
     * when there is no body. It replies only while requestId is still pending and leaves removing
     * the entry to the caller; glue is taken from outer.
     */
    public void respondWithBodyAndHeaders(ApiResponse response, CoreOperationController outer, long requestId) {
        String headerJson = stringifyResponseHeader(response.headers());
        Object responseString = response.body();
        String payload = String.format("[%s, %s]",
                (responseString == null) ? "null" : (String) responseString,
                headerJson);

        if (_asyncOperations.containsKey(requestId)) {
            WebViewBridge glue = outer.glue;
            if (glue != null) {
                glue.respondWith(requestId, payload, 1);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewController view, String url, Boolean isMainFrame) {
        // Same deep-link handling for URLs loading inside the web view, but here the host
        // comparison ignores case, any scheme matches, and a null host falls through to the
        // superclass. Returning true reports the URL as handled here.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null && host.equalsIgnoreCase(view.getContext().getString(R.string.deep_link_host))) {
            RootActivity.getTopInstance().closeSlideMenu();

            NavigationController nvc = navigationController();
            nvc = (nvc != null) ? nvc : RootActivity.getTopInstance().getNavigationController();
            DeepLinkHandler.handleDeepLink(uri, "rollo", nvc);

            return true;
        }
        return super.shouldOverrideUrlLoading(view, url, isMainFrame);
    }

    @Override
    public void viewDidLoad() {
        // The superclass must finish first so glue and its web view exist; then the chrome handler
        // is installed and every command registered.
        super.viewDidLoad();
        WebChromeHandler webChromeHandler = new WebChromeHandler(glue, container(), container());
        ((ManagedWebView) glue.webView).setWebChromeClient(webChromeHandler);

        initExtendedCommands();
    }

    @Override
    public void viewWillAppear(ViewController viewController, Boolean appearedAtBack) {
        // The screen is tracked for the top activity before the superclass handles the appearance.
        ScreenTracker.trackScreen(RootActivity.getTopInstance());
        super.viewWillAppear(viewController, appearedAtBack);
    }

    @Override
    public void viewWillDisappear(ViewController viewController, Boolean disappearedToBack) {
        // Only screens that implement DismissibleScreen track again when they disappear, recording
        // whatever the top activity now shows.
        if (this instanceof DismissibleScreen) {
            ScreenTracker.trackScreen(RootActivity.getTopInstance());
        }
        super.viewWillDisappear(viewController, disappearedToBack);
    }

    @Override
    public void viewWillDispose() {
        super.viewWillDispose();
        // Cancels every pending api call and empties the map through the iterator, which allows
        // removal while iterating. Afterwards, success and HTTP error replies for those calls find
        // no entry and are not sent.
        for (Iterator<Map.Entry<Long, Call>> it = _asyncOperations.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Call> item = it.next();
            Call call = item.getValue();

            call.cancel();
            it.remove();
        }
    }
}
