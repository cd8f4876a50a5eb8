/*
 * Hides the store header on survey pages by clearing its flag before the inherited page setup
 * runs.
 */
package com.dratelix.ikea.controller;

import com.dratelix.rollo.ui.HybridPageController;

public class SurveyViewController extends ExternalAccessViewController {

    @Override
    public HybridPageController initWithPage(String pagePath) {
        shouldShowStoreHeader = Boolean.FALSE;
        return super.initWithPage(pagePath);
    }

}
