package com.vellato.core.common;

import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class ImageUtils {
	/**
	 * Turns the image 90 degrees clockwise, so a w x h image becomes h x w. The result has no
	 * alpha channel, so it can be written as JPEG; transparent pixels lose their transparency.
	 */
	public static BufferedImage roate90(BufferedImage src) {
		int w = src.getWidth();
		int h = src.getHeight();
		BufferedImage dst = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				dst.setRGB(h - 1 - y, x, src.getRGB(x, y));
		return dst;
	}
}
