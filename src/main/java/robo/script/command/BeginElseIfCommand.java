/*
 * Begins an else-if branch; its jump is the next branch or the end.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.LogicalToken;

public class BeginElseIfCommand extends ConditionCommand {

  public BeginElseIfCommand(int lineNumber, ArrayList<LogicalToken> logicalTokens) {
    super(lineNumber, logicalTokens);
  }
}
