package robo.script.command;

import robo.script.expression.BooleanExpression;

/**
 * Marker interface for commands that yield a boolean value where
 * a boolean command is expected.
 */
public interface YieldBoolean extends BooleanExpression {

}
