/*
 * Begins a loop that runs while its condition holds; its jump is the end of the loop.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.LogicalToken;

public class BeginRepeatWhileCommand extends ConditionCommand {

  public BeginRepeatWhileCommand(int lineNumber, ArrayList<LogicalToken> logicalTokens) {
    super(lineNumber, logicalTokens);
  }
}
