/*
 * The robot on a TileMap: where it stands, which way it faces, what it paints and which beacon it
 * holds, and the run of a compiled Program. step() does one visible action (one cell of a move, a
 * turn, a paint or gripper action) after whatever control commands lead to it, so a caller can
 * show each action. A blocked move, an unknown procedure or a too deep recursion stops the run
 * with a message.
 */
package robo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import robo.script.Program;
import robo.script.RoboCompiler;
import robo.script.Variable;
import robo.script.command.BeginElseCommand;
import robo.script.command.BeginElseIfCommand;
import robo.script.command.BeginIfCommand;
import robo.script.command.BeginRepeatCommand;
import robo.script.command.BeginRepeatWhileCommand;
import robo.script.command.BreakCommand;
import robo.script.command.Command;
import robo.script.command.ConditionCommand;
import robo.script.command.CustomCallCommand;
import robo.script.command.EndCommand;
import robo.script.command.EndRepeatCommand;
import robo.script.command.EndRepeatWhileCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.StopPaint;

public class Robot {

	public enum Paint {
		white, black
	}

	/**
	 * Directions 0 to 3 are north, east, south and west.
	 */
	private static final int[] DX = { 0, 1, 0, -1 };
	private static final int[] DY = { -1, 0, 1, 0 };
	private static final String[] COMPASS = { "north", "east", "south", "west" };
	/**
	 * Control commands run in one step at the most, so an empty endless loop doesn't hang.
	 */
	private static final int MAX_CONTROL_COMMANDS = 10000;
	private static final int MAX_CALL_DEPTH = 10000;

	private TileMap map;
	private int x;
	private int y;
	private int direction;
	private Paint paint;
	private int beacon;
	private Program program;
	private ArrayDeque<Frame> frames = new ArrayDeque<Frame>();
	private int movesLeft;
	private int moveSign;
	private Command current;
	private String message;

	public Robot(TileMap map) {
		this.map = map;
		reset();
	}

	/**
	 * Back to the map's start, facing east, not painting, holding nothing, with no program run.
	 */
	public void reset() {
		x = map.getRobotStartX();
		y = map.getRobotStartY();
		direction = 1;
		paint = null;
		beacon = -1;
		frames.clear();
		movesLeft = 0;
		current = null;
		message = null;
	}

	public void start(Program program) {
		this.program = program;
		frames.clear();
		movesLeft = 0;
		message = null;
		Program.Signature main = program.getSignature("main", 0);
		frames.push(new Frame(program.getCommands(main), new HashMap<String, Integer>()));
	}

	public boolean isRunning() {
		return !frames.isEmpty() || movesLeft > 0;
	}

	/**
	 * Does the next action; false when the program has ended.
	 */
	public boolean step() {
		if (movesLeft > 0) {
			moveOne();
			return isRunning();
		}
		for (int i = 0; i < MAX_CONTROL_COMMANDS; i++) {
			if (frames.isEmpty()) {
				return false;
			}
			Frame f = frames.peek();
			if (f.pc >= f.commands.size()) {
				frames.pop();
				continue;
			}
			current = f.commands.get(f.pc++);
			if (execute(f, current)) {
				return isRunning();
			}
		}
		return true;
	}

	/**
	 * Runs one command; true when it was an action.
	 */
	private boolean execute(Frame f, Command c) {
		if (c instanceof MoveCommand) {
			if (c instanceof MoveCompassCommand) {
				direction = Arrays.asList(COMPASS).indexOf(((MoveCompassCommand) c).getDirection());
			}
			moveSign = c instanceof MoveBackwardCommand ? -1 : 1;
			movesLeft = value(f, ((MoveCommand) c).getAmount());
			if (movesLeft > 0) {
				moveOne();
			}
		} else if (c instanceof RotateLeftCommand) {
			direction = (direction + 3) % 4;
		} else if (c instanceof RotateRightCommand) {
			direction = (direction + 1) % 4;
		} else if (c instanceof PaintWhite || c instanceof PaintBlack) {
			paint = c instanceof PaintWhite ? Paint.white : Paint.black;
			map.paint(x, y, paint);
		} else if (c instanceof StopPaint) {
			paint = null;
		} else if (c instanceof GripperGetCommand) {
			int index = map.getBeaconIndex(x + DX[direction], y + DY[direction]);
			if (beacon < 0 && index >= 0) {
				map.pickUpBeacon(index);
				beacon = index;
			}
		} else if (c instanceof GripperPutCommand) {
			int fx = x + DX[direction];
			int fy = y + DY[direction];
			if (beacon >= 0 && inside(fx, fy) && map.hasNoObstacle(fx, fy)) {
				map.putDownBeacon(beacon, fx, fy);
				beacon = -1;
			}
		} else {
			control(f, c);
			return false;
		}
		return true;
	}

