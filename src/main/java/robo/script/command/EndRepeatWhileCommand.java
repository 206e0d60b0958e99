/*
 * Ends a repeatWhile block; its jump is the repeatWhile it belongs to.
 */
package robo.script.command;

public class EndRepeatWhileCommand extends Command {

  public EndRepeatWhileCommand(int lineNumber) {
    super.lineNumber = lineNumber;
  }
}
