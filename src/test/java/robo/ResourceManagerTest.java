/*
 * Checks the ResourceManager that Controller sets up before each test: loading maps from the maps
 * folder and from text, paint and beacon edits undone by restore, scaling a map to the skin,
 * installing the default skin, the English preferences and RLD words, creating a user workspace
 * under a temporary home, guessing an RLD from a script's words, and saving snapshots as JPEG.
 * Each test takes its resource manager from the controller in init.
 */
package robo;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ResourceManager rm;

	@Before
	public void init() {
		Controller.init(new String[] { "-headless" });
		rm = Controller.getInstance().getResourceManager();
	}

	@Test
	public void loadsMapFromMapsFolder() throws Exception {
		TileMap map = rm.loadMapFromMapPath(Controller.DEFAULT_MAP);
		assertEquals(14, map.getWidth());
		assertEquals(8, map.getHeight());
		assertEquals(3, map.getRobotStartX());
		assertEquals(2, map.getRobotStartY());
		assertTrue(map.containsBeacon(9, 2));
		assertFalse(map.hasNoObstacle(0, 0));
		assertFalse(map.hasNoObstacle(4, 4));
		assertTrue(map.hasNoObstacle(1, 1));
		assertTrue(map.containsWhitePaint(2, 5));
		assertTrue(map.containsWhitePaint(3, 5));
		assertTrue(map.containsBlackPaint(6, 5));
		assertFalse(map.isPainted(1, 1));
		assertNotNull(map.getBackground());
	}

	@Test
	public void extraTileMakesObstacles() throws Exception {
		TileMap map = rm.loadMapFromMapPath("rocks.map");
		assertFalse(map.hasNoObstacle(8, 1));
		assertEquals(2, map.getBeacons().size());
		// The map part is one row of three cells, yet the rock at (9,2) grows the grid to 9+1=10
		// wide and 2+1=3 high.
		TileMap edge = rm.loadMap("extra:\nrock@9,2\n\nmap:\n@  \n");
		assertEquals(10, edge.getWidth());
		assertEquals(3, edge.getHeight());
		assertFalse(edge.hasNoObstacle(9, 2));
	}

	@Test
	public void tileMapEditsAndRestore() throws Exception {
		// Three rows of five cells with a beacon '*' at (3,1).
		TileMap map = rm.loadMap("map:\n     \n @ * \n     \n");
		// Paints from (1,0) to (3,0); (4,0) stays bare, so the stroke stops at its end cell.
		map.paint(1, 0, 3, 0, Robot.Paint.black);
		assertTrue(map.containsBlackPaint(3, 0));
		assertFalse(map.containsBlackPaint(4, 0));
		map.paint(0, 2, Robot.Paint.white);
		assertTrue(map.containsWhitePaint(0, 2));
		int i = map.getBeaconIndex(3, 1);
		map.pickUpBeacon(i);
		assertFalse(map.containsBeacon(3, 1));
		assertTrue(map.hasNoObstacle(3, 1));
		// A beacon put down blocks its cell, while the cell it was picked up from is free again.
		map.putDownBeacon(i, 4, 2);
		assertTrue(map.containsBeacon(4, 2));
		assertFalse(map.hasNoObstacle(4, 2));

		// restore brings the beacon back and clears the paint and strokes made since loading.
		map.restore();
		assertTrue(map.containsBeacon(3, 1));
		assertFalse(map.containsBeacon(4, 2));
		assertTrue(map.hasNoObstacle(4, 2));
		assertFalse(map.isPainted(3, 0));
		assertTrue(map.getStrokes().isEmpty());
	}

	@Test
	public void scaledMapTakesSkinTiles() throws Exception {
		TileMap map = rm.loadMapFromMapPath(Controller.DEFAULT_MAP);
		TileMap scaled = map.createScaledMap(rm.getSkin());
		// The scaled map shares the skin's background image instance, which assertSame checks.
		assertSame(rm.getSkin().getImage("background"), scaled.getBackground());
		assertEquals(map.getBeacons().size(), scaled.getBeacons().size());
		assertNotNull(scaled.getObstacleTiles()[0][0]);
		assertNotNull(scaled.getUnderTiles()[3][2]);
		assertTrue(scaled.containsWhitePaint(2, 5));
		assertTrue(scaled.containsBlackPaint(6, 5));
		// The beacon at (9,2) still counts as an obstacle after scaling.
		assertFalse(scaled.hasNoObstacle(9, 2));
	}

	@Test
	public void installsDessertSkin() throws Exception {
		rm.installSkin(Controller.DEFAULT_SKIN);
		// The default skin is named Dessert with grid size 32.
		assertEquals("Dessert", rm.getSkin().getName());
		assertEquals(32, rm.getSkin().getGridSize());
		assertNotNull(rm.getSkin().getImage("robotBody"));
		assertNotNull(rm.getSkin().getAnimation('A'));
	}

	@Test
	public void readsEnglishPreferencesAndLabels() {
		assertEquals("en", rm.getCurrentLocale().getLanguage());
		assertEquals("RLD_default_en", rm.getPreference("RoboLanguageDefinition"));
		assertEquals("Find", rm.getLabel("FindButton"));
		// The English RLD word for MoveForward, the kind of word RoboCompiler looks up through
		// getCommandName.
		assertEquals("forward", rm.getCommandName("MoveForward"));
	}

	@Test
	public void makesUserWorkspace() throws Exception {
		String home = System.getProperty("user.home");
		// user.home points to the temporary folder so the workspace is made there; finally puts
		// the real value back for later tests.
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		try {
			ResourceManager fresh = new ResourceManager(null, false);
			File dir = fresh.getRoboMindUserDir();
			assertEquals(tmp.getRoot(), dir.getParentFile());
			assertTrue(new File(dir, "maps/" + Controller.DEFAULT_MAP).isFile());
			assertTrue(new File(dir, "scripts/paintSquare.robo").isFile());
			assertTrue(new File(dir, "misc/Preferences.properties").isFile());
			assertEquals(new File(dir, "maps").getAbsoluteFile(), fresh.getMapsDir());
			File edited = new File(dir, "maps/" + Controller.DEFAULT_MAP);
			Files.write(edited.toPath(), "map:\n@\n".getBytes());
			// Copying the maps again keeps the edited file, so this copy does not overwrite an
			// existing file.
			ResourceManager.copyFiles("map", new File("maps"), new File(dir, "maps"));
			assertEquals("map:\n@\n", new String(Files.readAllBytes(edited.toPath())));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void guessesDutchRLD() throws Exception {
		// guessRLD picks a Dutch RLD from the script's words and makes it current, as the next
		// assertion shows.
		File rld = rm.guessRLD("herhaal(2){\n  vooruit(1)\n  rechts()\n}\nals(voorIsVrij()){pakOp()}\n");
		assertTrue(rld.getName(), rld.getName().endsWith("_nl.properties"));
		assertEquals("vooruit", rm.getCommandName("MoveForward"));
		// A script with no known word still yields an existing RLD file.
		assertTrue(rm.guessRLD("xyz").isFile());
	}

	@Test
	public void snapshotIsReadableJpeg() throws Exception {
		File file = tmp.newFile("shot.jpg");
		rm.saveSnapShot(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), file);
		BufferedImage back = ImageIO.read(file);
		assertEquals(40, back.getWidth());
		// A JPEG file starts with the bytes 0xFF 0xD8.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, java.util.Arrays.copyOf(Files.readAllBytes(file.toPath()), 2));
	}
}
