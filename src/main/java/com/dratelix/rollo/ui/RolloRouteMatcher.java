/*
 * Maps a short route class name to a fully qualified controller class name through a fixed table.
 * Each lookup builds the table fresh and returns null for names it does not contain.
 */
package com.dratelix.rollo.ui;

import java.util.HashMap;

public final class RolloRouteMatcher {

    /**
     * A new map is built on every call, and keys need not match the simple name of their target:
     * "UserViewController" points to a class named UserOperationController.
     */
    private static HashMap<String, String> mappingList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("CartViewController", "com.dratelix.ikea.controller.CartViewController");
        map.put("ProductDetailViewController", "com.dratelix.ikea.controller.ProductDetailViewController");
        map.put("FamilyCardListingViewController", "com.dratelix.ikea.controller.FamilyCardListingViewController");
        map.put("NotificationsViewController", "com.dratelix.ikea.controller.NotificationsViewController");
        map.put("ShoppingListViewController", "com.dratelix.ikea.controller.ShoppingListViewController");
        map.put("FilterOperationController", "com.dratelix.ikea.controller.FilterOperationController");
        map.put("ProductListingViewController", "com.dratelix.ikea.controller.ProductListingViewController");
        map.put("TutorialViewController", "com.dratelix.ikea.controller.TutorialViewController");
        map.put("SearchViewController", "com.dratelix.ikea.controller.SearchViewController");
        map.put("StoreViewController", "com.dratelix.ikea.controller.StoreViewController");
        map.put("UserViewController", "com.dratelix.ikea.controller.UserOperationController");
        map.put("DepartmentsViewController", "com.dratelix.ikea.controller.DepartmentsViewController");
        map.put("ExternalAccessViewController", "com.dratelix.ikea.controller.ExternalAccessViewController");
        map.put("LandingViewController", "com.dratelix.ikea.controller.LandingViewController");
        map.put("DemoViewController", "com.dratelix.ikea.controller.DemoViewController");
        map.put("PlainViewController", "com.dratelix.ikea.controller.PlainViewController");
        map.put("ListViewController", "com.dratelix.ikea.controller.ListViewController");
        map.put("StoreDetailViewController", "com.dratelix.ikea.controller.StoreDetailViewController");
        return map;
    }

    public static String getMatchedClassPath(String routeClassName) {
        // HashMap.get gives null for an unknown or null name, so callers must handle a missing
        // route.
        return mappingList().get(routeClassName);
    }
}
