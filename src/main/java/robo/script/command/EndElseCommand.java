/*
 * Ends an if with its else branch.
 */
package robo.script.command;

public class EndElseCommand extends Command {

  public EndElseCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
