/*
 * Ends an if that has no else branch.
 */
package robo.script.command;

public class EndIfCommand extends Command {

  public EndIfCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
