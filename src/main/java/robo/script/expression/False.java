/*
 * The constant false in a condition.
 */
package robo.script.expression;

public class False implements BooleanExpression {

  @Override
  public boolean eval() {
    return false;
  }
}
