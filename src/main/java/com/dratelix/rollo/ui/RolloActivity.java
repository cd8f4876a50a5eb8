/*
 * Base activity that adds development behaviour when the static DEBUG_ENVIRONMENT flag is set: it
 * runs the development tools hook on creation and inflates a menu whose reload and restart items
 * map to the RolloLoader methods. The Back key is consumed on its first press and reported through
 * onBackButtonTriggered when released. Reload and restart are forwarded to the current operation
 * of the main navigation controller, but only when that controller is a RolloNavigationController.
 */
package com.dratelix.rollo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dratelix.rollo.R;
import com.dratelix.rollo.development.DevelopmentToolsInitiator;
import com.dratelix.rollo.interfaces.RolloLoader;
import com.dratelix.uikit.NavigationController;
import com.dratelix.uikit.UIKitActivity;

public class RolloActivity extends UIKitActivity implements RolloLoader {

    /**
     * Global mutable flag that is read in onCreate and in onCreateOptionsMenu, so it must be set
     * before the activity is created to take effect.
     */
    static public boolean DEBUG_ENVIRONMENT = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(DEBUG_ENVIRONMENT) {
            DevelopmentToolsInitiator initiator = new DevelopmentToolsInitiator();
            initiator.initDevelopmentTools(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (DEBUG_ENVIRONMENT)
            getMenuInflater().inflate(R.menu.dev_menu, menu);

        // Always returns true, so the menu is shown even when no development items were added.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down press is consumed, and startTracking lets the matching up event be
        // recognised in onKeyUp; auto-repeat presses fall through to super.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A Back release whose press was not tracked here, or was cancelled, goes to super instead
        // of triggering the hook.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackButtonTriggered();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.actionReload) {
            onReloadWebView();
            return true;
        } else if (id == R.id.actionRestartApplication) {
            onRestartApplication();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onBackButtonTriggered() {
        // Do nothing
    }

    public View findActivityContainer() {
        // Do nothing
        return null;
    }

    @Override
    public void onReloadWebView() {
        NavigationController navController = mainNavigationController();
        // Any other controller type makes reload a silent no-op; onRestartApplication below
        // follows the same rule.
        if(navController instanceof RolloNavigationController) {
            RolloNavigationController rolloNav = (RolloNavigationController) navController;
            rolloNav.currentOperation().onReloadWebView();
        }
    }

    @Override
    public void onReloadWebViewDebug() {
        // Do nothing
    }

    @Override
    public void onRestartApplication() {
        NavigationController navController = mainNavigationController();
        if(navController instanceof RolloNavigationController) {
            RolloNavigationController rolloNav = (RolloNavigationController) navController;
            rolloNav.currentOperation().onRestartApplication();
        }
    }
}
