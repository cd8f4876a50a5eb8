/*
 * Base activity that adds a back-key hook and an optional developer menu. A back press is tracked
 * from its first key-down and triggers handleBack only on a matching, uncancelled key-up;
 * subclasses override handleBack, which does nothing here. When devMenuEnabled is set, onCreate
 * starts development tools and the options menu gains reload and restart items. Both items are
 * forwarded to the current operation, but only when the navigation controller is a Navigator.
 */
package com.dratelix.rollo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.dratelix.rollo.R;
import com.dratelix.uikit.NavigationController;
import com.dratelix.uikit.NavigationActivity;

import com.dratelix.rollo.development.DevelopmentToolsInitiator;

public class RolloBaseActivity extends NavigationActivity {

    /**
     * Static and read in onCreate and onCreateOptionsMenu, so it must be set before an activity is
     * created, and it affects every instance.
     */
    public static boolean devMenuEnabled;

    public void reloadWebView() {
        NavigationController navigationController = getNavigationController();


        // Any other controller type makes this a no-op.
        if (navigationController instanceof Navigator) {
            ((Navigator) navigationController).currentOperation().onReloadWebView();
        }
    }

    protected void handleBack() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Key repeats from holding the button go to super; startTracking on the first press is
        // what makes isTracking true on key-up.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // A cancelled press, such as one interrupted by focus loss, does not trigger handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            handleBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void restartApplication() {
        NavigationController navigationController = getNavigationController();
        if (navigationController instanceof Navigator) {
            ((Navigator) navigationController).currentOperation().onRestartApplication();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (devMenuEnabled) {
            new DevelopmentToolsInitiator().initDevelopmentTools(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (devMenuEnabled) {
            getMenuInflater().inflate(R.menu.dev_menu, menu);
        }
        // Returns true even when no dev items were inflated, so the menu is still allowed to show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionReload) {
            reloadWebView();
            return true;
        } else if (item.getItemId() == R.id.actionRestartApplication) {
            restartApplication();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