	private void control(Frame f, Command c) {
		int at = f.pc - 1;
		if (c instanceof BeginIfCommand) {
			branch(f, at);
		} else if (c instanceof BeginElseIfCommand || c instanceof BeginElseCommand) {
			// Reached from the branch before it, which has run: skip to the end of the if.
			int end = at;
			while (f.commands.get(end).getJump() > end) {
				end = f.commands.get(end).getJump();
			}
			f.pc = end + 1;
		} else if (c instanceof BeginRepeatCommand) {
			Integer left = f.counters.get(at);
			if (left == null) {
				left = value(f, ((BeginRepeatCommand) c).getTimes());
			}
			if (left <= 0) {
				f.counters.remove(at);
				f.pc = c.getJump() + 1;
			} else {
				f.counters.put(at, left == Integer.MAX_VALUE ? left : left - 1);
			}
		} else if (c instanceof BeginRepeatWhileCommand) {
			if (!test((ConditionCommand) c)) {
				f.pc = c.getJump() + 1;
			}
		} else if (c instanceof EndRepeatCommand || c instanceof EndRepeatWhileCommand) {
			f.pc = c.getJump();
		} else if (c instanceof BreakCommand) {
			f.counters.remove(f.commands.get(c.getJump()).getJump());
			f.pc = c.getJump() + 1;
		} else if (c instanceof ReturnCommand) {
			frames.pop();
		} else if (c instanceof EndCommand) {
			frames.clear();
		} else if (c instanceof CustomCallCommand) {
			call(f, (CustomCallCommand) c);
		}
	}

	/**
	 * Tries the branches of an if from the one at index i on, and goes into the first whose
	 * condition holds, or the else.
	 */
	private void branch(Frame f, int i) {
		Command c = f.commands.get(i);
		while (c instanceof ConditionCommand && !test((ConditionCommand) c)) {
			i = c.getJump();
			c = f.commands.get(i);
		}
		f.pc = i + 1;
	}

	private void call(Frame f, CustomCallCommand c) {
		if (c.getIdentifier().startsWith("!")) {
			return;
		}
		Program.Signature sig = program.getSignature(c.getIdentifier(), c.getArguments().size());
		if (sig == null) {
			stop("Line " + c.getLineNumber() + ": unknown procedure " + c.getIdentifier());
			return;
		}
		if (frames.size() >= MAX_CALL_DEPTH) {
			stop("Line " + c.getLineNumber() + ": too many calls within each other");
			return;
		}
		HashMap<String, Integer> vars = new HashMap<String, Integer>();
		ArrayList<Variable> params = sig.getParams();
		for (int i = 0; i < params.size(); i++) {
			vars.put(params.get(i).getName(), value(f, c.getArguments().get(i)));
		}
		frames.push(new Frame(program.getCommands(sig), vars));
	}

	private boolean test(ConditionCommand c) {
		return RoboCompiler.evaluate(c.getLogicalTokens(), this::see);
	}

	/**
	 * Whether the cell in front, to the left or to the right holds what the command asks for.
	 */
	public boolean see(SeeCommand s) {
		int d = s.getDirection().equals("left") ? (direction + 3) % 4 : s.getDirection().equals("right") ? (direction + 1) % 4 : direction;
		int cx = x + DX[d];
		int cy = y + DY[d];
		boolean inside = inside(cx, cy);
		switch (s.getSubject()) {
		case "clear":
			return inside && map.hasNoObstacle(cx, cy);
		case "obstacle":
			return !inside || (!map.hasNoObstacle(cx, cy) && !map.containsBeacon(cx, cy));
		case "beacon":
			return map.containsBeacon(cx, cy);
		case "white":
			return inside && map.containsWhitePaint(cx, cy);
		default:
			return inside && map.containsBlackPaint(cx, cy);
		}
	}

	private void moveOne() {
		movesLeft--;
		int nx = x + moveSign * DX[direction];
		int ny = y + moveSign * DY[direction];
		if (!inside(nx, ny) || !map.hasNoObstacle(nx, ny)) {
			stop("Line " + current.getLineNumber() + ": I bumped into an obstacle at (" + nx + ", " + ny + ")");
			return;
		}
		if (paint != null) {
			map.paint(x, y, nx, ny, paint);
		}
		x = nx;
		y = ny;
	}

	private void stop(String message) {
		this.message = message;
		frames.clear();
		movesLeft = 0;
	}

	private boolean inside(int cx, int cy) {
		return cx >= 0 && cy >= 0 && cx < map.getWidth() && cy < map.getHeight();
	}

	private int value(Frame f, Variable v) {
		return v.getName() == null ? v.getValue().getValue() : f.vars.get(v.getName());
	}

	public TileMap getMap() {
		return map;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getDirection() {
		return direction;
	}

	public boolean isHoldingBeacon() {
		return beacon >= 0;
	}

	/**
	 * The line of the command run last, or 0.
	 */
	public int getCurrentLine() {
		return current == null ? 0 : current.getLineNumber();
	}

	/**
	 * Why the run stopped early, or null.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * A procedure that runs: its commands, the next one's index, its arguments and the counts
	 * left of its repeats, by their index.
	 */
	private static class Frame {
		ArrayList<Command> commands;
		int pc;
		HashMap<String, Integer> vars;
		HashMap<Integer, Integer> counters = new HashMap<Integer, Integer>();

		Frame(ArrayList<Command> commands, HashMap<String, Integer> vars) {
			this.commands = commands;
			this.vars = vars;
		}
	}
}
