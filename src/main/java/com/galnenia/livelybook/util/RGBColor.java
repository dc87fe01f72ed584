/*
 * Immutable RGB color, stored as three 0–255 channels, with conversions to packed ints and to
 * Android color values.
 */
package com.galnenia.livelybook.util;

import android.graphics.Color;

public final class RGBColor {
	public final short __red, __green, __blue;

	public RGBColor(int r, int g, int b)	{
		__red = (short)(r & 0xFF);
		__green = (short)(g & 0xFF);
		__blue = (short)( b & 0xFF);
	}
	
	/**
	 * Reads the low 24 bits: 0x123456 gives red 0x12, green 0x34, blue 0x56, and any alpha byte is
	 * dropped.
	 */
	public RGBColor(int intValue)	{
		__red = (short) ((intValue >> 16) & 0xFF);
		__green = (short) ((intValue >> 8) & 0xFF);
		__blue = (short) (intValue & 0xFF);
	}
	
	public int getIntValue()	{
		// Repacks without alpha, so it also serves as a hash consistent with equals.
		return (__red << 16) + (__green << 8) + __blue;
	}
	
	@Override
	public boolean equals(Object o)	{
		if (o == this)
			return true;
		if (!(o instanceof RGBColor))
			return false;
		
		RGBColor rhs = (RGBColor)o;
		return rhs.__red == __red
			&& rhs.__green == __green
			&& rhs.__blue == __blue;
	} 
	
	@Override
	public int hashCode() {
		return getIntValue();
	}
	
	public int androidFormat() {
		return Color.rgb(__red, __green, __blue);
	}
}
