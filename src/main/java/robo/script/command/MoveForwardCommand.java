/*
 * Moves the robot forward the given number of cells.
 */
package robo.script.command;

import robo.script.Variable;

public class MoveForwardCommand extends MoveCommand {

  public MoveForwardCommand(int lineNumber, Variable amount) {
    super(lineNumber, amount);
  }
}
