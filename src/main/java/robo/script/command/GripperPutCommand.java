/*
 * Gripper put script command, printed as the resource manager's command name for "GripperPut".
 */
package robo.script.command;

import robo.Controller;

public class GripperPutCommand extends Command {

  public GripperPutCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }

  @Override
  public String toString() {
    return (Controller.getInstance().getResourceManager().getCommandName("GripperPut"));
  }
  

}
