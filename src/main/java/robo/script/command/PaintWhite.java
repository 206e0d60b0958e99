/*
 * Paint-white script command, printed as the resource manager's command name, or "paintWhite" when
 * no Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

public class PaintWhite extends Command{
	
  
  public PaintWhite(int lineNumber) {
    super.lineNumber = lineNumber;
  }
  
  @Override
  public String toString() {
  	return Controller.getInstance()==null?"paintWhite":Controller.getInstance().getResourceManager().getCommandName("PaintWhite");
   }
}
