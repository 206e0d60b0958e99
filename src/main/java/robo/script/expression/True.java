/*
 * The constant true in a condition.
 */
package robo.script.expression;

public class True implements BooleanExpression {

  @Override
  public boolean eval() {
    return true;
  }
}
