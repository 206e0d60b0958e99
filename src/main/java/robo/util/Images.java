/*
 * Image helpers.
 */
package robo.util;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

public class Images {

	/**
	 * A copy of img turned by angle radians around its centre, made compatible with gc when
	 * there is one.
	 */
	public static Image getRotatedImage(GraphicsConfiguration gc, Image img, double angle) {
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		BufferedImage rotated = gc != null ? gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT)
				: new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = rotated.createGraphics();
		g.rotate(angle, w / 2.0, h / 2.0);
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return rotated;
	}
}
