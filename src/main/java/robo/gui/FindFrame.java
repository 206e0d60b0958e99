/*
 * Shows an always-on-top find dialog that reads a search string and three options, then passes
 * them to the controller's script panel. Search text and option states are held in static fields,
 * so each new dialog opens with the values from the last search. The constructor seeds the
 * controls from those fields, and actionPerformed writes the checkbox states back on every button
 * press. Find calls find with the text and all three options, Find Next calls findNext with no
 * arguments, and Close disposes the window.
 */
package robo.gui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import robo.Controller;
import robo.ResourceManager;
import robo.util.EscapableJFrame;

public class FindFrame extends JFrame implements ActionListener, KeyListener {
	private JButton find;
	private JButton findNext;
	private JButton close;
	private JTextField searchField;
	/**
	 * Shared by all instances and updated only when doFind runs, so text that is typed but never
	 * searched is not remembered.
	 */
	private static String searchString = "";
	private JCheckBox useRegex;
	private JCheckBox caseSensitive;
	private JCheckBox wholeWordsOnly;
	/**
	 * Remembered across dialogs and written on every button press, including Close.
	 */
	static private boolean useRegexValue = false;
	static private boolean caseSensitiveValue = false;
	static private boolean wholeWordsOnlyValue = false;

	public FindFrame() {
		super();

		ResourceManager rm = Controller.getInstance().getResourceManager();

		this.setTitle(rm.getLabel("FindTitle"));
		this.setIconImage(rm.getImageIcon("find").getImage());
		this.setResizable(false);
		this.setAlwaysOnTop(true);

		Container contentPane = this.getContentPane();
		GridBagLayout cpGbl = new GridBagLayout();
		contentPane.setLayout(cpGbl);

		JPanel container = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		// One constraints object is reused for every child. Each setConstraints call stores a
		// copy, so later changes don't alter children already placed.
		GridBagConstraints c = new GridBagConstraints();
		container.setLayout(gridbag);
		c.fill = GridBagConstraints.HORIZONTAL;

		JLabel ttf = new JLabel(rm.getLabel("TextToFind"), JLabel.RIGHT);

		c.weightx = 0.5;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 10);
		gridbag.setConstraints(ttf, c);
		container.add(ttf);

		searchField = new JTextField(searchString, 20);
		c.gridwidth = 2;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 1;
		c.gridy = 0;
		gridbag.setConstraints(searchField, c);
		container.add(searchField);

		JPanel panel = new JPanel(new GridLayout(3, 1));
		useRegex = new JCheckBox(rm.getLabel("FindUseRegex"), useRegexValue);
		caseSensitive = new JCheckBox(
				rm.getLabel("FindCaseSensitive"), caseSensitiveValue);
		wholeWordsOnly = new JCheckBox(
				rm.getLabel("FindWholeWordsOnly"), wholeWordsOnlyValue);
		panel.add(wholeWordsOnly);
		panel.add(caseSensitive);
		panel.add(useRegex);
		panel.setBorder(BorderFactory.createTitledBorder(rm
				.getLabel("FindOptions")));
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 3;
		c.insets = new Insets(20, 0, 20, 0);
		gridbag.setConstraints(panel, c);
		container.add(panel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		find = new JButton(rm.getLabel("FindButton"));
		findNext = new JButton(rm.getLabel("FindNextButton"));
		close = new JButton(rm.getLabel("Close"));
		buttonPanel.add(close);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(find);
		buttonPanel.add(findNext);
		c.gridx = 0;
		// Rows 2 and 3 are empty, and GridBagLayout gives empty rows no height, so the buttons sit
		// directly below the options panel.
		c.gridy = 4;
		c.gridwidth = 3;
		c.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(buttonPanel, c);
		container.add(buttonPanel);

		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 10, 10, 10);
		cpGbl.setConstraints(container, c);
		contentPane.add(container);

		find.addActionListener(this);
		findNext.addActionListener(this);
		close.addActionListener(this);
		searchField.addKeyListener(this);

		EscapableJFrame.makeEscapable(this);
		// Packed before centering, so the window already has its final size when it is placed.
		this.pack();
		this.applyComponentOrientation(Controller.getInstance()
				.getComponentOrientation());
		Controller.center(this);

		this.setVisible(true);
		// Focus is requested after the window is shown, because a component that isn't displayable
		// can't take focus.
		searchField.requestFocus();
	}

	/**
	 * The options are saved before the source checks, so they are kept whichever button was
	 * pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		useRegexValue = useRegex.isSelected();
		caseSensitiveValue = caseSensitive.isSelected();
		wholeWordsOnlyValue = wholeWordsOnly.isSelected();
		if (e.getSource() == find)
			doFind();

		if (e.getSource() == findNext)
			Controller.getInstance().getScriptPanel().findNext();

		if (e.getSource() == close)
			this.dispose();
	}

	private void doFind() {
		// An empty field gives an empty string, and that is still forwarded to find.
		searchString = searchField.getText();
		if (searchString != null)
			Controller.getInstance().getScriptPanel().find(searchString,
					useRegexValue, caseSensitiveValue, wholeWordsOnlyValue);
	}

	public void keyPressed(KeyEvent e) {

	}

	/**
	 * Enter runs the same search as Find and Escape closes the dialog. This path doesn't reread
	 * the checkboxes, so find uses the option values saved at the last button press.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			doFind();
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			dispose();
	}

	public void keyTyped(KeyEvent e) {

	}
}
