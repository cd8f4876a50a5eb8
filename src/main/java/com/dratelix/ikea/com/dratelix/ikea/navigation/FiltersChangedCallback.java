/*
 * Single-method callback that receives the new filters as an untyped object.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

public interface FiltersChangedCallback {

    void onFiltersChanged(Object filters);


}
