/*
 * Stand-in for the JDK class com.sun.awt.AWTUtilities, which Java 11 removed and Substance 7.3
 * still calls for decorated windows. Only the members Substance calls, handed on to the window
 * shape and translucency API that took the class's place in java.awt.
 */
package com.sun.awt;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {

	public enum Translucency {
		PERPIXEL_TRANSPARENT
	}

	private AWTUtilities() {
	}

	public static boolean isTranslucencySupported(Translucency translucency) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucency.name()));
	}

	public static void setWindowShape(Window window, Shape shape) {
		window.setShape(shape);
	}
}
