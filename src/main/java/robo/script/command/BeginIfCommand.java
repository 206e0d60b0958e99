/*
 * Begins an if; its jump is the next branch or the end.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.LogicalToken;

public class BeginIfCommand extends ConditionCommand {

  public BeginIfCommand(int lineNumber, ArrayList<LogicalToken> logicalTokens) {
    super(lineNumber, logicalTokens);
  }
}
