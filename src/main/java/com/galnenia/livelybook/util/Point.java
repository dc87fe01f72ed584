/*
 * Mutable 2D point with float coordinates.
 */
package com.galnenia.livelybook.util;

public class Point {
	private float __x;
	private float __y;
	
	public Point (float x, float y)	{
		__x = x;
		__y = y;
	}
	
	public void setX(float x)	{
		__x = x;
	}
	
	public float getX()	{
		return __x;
	}
	
	public void setY(float y)	{
		__y = y;
	}
	
	public float getY()	{
		return __y;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, compares floats exactly, and throws on a null
	 * argument.
	 */
	public boolean equals(Point pnt)	{
		return (__x == pnt.getX() && __y == pnt.getY());
	}
}
