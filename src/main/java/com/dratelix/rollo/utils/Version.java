/*
 * Compares dotted version strings part by part as integers.
 */
package com.dratelix.rollo.utils;

/** A dotted version such as "2.9.7"; compareTo gives 1 when this one is newer, -1 when older, 0 when equal. */
public class Version implements Comparable<Version>
{
	private final String version;

	public Version(String version)
	{
		// A null version reads as "0".
		this.version = version == null ? "0" : version;
	}

	@Override
	public int compareTo(Version other)
	{
		String[] parts = version.split("\\.");
		String[] otherParts = other.version.split("\\.");
		// Missing parts count as 0, so "2.9" against "2.9.0" gives 0, and "2.10" against "2.9"
		// gives 1 because 10 > 9.
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++)
		{
			int part = i < parts.length ? toInt(parts[i]) : 0;
			int otherPart = i < otherParts.length ? toInt(otherParts[i]) : 0;
			if (part != otherPart)
				return part > otherPart ? 1 : -1;
		}
		return 0;
	}

	private static int toInt(String part)
	{
		try
		{
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e)
		{
			// A non-numeric part such as "7b" counts as 0.
			return 0;
		}
	}
}
