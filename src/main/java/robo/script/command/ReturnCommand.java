/*
 * Leaves the procedure that runs.
 */
package robo.script.command;

public class ReturnCommand extends Command {

  public ReturnCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
