/*
 * Shows a store's detail page as a web view with a native map header that scrolls along with the
 * page. viewDidLoad builds the map lazily through mapView(), unless the controller just below in
 * the navigation stack is of the same class. The lifecycle methods forward resume, pause and
 * destroy to the map only when it exists. The page drives the map through the setMapLocation
 * command, which stores the coordinates, places a marker, centres the camera and adds the overlay
 * buttons. Those buttons either open a directions app or send a bus.click event back to the page.
 */
package com.dratelix.ikea.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelix.ikea.IkeaApplication;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.ViewController;

import app.api2.SessionSettings;
import app.common.AppUtils;
import app.datepicker.WebViewBridge;

import java.util.HashMap;
import java.util.List;

import mapviews.DefaultMapView;
import mapviews.GoogleMapView;
import mapviews.HuaweiMapView;

import maps.MapReadyListener;
import maps.MapView;

import geo.GeoCoordinates;
import mobile.MapProvider;

public class StoreDetailViewController extends BaseOperationController implements View.OnClickListener {

    /**
     * Null until mapView() builds it, and set back to null by destroy(). Every lifecycle call
     * checks it first, so a nested controller never creates a map.
     */
    private MapView _mapView;
    /**
     * Kept so the scroll callback can change the container's top margin in place.
     */
    private RelativeLayout.LayoutParams _mapParams;
    private RelativeLayout _mapContainer;
    private boolean isButtonHighlighted;
    private Button directionsButton;
    private Button busButton;
    /**
     * Null until the page sends setMapLocation. focusMap() does nothing while it is null, and the
     * directions button is only created after it is set.
     */
    private GeoCoordinates coordinates;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        isButtonHighlighted = false;

