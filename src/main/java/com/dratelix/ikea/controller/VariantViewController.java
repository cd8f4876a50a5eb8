/*
 * Product detail page that clears the store header flag after the inherited view is built.
 */
package com.dratelix.ikea.controller;

public class VariantViewController extends ProductDetailViewController {

    @Override
    protected void loadView() {
        super.loadView();
        shouldShowStoreHeader = Boolean.FALSE;
    }

}
