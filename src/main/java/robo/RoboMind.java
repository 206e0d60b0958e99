/*
 * Starts the application. It picks a Swing look and feel from any -lnf= argument, turns on
 * decorated frames and dialogs, and then starts Controller on the event dispatch thread. It adds
 * -substance to the arguments when the queued look-and-feel install succeeded.
 */
package robo;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import robo.util.Arrays2;

public class RoboMind {

	/**
	 * @param args command-line arguments.
	 */
	public static void main(String[] args) throws IOException {
		// Too many arguments only prints a warning; startup still continues with all of them.
		if (args.length > 3){
			System.out.println(ApplicationInfo.NAME + ", " + ApplicationInfo.VERSION_LONG);
			System.out.println(">> Wrong number of arguments! You may only supply a script to be opened...");
		}

		// One-element array so the anonymous Runnables can share a writable flag. It is written by
		// the first queued task and read by the second, and both run in queue order on the event
		// dispatch thread.
		final boolean useSubstance[] = {false};

		try {
			// -lnf=default leaves the platform default untouched, while nimbus and system are
			// installed at once on the calling thread.
			if (Arrays2.contains(args, "-lnf=default")) {
			} else if (Arrays2.contains(args, "-lnf=nimbus")){
				UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			} else if (Arrays2.contains(args, "-lnf=system")){
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else {
				// Any other -lnf=value is taken as a look-and-feel class name, and the last such
				// argument wins. With none, the Substance Gemini skin is used. The install is
				// queued to the event dispatch thread, and only success sets the flag.
				String lnfClassName = "org.pushingpixels.substance.api.skin.SubstanceGeminiLookAndFeel";
				for (String arg : args) {
					if (arg.startsWith("-lnf=")) {
						lnfClassName = arg.substring(5);
					}
				}
				final String finalLnfClassName = lnfClassName;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							UIManager.setLookAndFeel(finalLnfClassName);
							useSubstance[0] = true;
						} catch (UnsupportedLookAndFeelException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						// These Substance options are set whether or not the install succeeded.
						UIManager.put("substancelaf.addWidgets", true);
						UIManager.put("substancelaf.watermark.visible", false);
					}
				});
			}
		} catch (UnsupportedLookAndFeelException ulafe){
			System.out.println("Look and feel failed to set.");
			ulafe.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		// The App is started in the Swing event dispatcher thread:
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String[] nargs = args;
				if (useSubstance[0]) {
					nargs = Arrays2.prepend(args, "-substance");
				}
				Controller.init(nargs);
			}
		});
	}



}
