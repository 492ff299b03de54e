package com.sun.awt;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Window;

/**
 * Stands in for com.sun.awt.AWTUtilities of Java 6, which later JDKs dropped: the two calls the
 * player makes, done with the public Window methods that replaced them.
 */
public class AWTUtilities {

	public static void setWindowShape(Window window, Shape shape) {
		window.setShape(shape);
	}

	/**
	 * Not opaque: a background with alpha 0, so only what the window paints is seen.
	 */
	public static void setWindowOpaque(Window window, boolean isOpaque) {
		Color c = window.getBackground();
		if (c == null) {
			c = Color.BLACK;
		}
		window.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), isOpaque ? 255 : 0));
	}
}
