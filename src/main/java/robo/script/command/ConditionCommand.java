/*
 * A command that tests a condition, kept as the tokens the script wrote.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.LogicalToken;

public abstract class ConditionCommand extends Command {
  private ArrayList<LogicalToken> logicalTokens;

  protected ConditionCommand(int lineNumber, ArrayList<LogicalToken> logicalTokens) {
    super.lineNumber = lineNumber;
    this.logicalTokens = logicalTokens;
  }

  public ArrayList<LogicalToken> getLogicalTokens() {
    return logicalTokens;
  }
}
