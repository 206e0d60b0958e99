/*
 * The images of one skin, by key: tiles 'A' to 'Z' and '@', extra tiles, the background, the
 * robot's parts, paint, strokes and the beacon, together with what skin.properties says of it.
 * Every image is kept as an Animation; a still image becomes one of a single frame. The folders
 * and file format are read by ResourceManager alone.
 */
package robo.gui;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;

public class Skin {

	private final String name;
	private final String description;
	private final String author;
	private final int gridSize;
	private final String lookAndFeel;
	private final HashMap<String, Animation> animations = new HashMap<String, Animation>();

	public Skin(File folder, File baseFolder, String name, String description, String author, long fileFormat, int gridSize) {
		this(folder, baseFolder, name, description, author, fileFormat, gridSize, null);
	}

	public Skin(File folder, File baseFolder, String name, String description, String author, long fileFormat, int gridSize,
			String lookAndFeel) {
		this.name = name;
		this.description = description;
		this.author = author;
		this.gridSize = gridSize;
		this.lookAndFeel = lookAndFeel;
	}

	public void put(String key, Animation animation) {
		animations.put(key, animation);
	}

	/**
	 * A missing (null) image is kept as no animation.
	 */
	public void put(String key, Image img) {
		animations.put(key, img == null ? null : new Animation(img, img.getWidth(null), img.getHeight(null), 100, false, false, false));
	}

	public Animation getAnimation(String key) {
		return animations.get(key);
	}

	public Animation getAnimation(char key) {
		return getAnimation(String.valueOf(key));
	}

	/**
	 * The current frame under the key, or null.
	 */
	public Image getImage(String key) {
		Animation a = animations.get(key);
		return a == null ? null : a.getImage();
	}

	public Image getImage(char key) {
		return getImage(String.valueOf(key));
	}

	/**
	 * A key that starts with prefix, or null.
	 */
	public String findKey(String prefix) {
		for (String key : animations.keySet()) {
			if (key.startsWith(prefix)) {
				return key;
			}
		}
		return null;
	}

	public int getGridSize() {
		return gridSize;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getLookAndFeel() {
		return lookAndFeel;
	}
}
