/*
 * Navigation stack for filter pages. Route names resolve to classes through RolloRouteMatcher,
 * each built page is a FilterOperationController, and the container turns white once the view
 * loads. It also exposes two callback fields for callers to fill in.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.graphics.Color;
import android.view.ViewGroup;

import com.dratelix.ikea.controller.FilterOperationController;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationController;
import com.dratelix.rollo.ui.RolloRouteMatcher;
import com.dratelix.uikit.ViewController;

public class FiltersNavigationController extends RolloNavigationController {

    @Override
    protected String getMapperClassPath(String operationName) {
        // Delegates the name-to-class lookup to the shared route matcher, the same lookup
        // ModalViewController uses.
        return RolloRouteMatcher.getMatchedClassPath(operationName);
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        this.container().setBackgroundColor(Color.WHITE);

    }

    /**
     * Public and null until assigned; no code in this class calls either one.
     */
    public FiltersChangedCallback filtersChangedCallback;
    public SortingChangedCallback sortingChangedCallback;


    public FiltersNavigationController(ViewGroup container) {
        super(container);

    }

    @Override
    public void viewWillAppear(ViewController viewController, Boolean isBack) {
        super.viewWillAppear(viewController, isBack);
    }

    @Override
    public RolloOperationController builderForOperationController() {
        return new FilterOperationController();
    }

    public static class Builder extends RolloNavigationController.Builder<FiltersNavigationController> {
        public Builder(ViewGroup container) {
            super();
            this._navigationController = new FiltersNavigationController(container);
        }
    }
}
