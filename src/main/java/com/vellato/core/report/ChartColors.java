/*
 * Walks parallel fill and outline palettes with one shared index. A getter returns null once the
 * index passes its own array, and next() wraps to zero only when the index passes both arrays. Hex
 * strings are built for the current colors.
 */
package com.vellato.core.report;

import java.awt.Color;

public class ChartColors {
	Color[] colors;
	Color[] outlineColors;
	int currentIdx;
	
	public ChartColors(Color[] colors, Color[] outlineColors) {
		this.colors = colors == null ? new Color[0] : colors;
		this.outlineColors = outlineColors == null ? new Color[0] : outlineColors;
		currentIdx = 0;
	}
	
	public ChartColors(Color[] colors) {
		this(colors, null);
	}
	
	/**
	 * Pads each channel to two hex digits, so Color(10, 200, 255) gives "0ac8ff"; null gives "".
	 */
	String toHexString(Color color) {
		if(color == null)
			return "";
		
		StringBuffer sb = new StringBuffer();
		if(color.getRed() < 16)
			sb.append("0");
		sb.append(Integer.toHexString(color.getRed()));
		
		if(color.getGreen() < 16)
			sb.append("0");
		sb.append(Integer.toHexString(color.getGreen()));
		
		if(color.getBlue() < 16)
			sb.append("0");
		sb.append(Integer.toHexString(color.getBlue()));
		
		return sb.toString();
	}
	
	/**
	 * With three fills and five outlines, the index runs 0 to 4 before wrapping, and indices 3 and
	 * 4 give null fills.
	 */
	public void next() {
		currentIdx ++;
		if(currentIdx >= colors.length && currentIdx >= outlineColors.length)
			currentIdx = 0;
	}
	
	public Color getColor() {
		if(currentIdx >= colors.length)
			return null;
		return colors[currentIdx];
	}
	
	public Color getOutline() {
		if(currentIdx >= outlineColors.length)
			return null;
		return outlineColors[currentIdx];
	}
	
	public String getColorStr() {
		return toHexString(getColor());
	}
	
	public String getColorStrAndNext() {
		String str = toHexString(getColor());
		next();
		return str;
	}
	
	public String getOutlineStr() {
		return toHexString(getOutline());
	}
}
