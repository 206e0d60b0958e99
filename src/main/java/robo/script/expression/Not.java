/*
 * The 'not' of a condition.
 */
package robo.script.expression;

public class Not implements LogicalToken {
}
