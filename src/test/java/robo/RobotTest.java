/*
 * Runs whole scripts through the robot and checks where it ends up. Each case compiles a script
 * with RoboCompiler and steps a new Robot on the default map, which is loaded fresh before every
 * test. It then checks the robot's final position, direction, held beacon and message, along with
 * the paint and beacons left on the map. The run helper requires the robot to have stopped, so a
 * script that never ends fails instead of hanging.
 */
package robo;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import robo.script.Program;
import robo.script.RoboCompiler;

public class RobotTest {

	private TileMap map;

	@Before
	public void init() throws Exception {
		Controller.init(new String[] { "-headless" });
		map = Controller.getInstance().getResourceManager().loadMapFromMapPath(Controller.DEFAULT_MAP);
	}

	private Robot run(String script) {
		Program program = new RoboCompiler(script).compileLevel1Program();
		// A script that does not compile yields null, and the script text becomes the failure
		// message.
		assertNotNull(script, program);
		Robot robot = new Robot(map);
		robot.start(program);
		// The loop body is empty because step does the work; it ends when step returns false or
		// after 1000 steps.
		for (int i = 0; i < 1000 && robot.step(); i++) {
		}
		assertFalse(robot.isRunning());
		return robot;
	}

	@Test
	public void runsScriptOnMap() {
		// from (3,2) east to the beacon at (9,2), painting white on the way, then down with it
		Robot robot = run("paintWhite()\nrepeatWhile(not frontIsBeacon()){forward(1)}\nstopPainting()\n"
				+ "pickUp()\nright()\nforward(1)\nleft()\nif(frontIsClear()){putDown()}\nbackward(2)\n");
		assertNull(robot.getMessage());
		assertEquals(6, robot.getX());
		assertEquals(3, robot.getY());
		assertFalse(robot.isHoldingBeacon());
		assertTrue(map.containsWhitePaint(3, 2));
		assertTrue(map.containsWhitePaint(8, 2));
		assertFalse(map.containsWhitePaint(8, 3));
		assertFalse(map.containsBeacon(9, 2));
		assertTrue(map.containsBeacon(9, 3));

		// Restoring the map and resetting the robot must put the beacon back at (9,2), remove all
		// paint and return the robot to x 3.
		map.restore();
		robot.reset();
		assertTrue(map.containsBeacon(9, 2));
		assertFalse(map.isPainted(3, 2));
		assertEquals(3, robot.getX());
	}

	@Test
	public void blockedMoveStopsWithMessage() {
		Robot robot = run("north(5)\nforward(1)\n");
		assertEquals(3, robot.getX());
		assertEquals(1, robot.getY());
		assertEquals(0, robot.getDirection());
		assertTrue(robot.getMessage(), robot.getMessage().startsWith("Line 1:"));
	}

	@Test
	public void breakLeavesEndlessLoop() {
		// Moving east from (3,2), the loop breaks at x 8 because the beacon at (9,2) blocks the
		// front; right() then leaves direction 2.
		Robot robot = run("repeat(){\n  if(not frontIsClear()){break}\n  forward(1)\n}\nright()\n");
		assertNull(robot.getMessage());
		assertEquals(8, robot.getX());
		assertEquals(2, robot.getDirection());
	}

	@Test
	public void proceduresTakeArgumentsAndReturn() {
		// go(2) moves from x 3 to 5, return skips forward(5), and left() turns east to direction
		// 0; calling the unknown fly reports its name.
		Robot robot = run("go(2)\nleft()\nprocedure go(n){\n  repeat(n){forward(1)}\n  return\n  forward(5)\n}\n");
		assertEquals(5, robot.getX());
		assertEquals(0, robot.getDirection());
		assertTrue(run("fly(1)\n").getMessage().contains("fly"));
	}
}
