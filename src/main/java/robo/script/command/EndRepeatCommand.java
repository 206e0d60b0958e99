/*
 * Ends a repeat block; its jump is the repeat it belongs to.
 */
package robo.script.command;

public class EndRepeatCommand extends Command {

  public EndRepeatCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
