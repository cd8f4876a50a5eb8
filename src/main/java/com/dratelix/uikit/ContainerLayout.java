/*
 * A RelativeLayout subclass that adds no behaviour of its own beyond a constructor that takes only
 * a Context.
 */
package com.dratelix.uikit;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Represents a controller's container.
 */

public class ContainerLayout extends RelativeLayout {

    public ContainerLayout(Context context) {
        super(context);
    }
}
