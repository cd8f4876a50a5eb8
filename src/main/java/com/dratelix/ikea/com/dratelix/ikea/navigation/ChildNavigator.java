/*
 * Marker interface; its owner field is an implicitly static final constant that is always null.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

public interface ChildNavigator {

    BaseNavigationController owner = null;


}
