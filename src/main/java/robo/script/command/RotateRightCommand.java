/*
 * Rotate-right script command, printed as the resource manager's command name, or "right" when no
 * Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

public class RotateRightCommand extends Command{
	
  
  public RotateRightCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
  
  @Override
  public String toString() {  
  	return Controller.getInstance()==null?"right":Controller.getInstance().getResourceManager().getCommandName("RotateRight");
  }
}
