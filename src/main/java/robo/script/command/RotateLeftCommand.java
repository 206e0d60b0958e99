/*
 * Rotate-left script command, printed as the resource manager's command name, or "left" when no
 * Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

public class RotateLeftCommand extends Command{
	
  
  public RotateLeftCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
  
  @Override
  public String toString() {
  	return Controller.getInstance()==null?"left":Controller.getInstance().getResourceManager().getCommandName("RotateLeft");
  }
}
