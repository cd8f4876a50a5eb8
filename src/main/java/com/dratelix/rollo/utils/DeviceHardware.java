/*
 * Reads display metrics and build constants to classify the device and name its model.
 */
package com.dratelix.rollo.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceHardware
{

	public static boolean isTablet()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Pixels divided by physical dots per inch give each side in inches.
		float screenWidth = dm.widthPixels / dm.xdpi;
		float screenHeight = dm.heightPixels / dm.ydpi;
		double size = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
		// For 1080x1920 at 400 dpi the sides are 2.7 by 4.8 inches and the diagonal about 5.5, so
		// this is not a tablet.
		return size >= 6.5;
	}

	public static String DeviceModel()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker in the label; the prefix comparison is case-sensitive.
		if (model.startsWith(manufacturer))
		{
			return model;
		} else
		{
			return String.format("%s %s", manufacturer, model);
		}
	}

}
