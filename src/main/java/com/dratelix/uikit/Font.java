/*
 * Holds a registered typeface with its name and family, plus optional weight and style;
 * FontManager looks fonts up by name and family.
 */
package com.dratelix.uikit;

import android.graphics.Typeface;

public class Font
{
	Typeface _glyphs = null;
	String _family = null;
	String _name = null;
	String _weight = null;
	String _style = null;

	/**
	 * With this constructor weight and style stay null.
	 */
	public Font(String name, String family, Typeface glyphs)
	{
		this._name = name;
		this._family = family;
		this._glyphs = glyphs;
	}

	public Font(String name, String family, String weight, String style, Typeface glyphs)
	{
		this._name = name;
		this._family = family;
		this._glyphs = glyphs;
		this._weight = weight;
		this._style = style;
	}

	public Typeface getGlyphs()
	{
		return _glyphs;
	}

	public String getFamily()
	{
		return _family;
	}

	public String getName()
	{
		return _name;
	}

	public String getWeight()
	{
		return _weight;
	}

	public String getStyle()
	{
		return _style;
	}
}
