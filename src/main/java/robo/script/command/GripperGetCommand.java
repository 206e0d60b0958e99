/*
 * Gripper get script command, printed as the resource manager's command name for "GripperGet".
 */
package robo.script.command;

import robo.Controller;

public class GripperGetCommand extends Command {

  public GripperGetCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }

  @Override
  public String toString() {
    return (Controller.getInstance().getResourceManager().getCommandName("GripperGet"));
  }
}
