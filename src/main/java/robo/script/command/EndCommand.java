/*
 * Ends the whole program.
 */
package robo.script.command;

public class EndCommand extends Command {

  public EndCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
