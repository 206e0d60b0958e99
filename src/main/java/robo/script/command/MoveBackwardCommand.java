/*
 * Moves the robot backward the given number of cells.
 */
package robo.script.command;

import robo.script.Variable;

public class MoveBackwardCommand extends MoveCommand {

  public MoveBackwardCommand(int lineNumber, Variable amount) {
    super(lineNumber, amount);
  }
}
