/*
 * Shows a fixed-size about window with a banner image, three bottom-placed tabs of HTML and a
 * button row. The tabs hold program and skin details, acknowledgements, and installation and
 * runtime information. createTab wraps each HTML string in a read-only, transparent editor pane
 * inside a scroll pane, and sets its body font to match the look and feel. actionPerformed closes
 * the window for the OK button or opens a sponsoring web page in the system browser for the other
 * button.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import org.pushingpixels.substance.api.SubstanceConstants;

import robo.ApplicationInfo;
import robo.Controller;
import robo.ResourceManager;
import robo.util.BrowserLaunch;
import robo.util.EscapableJFrame;

public class InfoFrame extends JFrame implements ActionListener {
	/**
	 * Field initializers run before the constructor body, so the controller instance must exist
	 * when this frame is created.
	 */
	private ResourceManager rm = Controller.getInstance().getResourceManager();
	private JButton okButton;
	private JButton donateButton;

	public InfoFrame() {
		super();
		this.setTitle(rm.getLabel("InfoTitle"));
		this.setIconImage(rm.getApplicationImage("ico32"));
		// A fixed size is used instead of pack, and resizing is off, so longer content scrolls
		// inside each tab's scroll pane.
		this.setSize(400, 520);
		this.setResizable(false);

		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		container.add(new JLabel(rm.getImageIcon("RoboInfo")),
				BorderLayout.NORTH);

		createTab("<html>" + "<body>"
				+ "<table border=\"0\" cellpadding=\"10\"> "
				+ "<tr><td>" + "    <h3>RoboMind</h3>" + "    <ul>"
				+ "        <li>" + ApplicationInfo.VERSION_LONG + "</li>"
				+ "        <li>Example Lab - Alex Example, Erik Sample</li>"
				+ "        <li>" + ApplicationInfo.COPYRIGHT + "</li>"
				+ "        <li>http://www.project.example</li>" + "    </ul>"

				+ "    <h3>Skin</h3>" + "    <ul>" + "        <li>"
				+ rm.getSkin().getName() + " - " + "            "
				+ rm.getSkin().getDescription() + " - "
				+ rm.getSkin().getAuthor() + "        </li>"
				+ "        </ul>" + "    <h3>Thanks to</h3>" + "    <ul>"
				+ "        <li>The RoboMind translators: "
				+ "        <table border=\"0\" cellpadding=\"3\">"
				
				+ "        <tr><td><i>Arabic<i></td><td></td>    <td>Hana Example</td></tr>"
				+ "        <tr><td><i>Catalan<i></td><td></td>     <td>Ramon Sample</td></tr>"
				+ "        <tr><td><i>Chinese<i></td><td></td>     <td>Bo Example</td></tr>"
				+ "        <tr><td><i>French<i></td><td></td>     <td>Oscar Sample</td></tr>"
				+ "        <tr><td><i>German<i></td><td></td>     <td>Max Example, Jonas Sample</td></tr>"
				+ "        <tr><td><i>Greek<i></td><td></td>     <td>Petros Example</td></tr>"
				+ "        <tr><td><i>Indonesian<i></td><td></td>     <td>Mira Sample</td></tr>"
				+ "        <tr><td><i>Polish<i></td><td></td>     <td>Maria Example</td></tr>"				
				+ "        <tr><td><i>Portuguese<i></td><td></td>     <td>Flavia Sample</td></tr>"
				+ "        <tr><td><i>Russian<i></td><td></td>     <td>Anton Example</td></tr>"
				+ "        <tr><td><i>Slovak<i></td><td></td>     <td>Martin Sample, Zora Example</td></tr>"
				+ "        <tr><td><i>Spanish<i></td><td></td>     <td>Rafael Sample</td></tr>"
				+ "        <tr><td><i>Swedish<i></td><td></td>     <td>Adrian Example</td></tr>"
				+ "        <tr><td><i>Turkish<i></td><td></td>     <td>Kemal Sample</td></tr>"
				+ "        <tr><td><i>Ukrainian<i></td><td></td>     <td>Gregor Example</td></tr>"
				+ "        </table>"
				+ "            <li>Kai Sample for the Substance look and feel. "
				+ "            <li>Tango Desktop team for most of the icons."
				+ "            <li>Colin Example for the Mac OS startup script. "
				+ "            <li>Jasper Sample for some of the textures. "
				+ "            <li>Julian Example for the Inno Setup compiler. "
				+ "            <li>Gavin Sample for Launch4j. "
				+ "            " + "        </ul>" + "    <h3>System</h3>"
				+ "    <ul>" + "        <li><i>Installation dir</i> :<br>"
				+ ResourceManager.APP_DIR + "</li>"
				+ "        <li><i>RoboMind user dir</i> :<br>"
				+ rm.getRoboMindUserDir() + "</li>"
				+ "        <li><i>Runtime</i> : "
				+ System.getProperty("java.runtime.name") + "</li>"
				+ "        <li><i>Version</i> : "
				+ System.getProperty("java.runtime.version") + "</li>"
				+ "        <li><i>Vendor</i> : "
				+ System.getProperty("java.vm.vendor") + "</li>"
				+ "        <li><i>OS</i> : " + System.getProperty("os.name")
				+ "</li>" + "        </ul>" + "</td></tr></table>"
				+ "</body>" + "</html>");

		// Tabs are placed along the bottom edge, below their content.
		JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		// Skin name, description and author are read once here, so a later skin change doesn't
		// update an open window.
		tabs.add(
				"About",
				createTab("<table border=\"0\" cellpadding=\"10\"> "
						+ "<tr><td>" + "    <h3>RoboMind</h3>" + "    <ul>"
						+ "        <li>" + ApplicationInfo.VERSION_LONG + "</li>"
						+ "        <li>Example Lab - Alex Example, Erik Sample</li>"
						+ "        <li>" + ApplicationInfo.COPYRIGHT + "</li>"
						+ "        <li>http://www.project.example</li>" + "    </ul>"

						+ "    <h3>Skin</h3>" + "    <ul>" + "        <li>"
						+ rm.getSkin().getName() + " - " + "            "
						+ rm.getSkin().getDescription() + " - "
						+ rm.getSkin().getAuthor() + "        </li>"
						+ "        </ul>" + "</td></tr></table>" + "</body>"
						+ "</html>"));

		tabs.add(
				"Thanks",
				createTab("<table border=\"0\" cellpadding=\"10\"> "
						+ "<tr><td>" + "    <h3>Thanks to</h3>" + "    <ul>"
						+ "        <li>The RoboMind translators: "
						+ "        <table border=\"0\" cellpadding=\"3\">"
						
						+ "        <tr><td><i>Arabic<i></td><td></td>    <td>Hana Example</td></tr>"
						+ "        <tr><td><i>Catalan<i></td><td></td>     <td>Ramon Sample</td></tr>"
						+ "        <tr><td><i>Chinese<i></td><td></td>     <td>Bo Example</td></tr>"
						+ "        <tr><td><i>French<i></td><td></td>     <td>Oscar Sample</td></tr>"
						+ "        <tr><td><i>German<i></td><td></td>     <td>Max Example</td></tr>"
						+ "        <tr><td><i>Greek<i></td><td></td>     <td>Petros Example</td></tr>"
						+ "        <tr><td><i>Indonesian<i></td><td></td>     <td>Mira Sample</td></tr>"
						+ "        <tr><td><i>Polish<i></td><td></td>     <td>Maria Example</td></tr>"						
						+ "        <tr><td><i>Portuguese<i></td><td></td>     <td>Flavia Sample</td></tr>"
						+ "        <tr><td><i>Russian<i></td><td></td>     <td>Anton Example</td></tr>"
						+ "        <tr><td><i>Slovak<i></td><td></td>     <td>Martin Sample, Zora Example</td></tr>"
						+ "        <tr><td><i>Spanish<i></td><td></td>     <td>Rafael Sample</td></tr>"
						+ "        <tr><td><i>Swedish<i></td><td></td>     <td>Adrian Example</td></tr>"
						+ "        <tr><td><i>Turkish<i></td><td></td>     <td>Kemal Sample</td></tr>"
						+ "        <tr><td><i>Ukrainian<i></td><td></td>     <td>Gregor Example</td></tr>"
						+ "        </table>"
						+ "            <li>Kai Sample for the Substance look and feel. "
						+ "            <li>Tango Desktop team for most of the icons."
						+ "            <li>Colin Example for the Mac OS startup script. "
						+ "            <li>Jasper Sample for some of the textures. "
						+ "            <li>Julian Example for the Inno Setup compiler. "
						+ "            <li>Gavin Sample for Launch4j. "
						+ "            " + "        </ul>" + "</td></tr></table>"
						+ "</body>" + "</html>"));

		// Paths and runtime properties are captured at construction. System.getProperty returns
		// null for an absent key, and that is concatenated as the text "null".
		tabs.add(
				"System",
				createTab("<table border=\"0\" cellpadding=\"10\"> "
						+ "<tr><td>" + "    <h3>System</h3>" + "    <ul>"
						+ "        <li><i>Installation dir</i> :<br>"
						+ ResourceManager.APP_DIR + "</li>"
						+ "        <li><i>RoboMind user dir</i> :<br>"
						+ rm.getRoboMindUserDir() + "</li>"
						+ "        <li><i>Runtime</i> : "
						+ System.getProperty("java.runtime.name") + "</li>"
						+ "        <li><i>Version</i> : "
						+ System.getProperty("java.runtime.version") + "</li>"
						+ "        <li><i>Vendor</i> : "
						+ System.getProperty("java.vm.vendor") + "</li>"
						+ "        <li><i>OS</i> : "
						+ System.getProperty("os.name") + "</li>"
						+ "        </ul>" + "</td></tr></table>" + "</body>"
						+ "</html>"));

		// Removes the tabbed pane's own border. The client property asks the Substance look and
		// feel for a single content border and has no effect under other look and feels.
		tabs.setBorder(null);
		tabs.putClientProperty("substancelaf.tabbedPaneContentBorderKind",
				SubstanceConstants.TabContentPaneBorderKind.SINGLE_PLACEMENT);

		container.add(tabs, BorderLayout.CENTER);

		okButton = new JButton(rm.getLabel("OK"));
		okButton.setBackground(Color.white);

		okButton.addActionListener(this);
		okButton.setFocusPainted(false);

		donateButton = new JButton(rm.getLabel("InfoSupportRoboMind"));
		donateButton.addActionListener(this);
		donateButton.setFocusPainted(false);

		// Right-aligned row with 10-pixel gaps. The support button is added first, so it sits to
		// the left of OK.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.add(donateButton);
		buttonPanel.add(okButton);
		container.add(buttonPanel, BorderLayout.SOUTH);

		// Escape closes the window. It is centered using the fixed size set above, then shown.
		EscapableJFrame.makeEscapable(this);
		Controller.center(this);
		this.setVisible(true);
	}

	/**
	 * Wraps an HTML string in a read-only editor pane inside a borderless scroll pane. The body
	 * rule copies the look and feel's label font so tab text matches other labels; for a 12-point
	 * Dialog font it reads "body { font-family: Dialog; font-size: 12pt; }". The Label.font key
	 * must be defined, because its font is used directly.
	 */
	private JComponent createTab(String content) {
		Font font = UIManager.getFont("Label.font");
		JEditorPane info = new JEditorPane("text/html", content);
		String bodyRule = "body { font-family: " + font.getFamily() + "; "
				+ "font-size: " + font.getSize() + "pt; }";
		((HTMLDocument) info.getDocument()).getStyleSheet().addRule(bodyRule);

		// Made transparent so the frame background shows behind the text.
		info.setOpaque(false);
		info.setEditable(false);
		// Putting the caret at 0 keeps each tab scrolled to the top when first shown.
		info.setCaretPosition(0);
		info.setBorder(null);

		JScrollPane scrollPane = new JScrollPane(info);
		scrollPane.setBorder(null);
		// Scrolls 10 pixels per scroll unit, for arrow clicks and wheel steps.
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);

		return scrollPane;
	}

	/**
	 * OK disposes the frame; the support button leaves it open and hands the page to
	 * BrowserLaunch.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton) {
			this.dispose();
		} else if (e.getSource() == donateButton) {
			BrowserLaunch
					.openURL("http://www.project.example/en/sponsoring.html");
		}
	}
}
