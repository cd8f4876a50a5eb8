/*
 * Collects identifiers for the running device and app: the Android ID, the SDK level and the
 * installed package's version code.
 */
package com.dratelix.rollo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.dratelix.rollo.api.RolloApi;
import com.dratelix.uikit.UiKitApplication;

public class DeviceSoftware
{

	public static String DeviceID()
	{
		// Resolves the ID through UiKitApplication's content resolver, while PackageInfo uses
		// RolloApi's context.
		return Settings.Secure.getString(UiKitApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int OSVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static int AppVersionCode()
	{
		PackageInfo pInfo = PackageInfo();
		if (pInfo != null)
		{
			return pInfo.versionCode;
		}
		// -1 signals that package info could not be read.
		return -1;
	}

	public static PackageInfo PackageInfo()
	{
		PackageInfo pInfo = null;
		try
		{
			Context context = RolloApi.getInstance().getContext();
			// Flags 0 requests only the basic package fields; any failure is printed and null is
			// returned.
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return pInfo;
	}
}
