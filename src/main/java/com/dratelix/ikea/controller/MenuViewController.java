/*
 * Side menu page that waits for the slide menu to close before it navigates.
 */
package com.dratelix.ikea.controller;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.Navigator;

import me.tangke.slidemenu.SlideMenu;

public class MenuViewController extends CoreOperationController {

    @Override
    protected void loadView() {
        super.loadView();
        setNavigationBarHidden(true);
    }
    /**
     * Registers a one-time state listener, then closes the menu animated and returns false right
     * away; the navigation to url happens later, when the listener sees STATE_CLOSE.
     */
    @Override
    public boolean shouldNavigateUrlWithTitle(final String url, final String title) {
        RootActivity.getTopInstance().getSlideMenu().setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
            @Override
            public void onSlideOffsetChange(float offset) {
                //do nothing
            }
            @Override
            public void onSlideStateChange(int state) {
                if(SlideMenu.STATE_CLOSE == state){
                    ((Navigator)RootActivity.getTopInstance().getNavigationController()).navigate(url, title);
                    // Removing the listener after it fires means later opens and closes of the
                    // menu do not repeat this navigation.
                    RootActivity.getTopInstance().getSlideMenu().setOnSlideStateChangeListener(null);
                }
            }
        });
        RootActivity.getTopInstance().getSlideMenu().close(true);
        return false;
    }

    @Override
    public boolean shouldPushPage(final String page, final String title){
        RootActivity.getTopInstance().getSlideMenu().setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
            @Override
            public void onSlideOffsetChange(float offset) {
                //do nothing
            }
            @Override
            public void onSlideStateChange(int state) {
                if(SlideMenu.STATE_CLOSE == state){
                    ((Navigator)RootActivity.getTopInstance().getNavigationController()).pushUrl(page, title);
                    RootActivity.getTopInstance().getSlideMenu().setOnSlideStateChangeListener(null);
                }
            }
        });
        RootActivity.getTopInstance().getSlideMenu().close(true);
        return false;
    }
}
