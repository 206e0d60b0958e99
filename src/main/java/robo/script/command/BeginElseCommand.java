/*
 * Begins the else branch; its jump is the end of the if.
 */
package robo.script.command;

public class BeginElseCommand extends Command {

  public BeginElseCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
