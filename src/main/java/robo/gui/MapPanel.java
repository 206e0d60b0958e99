/*
 * Draws a TileMap with a skin, one grid cell per tile: the background, the under tiles, the paint
 * strokes, the obstacle tiles, the beacons, the robot turned to where it faces, and the over
 * tiles.
 */
package robo.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

import robo.Robot;
import robo.TileMap;

/**
 * Paints the robot's map on the skin's grid and sets its preferred size to the map's cells times
 * the grid size, so a 10 by 8 map with a 32 pixel grid asks for 320 by 256. Each paint draws all
 * layers afresh, each over the ones before.
 */
public class MapPanel extends JComponent {

	private Skin skin;
	private Robot robot;

	public MapPanel(Skin skin, Robot robot) {
		this.skin = skin;
		setRobot(robot);
	}

	public void setRobot(Robot robot) {
		this.robot = robot;
		int gs = skin.getGridSize();
		setPreferredSize(new Dimension(robot.getMap().getWidth() * gs, robot.getMap().getHeight() * gs));
		// Lets the enclosing scroll pane take up the new size after a map change.
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		TileMap map = robot.getMap();
		int gs = skin.getGridSize();
		if (map.getBackground() != null) {
			g.drawImage(map.getBackground(), 0, 0, map.getWidth() * gs, map.getHeight() * gs, null);
		}
		drawLayer(g, map.getUnderTiles(), gs);
		for (TileMap.Stroke s : map.getStrokes()) {
			String type = s.getType().name();
			// A white stroke of type right, for example, gives the key "strokeWhiteRight".
			Image img = skin.getImage("stroke" + (s.getPaint() == Robot.Paint.white ? "White" : "Black")
					+ Character.toUpperCase(type.charAt(0)) + type.substring(1));
			// Right strokes centre on the cell's right edge, down strokes on its bottom edge.
			int cx = s.getX() * gs + gs / 2 + (s.getType() == TileMap.Stroke.Type.right ? gs / 2 : 0);
			int cy = s.getY() * gs + gs / 2 + (s.getType() == TileMap.Stroke.Type.down ? gs / 2 : 0);
			drawCentered(g, img, cx, cy);
		}
		drawLayer(g, map.getObstacleTiles(), gs);
		for (TileMap.Beacon b : map.getBeacons()) {
			// A beacon with a negative x is left out.
			if (b.getX() >= 0) {
				drawCentered(g, skin.getImage("beacon"), b.getX() * gs + gs / 2, b.getY() * gs + gs / 2);
			}
		}
		// A copy, so the translate and rotate do not carry over to the over tiles.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(robot.getX() * gs + gs / 2, robot.getY() * gs + gs / 2);
		// Direction 0 (north) draws unturned; each step adds a quarter turn clockwise.
		g2.rotate(robot.getDirection() * Math.PI / 2);
		drawCentered(g2, skin.getImage("robotShadow"), 2, 2);
		drawCentered(g2, skin.getImage("robotBody"), 0, 0);
		// Up in this turned frame is the way the robot faces, so the gripper sits 3 pixels inside
		// the front edge.
		drawCentered(g2, skin.getImage(robot.isHoldingBeacon() ? "robotGripperClosed" : "robotGripperOpen"), 0, -gs / 2 + 3);
		drawCentered(g2, skin.getImage("robotHead"), 0, -gs / 6);
		g2.dispose();
		drawLayer(g, map.getOverTiles(), gs);
	}

	private void drawLayer(Graphics g, Animation[][] tiles, int gs) {
		for (int x = 0; x < tiles.length; x++) {
			for (int y = 0; y < tiles[x].length; y++) {
				// Tiles are indexed by x, then y; empty cells and blank animations are skipped.
				if (tiles[x][y] != null && tiles[x][y].getImage() != null) {
					g.drawImage(tiles[x][y].getImage(), x * gs, y * gs, null);
				}
			}
		}
	}

	private void drawCentered(Graphics g, Image img, int cx, int cy) {
		if (img != null) {
			g.drawImage(img, cx - img.getWidth(null) / 2, cy - img.getHeight(null) / 2, null);
		}
	}
}
