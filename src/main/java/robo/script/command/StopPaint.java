/*
 * Stop-painting script command, printed as the resource manager's command name for "StopPainting".
 */
package robo.script.command;

import robo.Controller;

public class StopPaint extends Command{
	
  
  public StopPaint(int lineNumber) {
    super.lineNumber = lineNumber;
  }
  
  @Override
  public String toString() {
  	return Controller.getInstance().getResourceManager().getCommandName("StopPainting");
  }
}