        // When the controller just below is also a store detail, no map is built. _mapView then
        // stays null, so the resume, pause and destroy calls and setMapLocation below are skipped.
        if (!isNested()) {
            mapView();
        }
    }

    @Override
    protected void loadView() {
        // Cleared before super.loadView() is called, so any read of them inside it already sees
        // FALSE.
        shouldStickyButton = shouldShowStoreHeader = Boolean.FALSE;
        super.loadView();
    }

    // Webview özel kodları
    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        // Haritanın hareket ettirilmesi
        glue.register("setMapLocation", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {
                HashMap data = command.data;
                // The page must send Latitude and Longitude; a missing key or non-numeric text
                // throws here. Nothing happens while no map exists.
                if (data != null && _mapView != null) {
                    double lat = Double.parseDouble(data.get("Latitude").toString());
                    double lon = Double.parseDouble(command.data.get("Longitude").toString());

                    // Stored before focusMap() so that both this call and the map-ready callback
                    // read the latest position.
                    coordinates = new GeoCoordinates(lat, lon);
                    focusMap();

                    // Runs only after coordinates is set, which the directions button's click
                    // handler relies on.
                    setMapButtons();
                }
            }
        });

        // The handler body is empty, so the page can call this command and nothing happens.
        glue.register("removeIconForStore", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand command) {

            }
        });
    }
    // /.Webview özel kodları


    @Override
    public void viewWillAppear(ViewController fromController, Boolean animated) {
        super.viewWillAppear(fromController, animated);
        if (_mapView != null) {
            mapView().onResume();
        }
    }

    @Override
    public void viewWillDisappear(ViewController toController, Boolean animated) {
        super.viewWillDisappear(toController, animated);
        if (_mapView != null) {
            mapView().onPause();
        }
    }

    /**
     * Compares the class of the second-to-last controller in the navigation stack with this exact
     * class. For a stack of home, store detail, store detail it returns true; with fewer than two
     * entries, or a subclass below, it returns false.
     */
    private boolean isNested() {
        List<ViewController> wControllers = navigationController().getControllers();
        if (wControllers.size() >= 2) {
            ViewController controller = wControllers.get(wControllers.size() - 2);
            return controller.getClass().equals(this.getClass());
        }
        return false;
    }

    private MapView mapView() {
        if (_mapView == null) {
            _mapContainer = new RelativeLayout(getContext());

            // Picks the map implementation from the application's mobile services provider:
            // Google, Huawei, or a default view for anything else.
            if (IkeaApplication.getInstance().getMobileServices() == MapProvider.Google) {
                _mapView = new GoogleMapView(getContext());
            } else if (IkeaApplication.getInstance().getMobileServices() == MapProvider.Huawei) {
                _mapView = new HuaweiMapView(getContext());
            } else {
                _mapView = new DefaultMapView(getContext());
            }

            // Created with no saved state.
            _mapView.onCreate(null);
            // Once the map is ready, the marker is placed if coordinates have already arrived;
            // otherwise setMapLocation places it later.
            _mapView.setOnMapReadyListener(new MapReadyListener() {
                @Override
                public void onMapReady() {
                    focusMap();
                }
            });
            // The empty container is attached first; the map view, and later the buttons, are
            // added inside it.
            contentContainer().addView(_mapContainer);

            // Full width and a fixed 200 dp high, pinned to the top.
            _mapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(200));
            _mapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, WebViewBridge.viewId);
            _mapContainer.setLayoutParams(_mapParams);

            // Webview ScrollViewi takip et header için
            glue.webView.setOnScrollChangedCallback(new WebViewBridge.ScrollListener() {
                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // Using minus the scroll offset as the top margin keeps the map moving with
                    // the page: scrolling down 150 px puts the container's top at -150 px.
                    _mapParams.topMargin = -t;
                    _mapContainer.requestLayout();
                }
            });

            _mapContainer.addView(_mapView.getView());
        }
        return _mapView;
    }

    /**
     * Renders a single font glyph into a bitmap, uses it as the marker at the stored coordinates,
     * then centres the camera there at zoom 15.
     */
    private void focusMap() {
        if (coordinates != null) {
            TextView marker = new TextView(getContext());
            marker.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
            marker.setTextColor(Color.argb(255, 119, 167, 19));
            marker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            marker.setText("\ue923");
            // Captured as a bitmap because addMarker takes the icon as a bitmap.
            Bitmap bitmap = AppUtils.captureView(getContext(), marker);

            mapView().addMarker(coordinates, bitmap);
            mapView().moveCamera(coordinates, 15.0f);
        }
    }

    /**
     * Adds the two round buttons to the map container only when the session store has a StoreType
     * that is not 2. Without a store or a StoreType, nothing is added.
     */
    private void setMapButtons() {
        int buttonSize = AppUtils.dipToPxRounded(25);
        int buttonSpacing = AppUtils.dipToPxRounded(15);

        int top = AppUtils.dipToPxRounded(20);
        if (SessionSettings.getInstance().getStore() == null || SessionSettings.getInstance().getStore().get("StoreType") == null)
            return;
        if (Integer.valueOf(SessionSettings.getInstance().getStore().get("StoreType").toString()) != 2) {
            // Each button is created at most once, so repeated setMapLocation calls do not stack
            // duplicates.
            if (busButton == null) {
                //Bus Button
                busButton = createButtonWithFrame(top, "\ue931");
                busButton.setId(View.generateViewId());

                // Moves the next button down: 20 + 25 + 15 gives the directions button a top of 60
                // dp, which is 10 dp below the bottom of the 30 dp bus button.
                top += buttonSize + buttonSpacing;

                _mapContainer.addView(busButton);
            }
            if (directionsButton == null) {
                directionsButton = createButtonWithFrame(top, "\ue930");
                directionsButton.setId(View.generateViewId());

                _mapContainer.addView(directionsButton);
            }
        }
    }

    /**
     * Builds a 30 dp square black button whose 15 dp corner radius makes it round, showing the
     * given glyph in white. It sits 20 dp from the left at the given top margin, and this
     * controller handles its clicks.
     */
    private Button createButtonWithFrame(int topMargin, String title) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.BLACK);
        drawable.setCornerRadius(AppUtils.dipToPxRounded(15));
        drawable.setSize(AppUtils.dipToPxRounded(30), AppUtils.dipToPxRounded(30));

        Button button = new Button(getContext());
        button.setBackground(drawable);
        button.setTextColor(Color.WHITE);
        Typeface iconFont = FontRegistry.getInstance().findByName("IkeaMobile").getTypeface();
        button.setTypeface(iconFont);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        button.setText(title);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(30), AppUtils.dipToPxRounded(30));
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = AppUtils.dipToPxRounded(20);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(this);

        return button;
    }

    @Override
    public void onClick(View v) {
        // Tries a geo: URI first so any installed map app can answer; if none can, it opens the
        // Google Maps web directions URL instead.
        if (v == directionsButton) {
            try {
                RootActivity.getTopInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + coordinates.latitude + "," + coordinates.longitude + "(Ikea)")));
            } catch (ActivityNotFoundException exception) {
                RootActivity.getTopInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + coordinates.latitude + "," + coordinates.longitude + "&dirflg=r (Ikea)")));
            }
        } else if (v == busButton) {
            // The bus button opens nothing natively; it hands the click to the page as a bus.click
            // event.
            HashMap<String, Object> event = new HashMap<>();
            event.put("name", "DIRECTIONS_PUBLIC_TRANSPORT_BUTTON");
            glue.trigger("bus.click", event);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (_mapView != null) {
            // Nulled after onDestroy so that every guard skips the map from then on.
            mapView().onDestroy();
            _mapView = null;
        }
    }
}
