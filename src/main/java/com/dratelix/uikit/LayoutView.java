/*
 * A RelativeLayout built from a Context alone, with no added behaviour.
 */
package com.dratelix.uikit;

import android.content.Context;
import android.widget.RelativeLayout;

public class LayoutView extends RelativeLayout
{

	public LayoutView(Context context)
	{
		super(context);
	}
}
