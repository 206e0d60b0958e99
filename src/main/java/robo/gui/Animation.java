/*
 * A row of equally sized frames cut from one strip image and shown one after another, each for
 * frameDelay milliseconds. A looping animation starts over after its last frame, any other one
 * stops there. An animation of one frame, or of none (the blank marker), is a still image.
 */
package robo.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class Animation {

	private Image[] frames;
	private long frameDelay;
	private boolean loop;
	private boolean running;
	private int frame;
	private long time;

	/**
	 * A blank animation without frames.
	 */
	public Animation() {
		frames = new Image[0];
	}

	public Animation(Animation a) {
		frames = a.frames;
		frameDelay = a.frameDelay;
		loop = a.loop;
		running = a.running;
		frame = a.frame;
		time = a.time;
	}

	/**
	 * Square frames as high as the strip.
	 */
	public Animation(Image strip, long frameDelay, boolean loop, boolean running, boolean randomStart) {
		this(strip, strip.getHeight(null), strip.getHeight(null), frameDelay, loop, running, randomStart);
	}

	/**
	 * Cuts the strip into frames of the given size, left to right and then top to bottom; a
	 * frame larger than the strip is cut down to it.
	 */
	public Animation(Image strip, int frameWidth, int frameHeight, long frameDelay, boolean loop, boolean running, boolean randomStart) {
		int w = strip.getWidth(null);
		int h = strip.getHeight(null);
		frameWidth = Math.max(1, Math.min(frameWidth, w));
		frameHeight = Math.max(1, Math.min(frameHeight, h));
		int columns = w / frameWidth;
		frames = new Image[columns * (h / frameHeight)];
		for (int i = 0; i < frames.length; i++) {
			BufferedImage f = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = f.createGraphics();
			g.drawImage(strip, -(i % columns) * frameWidth, -(i / columns) * frameHeight, null);
			g.dispose();
			frames[i] = f;
		}
		this.frameDelay = Math.max(1, frameDelay);
		this.loop = loop;
		this.running = running;
		if (randomStart) {
			frame = (int) (Math.random() * frames.length);
		}
	}

	/**
	 * The same frames in the opposite order.
	 */
	public static Animation createReversed(Animation a) {
		Animation r = new Animation(a);
		r.frames = new Image[a.frames.length];
		for (int i = 0; i < r.frames.length; i++) {
			r.frames[i] = a.frames[a.frames.length - 1 - i];
		}
		return r;
	}

	public void start() {
		frame = 0;
		time = 0;
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRealAnimation() {
		return frames.length > 1;
	}

	/**
	 * The current frame, or null for a blank animation.
	 */
	public Image getImage() {
		return frames.length == 0 ? null : frames[frame];
	}

	public void update(long deltaT) {
		if (!running || frames.length < 2) {
			return;
		}
		time += deltaT;
		while (running && time >= frameDelay) {
			time -= frameDelay;
			if (frame < frames.length - 1) {
				frame++;
			} else if (loop) {
				frame = 0;
			} else {
				running = false;
			}
		}
	}
}
