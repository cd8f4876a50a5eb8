/*
 * Maps short controller names to fully qualified controller class names, which are kept as plain
 * strings. Each lookup builds a fresh table, so calls share no state and nothing needs to be set
 * up first.
 */
package com.dratelix.rollo.ui;

import java.util.HashMap;

public final class ControllerRegistry {

    /**
     * Returns the class name for an exact, case-sensitive key, or null for any unknown name. A
     * null name also gives null, because no null key is stored. The result is only a string, so
     * loading the class is up to the caller.
     */
    public static String lookupControllerClass(String controllerName) {
        HashMap<String, String> table = buildControllerTable();
        return table.get(controllerName);
    }

    /**
     * The table holds 21 entries and is rebuilt on every call, so an edit here takes effect
     * without any cache to clear.
     */
    private static HashMap<String, String> buildControllerTable() {
        HashMap<String, String> table = new HashMap<String, String>();

        table.put("CartViewController", "com.dratelix.ikea.controller.CartViewController");
        table.put("ProductDetailViewController", "com.dratelix.ikea.controller.ProductDetailViewController");
        table.put("FamilyCardListingViewController", "com.dratelix.ikea.controller.FamilyCardListingViewController");
        table.put("ExternalViewController", "com.dratelix.ikea.controller.ExternalViewController");
        table.put("NotificationsViewController", "com.dratelix.ikea.controller.NotificationsViewController");
        table.put("ShoppingListViewController", "com.dratelix.ikea.controller.ShoppingListViewController");
        table.put("SurveyViewController", "com.dratelix.ikea.controller.SurveyViewController");
        table.put("FilterOperationController", "com.dratelix.ikea.controller.FilterOperationController");
        table.put("ProductListingViewController", "com.dratelix.ikea.controller.ProductListingViewController");
        table.put("VariantViewController", "com.dratelix.ikea.controller.VariantViewController");
        table.put("TutorialViewController", "com.dratelix.ikea.controller.TutorialViewController");
        table.put("SearchViewController", "com.dratelix.ikea.controller.SearchViewController");
        table.put("StoreViewController", "com.dratelix.ikea.controller.StoreViewController");
        // A key need not match the simple name of its class: this key resolves to
        // UserOperationController.
        table.put("UserViewController", "com.dratelix.ikea.controller.UserOperationController");
        table.put("DepartmentsViewController", "com.dratelix.ikea.controller.DepartmentsViewController");
        table.put("ExternalAccessViewController", "com.dratelix.ikea.controller.ExternalAccessViewController");
        table.put("LandingViewController", "com.dratelix.ikea.controller.LandingViewController");
        table.put("DemoViewController", "com.dratelix.ikea.controller.DemoViewController");
        table.put("PlainViewController", "com.dratelix.ikea.controller.PlainViewController");
        table.put("ListViewController", "com.dratelix.ikea.controller.ListViewController");
        table.put("StoreDetailViewController", "com.dratelix.ikea.controller.StoreDetailViewController");

        return table;
    }
}
