/*
 * Leaves the innermost loop; its jump is the end of that loop.
 */
package robo.script.command;

public class BreakCommand extends Command {

  public BreakCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
