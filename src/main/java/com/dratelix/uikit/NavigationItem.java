/*
 * Holds the left and right bar items and the owning controller for one navigation bar. The title
 * is read from the owner, and setting either list re-lays out the owner's bar at once when an
 * owner is set.
 */
package com.dratelix.uikit;

import java.util.ArrayList;
import java.util.Collection;

public class NavigationItem {
    Collection<NavigationBarItem> leftItems = new ArrayList<>();
    Collection<NavigationBarItem> rightItems = new ArrayList<>();
    ViewController owner;

    public Collection<NavigationBarItem> getLeftItems() {
        return leftItems;
    }

    public Collection<NavigationBarItem> getRightItems() {
        return rightItems;
    }

    /**
     * The owner must be set; the title comes from the owning controller, not from this item.
     */
    public String getTitle() {
        return owner.getTitle();
    }

    public void setLeftItems(Collection<NavigationBarItem> navigationBarItems) {
        // Null is accepted; the bar's layout method then clears that side and stops.
        leftItems = navigationBarItems;

        // Once owner is set, owner.navigationBar() must be non-null here, since its result is used
        // without a check.
        if (null != owner)
            owner.navigationBar().layoutLeftItems();
    }

    public void setRightItems(Collection<NavigationBarItem> navigationBarItems) {
        rightItems = navigationBarItems;

        if (null != owner) {
            if (null != owner.navigationBar()) {
                owner.navigationBar().layoutRightItems();
            }
        }
    }
}
