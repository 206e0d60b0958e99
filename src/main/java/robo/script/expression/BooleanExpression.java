/*
 * A condition token that gives its value by itself.
 */
package robo.script.expression;

public interface BooleanExpression extends LogicalToken {

  boolean eval();
}
