/*
 * Starts the Swing main window through the program's real entry point and checks start options,
 * menu-opened frames, find, highlighting, snapshots and compile errors. start calls main, then
 * waits on the event thread before reading the frame from the Controller. closeAll disposes every
 * frame after each test, so the next start begins with no old windows. Buttons and menu items are
 * found by their visible text, taken from the resource manager labels, by searching component
 * trees recursively. Standard output and error are swapped out for capture and restored in
 * finally.
 */
package robo.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

import robo.ApplicationInfo;
import robo.Controller;
import robo.ResourceManager;
import robo.RoboMind;

public class MainWindowTest {

	@After
	public void closeAll() throws Exception {
		// Disposal runs on the event thread, and Frame.getFrames includes the frames the test
		// opened from menus.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}

	/** Starts the program as its main does and waits until the window is up. */
	private static MainFrame start(String... args) throws Exception {
		RoboMind.main(args);
		// The empty task acts as a barrier: it returns only after the events queued earlier,
		// including those main queued, have run.
		SwingUtilities.invokeAndWait(() -> {
		});
		MainFrame frame = Controller.getInstance().getMainFrame();
		assertTrue(frame.isVisible());
		return frame;
	}

	private static String outputOf(Runnable task) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes every printed byte visible to toString; the finally block restores the
		// stream even if the task throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			task.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	private static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// A JMenu keeps its items in its popup rather than its children, so getMenuComponents is
		// needed to reach menu items.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				// Every container is searched, so matches come depth first in component order, and
				// a matching container is both added and searched.
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	private static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
		for (T b : all(c, type)) {
			// The first match in search order wins; calling equals on the wanted text copes with
			// buttons whose text is null.
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Clicks a menu item of the main window and returns the frame it opened. */
	private static <T extends JFrame> T open(MainFrame main, String label, Class<T> type) throws Exception {
		// The label key is turned into the text shown for the current language, which is how the
		// menu item is found.
		String text = Controller.getInstance().getResourceManager().getLabel(label);
		SwingUtilities.invokeAndWait(() -> button(main.getJMenuBar(), JMenuItem.class, text).doClick());
		for (Frame f : Frame.getFrames()) {
			// Only a visible frame of the type counts, so an earlier hidden instance is skipped.
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type);
	}

	private static void pressEscape(JFrame frame) {
		JComponent root = frame.getRootPane();
		// Takes the action bound to Escape with no modifiers for the whole window and invokes it
		// directly; the assertion requires that action to dispose the frame.
		Object key = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		root.getActionMap().get(key).actionPerformed(null);
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void startsWithGeminiLookAndMap() throws Exception {
		MainFrame frame = start();
		// With no arguments the program must pick this look and feel.
		assertEquals("org.pushingpixels.substance.api.skin.SubstanceGeminiLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
		assertTrue(frame.getTitle().startsWith(ApplicationInfo.NAME));
		assertNotNull(frame.getRobot().getMap());
		assertFalse(frame.getScriptPanel().getPatternStyles().isEmpty());
	}

	@Test
	public void startsWithChosenLook() throws Exception {
		start("-lnf=nimbus");
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// Frames are disposed between starts, so each start makes a new window under the chosen
		// look.
		closeAll();
		start("-lnf=system");
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		closeAll();
		// This start is only required to succeed.
		start("-lnf=default");
		closeAll();
		start("-lnf=javax.swing.plaf.metal.MetalLookAndFeel");
		assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	public void opensScriptArgument() throws Exception {
		MainFrame frame = start("scripts/paintSquare.robo");
		// The file is read as UTF-8 and must match the script pane text exactly.
		assertEquals(new String(Files.readAllBytes(Paths.get("scripts/paintSquare.robo")), "UTF-8"), frame.getScriptPanel().getText());
	}

	@Test
	public void warnsOnTooManyArguments() throws Exception {
		String out = outputOf(() -> {
			try {
				// Four arguments must still open the window while printing a warning; the checked
				// exception is wrapped because a Runnable cannot throw it.
				start("-lnf=default", "a", "b", "c");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out, out.contains("Wrong number of arguments"));
	}

	@Test
	public void findsAndFindsNext() throws Exception {
		MainFrame main = start();
		HighLightTextPane script = main.getScriptPanel();
		// Offsets: "forward(1)\n" is 11 characters, so right starts at 11; "right()\n" adds 8, so
		// FORWARD starts at 19.
		SwingUtilities.invokeAndWait(() -> script.setText("forward(1)\nright()\nFORWARD(2)\n"));
		FindFrame find = open(main, "MenuFind", FindFrame.class);
		JTextField field = all(find.getContentPane(), JTextField.class).get(0);
		ResourceManager rm = Controller.getInstance().getResourceManager();
		SwingUtilities.invokeAndWait(() -> {
			field.setText("forward");
			button(find.getContentPane(), AbstractButton.class, rm.getLabel("FindButton")).doClick();
			assertEquals(0, script.getSelectionStart());
			button(find.getContentPane(), AbstractButton.class, rm.getLabel("FindNextButton")).doClick();
			// The match at 19 is FORWARD, so the search ignores case; the next click wraps around
			// to 0.
			assertEquals(19, script.getSelectionStart());
			button(find.getContentPane(), AbstractButton.class, rm.getLabel("FindNextButton")).doClick();
			assertEquals(0, script.getSelectionStart());
			field.setText("right");
			// Releasing Enter in the field starts a search, selecting "right" at offset 11.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			assertEquals(11, script.getSelectionStart());
			// With empty search text neither button is checked for a result; the clicks only must
			// not throw.
			field.setText("");
			button(find.getContentPane(), AbstractButton.class, rm.getLabel("FindButton")).doClick();
			button(find.getContentPane(), AbstractButton.class, rm.getLabel("FindNextButton")).doClick();
			// Assertions in this block run on the event thread; invokeAndWait rethrows their
			// errors wrapped, so the test still fails.
			pressEscape(find);
		});
	}

	@Test
	public void emptyMatchesLeaveKeywordColour() throws Exception {
		// "x*" matches the empty string at every position; red pixels must still appear, so empty
		// matches must not overwrite the keyword colour.
		HighLightTextPane pane = new HighLightTextPane(new HighLightTextPane.PatternStyle("if", Color.RED), new HighLightTextPane.PatternStyle("x*", Color.BLUE));
		pane.setFont(new Font(Font.MONOSPACED, Font.BOLD, 40));
		pane.setText("if");
		// The pane sits in no window, so it is given a size here so that it paints its text.
		pane.setSize(200, 80);
		BufferedImage image = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		pane.paint(g);
		g.dispose();
		int red = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 80; y++) {
				if (image.getRGB(x, y) == Color.RED.getRGB()) {
					red++;
				}
			}
		}
		assertTrue(red > 0);
	}

	@Test
	public void aboutShowsVersionAndSkin() throws Exception {
		InfoFrame info = open(start(), "MenuAbout", InfoFrame.class);
		StringBuilder text = new StringBuilder();
		for (JEditorPane pane : all(info.getContentPane(), JEditorPane.class)) {
			text.append(pane.getText());
		}
		// The about panes must mention the short version.
		assertTrue(text.toString(), text.indexOf(ApplicationInfo.VERSION_SHORT) >= 0);
		assertTrue(text.toString(), text.indexOf("Dessert") >= 0);
		String label = Controller.getInstance().getResourceManager().getLabel("InfoSupportRoboMind");
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The support button's failure report goes to standard error, which is captured here.
		System.setErr(new PrintStream(bytes, true));
		try {
			SwingUtilities.invokeAndWait(() -> button(info.getContentPane(), AbstractButton.class, label).doClick());
		} finally {
			System.setErr(err);
		}
		// The report is checked only where no opener command exists.
		if (!new File("/usr/bin/xdg-open").exists()) {
			// without a browser the address is reported as not opened
			assertTrue(bytes.toString(), bytes.toString().contains("Cannot open http://www.project.example/en/sponsoring.html"));
		}
		SwingUtilities.invokeAndWait(() -> pressEscape(info));
	}

	@Test
	public void snapshotWritesJpeg() throws Exception {
		MainFrame frame = start();
		File[] file = new File[1];
		// The snapshot is taken on the event thread; the one-element array carries the file out of
		// the lambda.
		SwingUtilities.invokeAndWait(() -> file[0] = frame.snapshot());
		try {
			// Canonical files are compared, so relative paths or links to the user directory still
			// match.
			assertEquals(Controller.getInstance().getResourceManager().getRoboMindUserDir().getCanonicalFile(), file[0].getParentFile().getCanonicalFile());
			assertTrue(file[0].getName().matches("Robo-snapshot-\\d+\\.jpg"));
			assertNotNull(ImageIO.read(file[0]));
		} finally {
			// Deleting in finally removes the image even when an assertion fails.
			file[0].delete();
		}
	}

	@Test
	public void refusesScriptWithSyntaxError() throws Exception {
		MainFrame frame = start();
		SwingUtilities.invokeAndWait(() -> {
			frame.getScriptPanel().setText("right()\nforward(1\n");
			assertFalse(frame.run());
			assertFalse(frame.isRunning());
			assertTrue(frame.getStatus(), frame.getStatus().startsWith(Controller.getInstance().getResourceManager().getLabel("CompileError") + " 2"));
		});
	}
}
