/*
 * Stop-painting script command, printed as the resource manager's command name for "StopPainting",
 * or "stopPaint" when no Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

public class StopPaint extends Command{
	
  
  public StopPaint(int lineNumber) {
    super.lineNumber = lineNumber;
  }
  
  @Override
  public String toString() {
  	return Controller.getInstance()==null?"stopPaint":Controller.getInstance().getResourceManager().getCommandName("StopPainting");
  }
}
