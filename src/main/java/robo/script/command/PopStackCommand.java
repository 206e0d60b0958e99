/*
 * Command standing for a value popped from the boolean stack, acting as both a boolean expression
 * and a boolean yielder.
 */
package robo.script.command;

import robo.script.expression.BooleanExpression;

/**
 * Pops a value from the boolean stack and propagates it
 */
public class PopStackCommand extends Command implements BooleanExpression,
    YieldBoolean {

  public PopStackCommand() {
  }

  /**
   * Dummy
   * @return false
   */
  @Override
  public boolean eval() {
    // A fixed false is returned here; no stack is read.
    return false;
  }
  
  @Override
  public String toString() {
    return "!popStack";
  }
}
