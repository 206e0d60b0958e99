/*
 * Lets the Escape key close a frame.
 */
package robo.util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class EscapableJFrame {

	public static void makeEscapable(final JFrame frame) {
		JComponent root = frame.getRootPane();
		// Bound on the root pane for the whole focused window, so Escape works whichever child has
		// focus.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		root.getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposing closes the frame and frees its native resources.
				frame.dispose();
			}
		});
	}
}
