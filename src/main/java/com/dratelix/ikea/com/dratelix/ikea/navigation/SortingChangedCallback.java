package com.dratelix.ikea.com.dratelix.ikea.navigation;

public interface SortingChangedCallback {
    void onSortingChanged(Object sort);
}
