/*
 * Passes a value through unchanged, rejecting null with IllegalArgumentException.
 */
package com.dratelix.rollo.utils;

public class Check
{
	public static <T> T NonNull(T val)
	{
		if (val == null)
		{
			throw new IllegalArgumentException("Parameter must not be null !");
		}
		return val;
	}
}
