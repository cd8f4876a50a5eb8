/*
 * Keeps a process-wide list of fonts and looks them up by name or family, ignoring case. Names are
 * kept unique: registering a font whose name matches an existing one, ignoring case, is refused
 * with false. Lookups scan the list in insertion order.
 */
package com.dratelix.uikit;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collection;

public class FontManager
{
	Collection<Font> _fontCache = new ArrayList<Font>();

	private static FontManager INSTANCE = null;

	public static FontManager getInstance()
	{
		if (INSTANCE == null)
		{
			// The single instance is created on the first call.
			INSTANCE = new FontManager();
		}

		return INSTANCE;
	}

	public Boolean registerFont(String name, String family, Typeface glyphs)
	{
		// Null arguments are rejected here, but the Font overload below performs no such checks.
		if (name == null)
			throw new IllegalArgumentException("name");
		if (family == null)
			throw new IllegalArgumentException("family");
		if (glyphs == null)
			throw new IllegalArgumentException("glyphs");

		Font currentFont = fontByName(name);
		if (currentFont != null)
			return false;

		_fontCache.add(new Font(name, family, glyphs));

		return true;
	}

	public Boolean registerFont(Font font)
	{
		Font currentFont = fontByName(font.getName());
		if (currentFont != null)
			return false;

		_fontCache.add(font);

		return true;
	}

	public Boolean unregisterFont(Font font)
	{
		// Removal goes by name, so the cached font with a matching name is removed even if it is a
		// different instance; unregistering a Font named body removes one registered as Body.
		Font currentFont = fontByName(font.getName());
		if (currentFont == null)
			return false;

		_fontCache.remove(currentFont);

		return true;
	}

	public Collection<Font> fontsByFamily(String familyName)
	{
		Collection<Font> rets = new ArrayList<Font>();
		for (Font font : _fontCache)
		{
			// A null familyName matches nothing, since equalsIgnoreCase(null) returns false.
			if (font.getFamily().equalsIgnoreCase(familyName) == false)
				continue;

			rets.add(font);
		}

		return rets;
	}

	public Font fontByFamily(String familyName)
	{
		for (Font font : _fontCache)
		{
			// Returns the earliest registered font of that family.
			if (font.getFamily().equalsIgnoreCase(familyName))
				return font;
		}

		return null;
	}

	public Font fontByName(String name)
	{
		for (Font font : _fontCache)
		{
			if (font.getName().equalsIgnoreCase(name))
				return font;
		}

		return null;
	}

	public Collection<Font> allFonts()
	{
		// The cache itself is returned, so changes to it alter the registry.
		return _fontCache;
	}
}
