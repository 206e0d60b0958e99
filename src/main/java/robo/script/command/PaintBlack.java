/*
 * Paint-black script command, printed as the resource manager's command name, or "paintBlack" when
 * no Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

public class PaintBlack extends Command{
	
  
  public PaintBlack(int lineNumber) {
    super.lineNumber = lineNumber;
  }
  
  @Override
  public String toString() {
  	return Controller.getInstance()==null?"paintBlack":Controller.getInstance().getResourceManager().getCommandName("PaintBlack");
  }
}
