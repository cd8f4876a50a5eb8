/*
 * Reports notifications as enabled; the check unconditionally returns true.
 */
package com.dratelix.rollo.utils;

public final class NotificationUtils
{

	public static boolean isNotificationsEnabled()
	{
		return true;
	}

}
