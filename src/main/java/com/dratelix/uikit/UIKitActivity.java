/*
 * A base activity that holds a main navigation controller through an overloaded setter and getter,
 * plus a map of transient objects keyed by string.
 */
package com.dratelix.uikit;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;

public class UIKitActivity extends AppCompatActivity
{
	// Transient objects, like UI references
	public HashMap<String, Object> activityData = new HashMap<String, Object>();

	private NavigationController _mainNavigationController;

	public void mainNavigationController(NavigationController controller) {
		this._mainNavigationController = controller;
	}

	public NavigationController mainNavigationController() {
		return this._mainNavigationController;
	}
}
