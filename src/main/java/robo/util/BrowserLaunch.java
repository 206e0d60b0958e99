/*
 * Opens an address in the system's web browser: through xdg-open on Linux, else through
 * java.awt.Desktop.
 */
package robo.util;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLaunch {

	public static void openURL(String url) {
		try {
			if (System.getProperty("os.name").toLowerCase().contains("linux")) {
				new ProcessBuilder("xdg-open", url).start();
			} else {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch (Exception e) {
			System.err.println("Cannot open " + url + ": " + e);
		}
	}
}
