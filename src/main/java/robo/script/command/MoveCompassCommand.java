/*
 * Turns the robot to a compass direction (north, east, south or west) and moves it there the
 * given number of cells.
 */
package robo.script.command;

import robo.script.Variable;

public class MoveCompassCommand extends MoveCommand {
  private String direction;

  public MoveCompassCommand(int lineNumber, String direction, Variable amount) {
    super(lineNumber, amount);
    this.direction = direction;
  }

  public String getDirection() {
    return direction;
  }
}
