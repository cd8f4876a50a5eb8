/*
 * Adds "filter" and "sort" bridge commands that pass a web page's choices to listeners on the
 * enclosing FilterController, and styles that controller's navigation bar.
 */
package com.dratelix.ikea.controller;

import com.dratelix.uikit.ViewController;

import app.page.FiltersListener;
import app.page.FilterController;
import app.page.SortingListener;

import app.common.ThemeColors;
import app.common.AppUtils;

import app.datepicker.WebViewBridge;

public class FilterOperationController extends CoreOperationController {
    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();
        // Assumes the navigation controller is a FilterController; any other type throws
        // ClassCastException when the command runs. The "f" entry of the command data is passed on
        // without change.
        this.glue.register("filter", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invokedCommand) {
                FiltersListener filtersListener = ((FilterController)navigationController()).filtersListener;
                if(filtersListener != null){
                    filtersListener.onFiltersChanged(invokedCommand.data.get("f"));
                }
            }
        });

        this.glue.register("sort", 3, new WebViewBridge.CommandHandler() {
            @Override
            public void handle(WebViewBridge.InvokedCommand invokedCommand) {
                // Works like "filter", but forwards the "s" entry to the sorting listener; with no
                // listener set, the command is ignored.
                SortingListener sortingListener = ((FilterController)navigationController()).sortingListener;
                if(sortingListener != null){
                    sortingListener.onSortingChanged(invokedCommand.data.get("s"));
                }
            }
        });
    }
    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated){
        super.viewWillAppear(viewController, animated);
        // Text size and background are set again each time the page appears.
        navigationBar().getTitleTextView().setTextSize(AppUtils.roundPx(14));
        navigationBar().setBackgroundColor(ThemeColors.colorGrayWhite);
    }
}
