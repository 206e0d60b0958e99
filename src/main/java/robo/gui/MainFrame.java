/*
 * The main window: the script panel beside the map view, a status line, and the menus to open
 * and save scripts, open maps, take a snapshot, find, run, stop and reset the robot, and show the
 * help and about windows. A run compiles the script and lets a timer step the robot, marking the
 * line that runs.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;

import robo.ApplicationInfo;
import robo.Controller;
import robo.ResourceManager;
import robo.Robot;
import robo.TileMap;
import robo.gui.HighLightTextPane.PatternStyle;
import robo.script.Program;
import robo.script.RoboCompiler;
import robo.util.BrowserLaunch;

public class MainFrame extends JFrame {

	private static final int STEP_DELAY = 150;

	private ResourceManager rm;
	private HighLightTextPane scriptPanel;
	private MapPanel mapPanel;
	private Robot robot;
	private JLabel status = new JLabel(" ");
	private Timer timer = new Timer(STEP_DELAY, e -> step());
	private Object lineMark;

	public MainFrame(ResourceManager rm, TileMap map) {
		super(ApplicationInfo.NAME + " - " + ApplicationInfo.VERSION_LONG);
		this.rm = rm;
		setIconImage(rm.getApplicationImage("ico32"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		scriptPanel = new HighLightTextPane(keywordStyles());
		robot = new Robot(map);
		mapPanel = new MapPanel(rm.getSkin(), robot);

		JMenuBar bar = new JMenuBar();
		JMenu file = menu(bar, "MenuFile");
		item(file, "MenuOpenScript", e -> chooseFile(rm.getScriptsDir(), false, this::openScript));
		item(file, "MenuSaveScript", e -> chooseFile(rm.getScriptsDir(), true, this::saveScript));
		item(file, "MenuOpenMap", e -> chooseFile(rm.getMapsDir(), false, this::openMap));
		item(file, "MenuSnapshot", e -> snapshot());
		item(file, "MenuExit", e -> System.exit(0));
		item(menu(bar, "MenuEdit"), "MenuFind", e -> new FindFrame());
		JMenu run = menu(bar, "MenuRun");
		item(run, "MenuRunScript", e -> run());
		item(run, "MenuStop", e -> stop());
		item(run, "MenuReset", e -> reset());
		JMenu help = menu(bar, "MenuHelp");
		item(help, "MenuHelpContents", e -> BrowserLaunch.openURL(rm.getHelpURL()));
		item(help, "MenuAbout", e -> new InfoFrame());
		setJMenuBar(bar);

		JScrollPane scriptScroll = new JScrollPane(scriptPanel);
		scriptScroll.setPreferredSize(new Dimension(300, 400));
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scriptScroll, new JScrollPane(mapPanel)), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		pack();
		applyComponentOrientation(Controller.getInstance().getComponentOrientation());
		Controller.center(this);
	}

	private JMenu menu(JMenuBar bar, String label) {
		JMenu menu = new JMenu(rm.getLabel(label));
		bar.add(menu);
		return menu;
	}

	private void item(JMenu menu, String label, ActionListener action) {
		JMenuItem item = new JMenuItem(rm.getLabel(label));
		item.addActionListener(action);
		menu.add(item);
	}

	/**
	 * The comments and the current RLD's command words, coloured.
	 */
	private ArrayList<PatternStyle> keywordStyles() {
		ArrayList<PatternStyle> styles = new ArrayList<PatternStyle>();
		styles.add(new PatternStyle("#.*", Color.GRAY));
		StringBuilder words = new StringBuilder();
		for (String key : RoboCompiler.KEYWORDS) {
			words.append(words.length() == 0 ? "" : "|").append(Pattern.quote(rm.getCommandName(key)));
		}
		styles.add(new PatternStyle("\\b(?:" + words + ")\\b", new Color(0, 0, 170)));
		return styles;
	}

	private interface FileAction {
		void apply(File file) throws IOException;
	}

	private void chooseFile(File dir, boolean save, FileAction action) {
		JFileChooser chooser = new JFileChooser(dir);
		int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (answer == JFileChooser.APPROVE_OPTION) {
			try {
				action.apply(chooser.getSelectedFile());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Shows the script, in the robot language that it seems written in when UseRLDDetection is
	 * on.
	 */
	public void openScript(File file) throws IOException {
		String script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		if (rm.getBooleanPreference("UseRLDDetection")) {
			rm.guessRLD(script);
		}
		scriptPanel.setPatternStyles(keywordStyles());
		scriptPanel.setText(script);
		scriptPanel.setCaretPosition(0);
		status.setText(file.getName());
	}

	public void saveScript(File file) throws IOException {
		Files.write(file.toPath(), scriptPanel.getText().getBytes(StandardCharsets.UTF_8));
		status.setText(file.getName());
	}

	public void openMap(File file) throws IOException {
		stop();
		robot = new Robot(rm.loadMap(file));
		mapPanel.setRobot(robot);
		status.setText(file.getName());
	}

	/**
	 * Renders the map view into a JPEG in the snapshot folder; null when none could be written.
	 */
	public File snapshot() {
		Dimension size = mapPanel.getPreferredSize();
		BufferedImage bi = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		mapPanel.paint(g);
		g.dispose();
		File file = rm.saveSnapShot(bi);
		if (file != null) {
			status.setText(rm.getLabel("SnapshotSaved") + " " + file);
		}
		return file;
	}

	/**
	 * Compiles the script and starts the robot on it; false, with the error shown and its line
	 * marked, when it does not compile.
	 */
	public boolean run() {
		stop();
		RoboCompiler compiler = new RoboCompiler(scriptPanel.getText());
		Program program = compiler.compileLevel1Program();
		if (program == null) {
			status.setText(rm.getLabel("CompileError") + " " + compiler.getErrorLine() + ": " + compiler.getErrorMessage());
			markLine(compiler.getErrorLine());
			return false;
		}
		robot.start(program);
		status.setText(rm.getLabel("Running"));
		timer.start();
		return true;
	}

	public void stop() {
		timer.stop();
	}

	/**
	 * Puts the map back to its restore point and the robot to its start.
	 */
	public void reset() {
		stop();
		robot.getMap().restore();
		robot.reset();
		markLine(0);
		mapPanel.repaint();
	}

	private void step() {
		robot.getMap().update(STEP_DELAY);
		boolean more = robot.step();
		markLine(robot.getCurrentLine());
		mapPanel.repaint();
		if (!more) {
			timer.stop();
			status.setText(robot.getMessage() != null ? robot.getMessage() : rm.getLabel("Done"));
		}
	}

	/**
	 * Marks a line of the script, counted from 1; 0 marks none.
	 */
	private void markLine(int line) {
		if (lineMark != null) {
			scriptPanel.getHighlighter().removeHighlight(lineMark);
			lineMark = null;
		}
		Element root = scriptPanel.getDocument().getDefaultRootElement();
		if (line > 0 && line <= root.getElementCount()) {
			Element el = root.getElement(line - 1);
			try {
				lineMark = scriptPanel.getHighlighter().addHighlight(el.getStartOffset(), el.getEndOffset(),
						new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 240, 150)));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	public HighLightTextPane getScriptPanel() {
		return scriptPanel;
	}

	public Robot getRobot() {
		return robot;
	}

	public boolean isRunning() {
		return timer.isRunning();
	}

	public String getStatus() {
		return status.getText();
	}
}
