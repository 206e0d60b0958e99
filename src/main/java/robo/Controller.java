/*
 * Starts the program and joins its parts. init builds the single Controller: the ResourceManager
 * (from the jar with -web), the application images and the dessertSkin; then, unless -headless is
 * given, the skin's look and feel when Substance is in use (-substance) and no -lnf= look is chosen,
 * the default map from the maps folder and the main window, with a .robo script argument opened in it.
 */
package robo;

import java.awt.ComponentOrientation;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.UIManager;

import robo.gui.HighLightTextPane;
import robo.gui.MainFrame;
import robo.util.Arrays2;

public class Controller {

	public static final String DEFAULT_MAP = "default.map";
	public static final String DEFAULT_SKIN = "dessertSkin";

	private static Controller instance;

	private ResourceManager resourceManager;
	private MainFrame mainFrame;

	public static void init(String[] args) {
		new Controller(args);
	}

	/**
	 * The Controller that init made, or null before init.
	 */
	public static Controller getInstance() {
		return instance;
	}

	private Controller(String[] args) {
		instance = this;
		boolean headless = Arrays2.contains(args, "-headless");
		GraphicsConfiguration gc = headless ? null
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		resourceManager = new ResourceManager(gc, Arrays2.contains(args, "-web"));
		resourceManager.loadApplicationImages();
		try {
			resourceManager.installSkin(DEFAULT_SKIN);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (headless) {
			return;
		}
		String lookAndFeel = resourceManager.getSkin().getLookAndFeel();
		if (Arrays2.contains(args, "-substance") && lookAndFeel != null
				&& Arrays.stream(args).noneMatch(a -> a.startsWith("-lnf="))) {
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TileMap map;
		try {
			map = resourceManager.loadMapFromMapPath(DEFAULT_MAP);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load " + DEFAULT_MAP, e);
		}
		mainFrame = new MainFrame(resourceManager, map);
		for (String arg : args) {
			if (arg.endsWith(".robo")) {
				try {
					mainFrame.openScript(new File(arg));
				} catch (IOException e) {
					System.err.println("Cannot open " + arg + ": " + e);
				}
			}
		}
		mainFrame.setVisible(true);
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * The script panel of the main window, or null without one.
	 */
	public HighLightTextPane getScriptPanel() {
		return mainFrame == null ? null : mainFrame.getScriptPanel();
	}

	public ComponentOrientation getComponentOrientation() {
		return ComponentOrientation.getOrientation(resourceManager.getCurrentLocale());
	}

	public static void center(Window window) {
		window.setLocationRelativeTo(null);
	}
}
