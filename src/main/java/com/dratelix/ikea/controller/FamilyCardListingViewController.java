/*
 * Product listing with the filter view turned off.
 */
package com.dratelix.ikea.controller;

public class FamilyCardListingViewController extends ProductListingViewController {
    @Override
    public void viewDidLoad() {
        // The flag is set before super.viewDidLoad so the base class already sees it while
        // loading.
        shouldShowFilterView = false;
        super.viewDidLoad();

    }
}
