/*
 * A move of some cells; the amount is a number or a procedure parameter.
 */
package robo.script.command;

import robo.script.Variable;

public abstract class MoveCommand extends Command {
  private Variable amount;

  protected MoveCommand(int lineNumber, Variable amount) {
    super.lineNumber = lineNumber;
    this.amount = amount;
  }

  public Variable getAmount() {
    return amount;
  }
}
