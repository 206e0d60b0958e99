/*
 * Runs ApplicationInfo.main with standard output captured, then checks that it prints "# files: N"
 * and "# lines: M", with more than 100 files.
 */
package robo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ApplicationInfoTest {

	@Test
	public void countsSourceFilesAndLines() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			ApplicationInfo.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave later output captured.
			System.setOut(out);
		}
		Matcher m = Pattern.compile("# files: (\\d+)\\s+# lines: (\\d+)").matcher(bytes.toString());
		assertTrue(bytes.toString(), m.find());
		assertTrue(Integer.parseInt(m.group(1)) > 100);
		// the working directory holds this program's sources, so at least ApplicationInfo's lines
		assertTrue(Integer.parseInt(m.group(2)) > Files.readAllLines(Paths.get("src/main/java/robo/ApplicationInfo.java")).size());
	}
}
