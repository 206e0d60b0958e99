/*
 * One token of a condition as the script writes it: a value, an operator or a bracket.
 */
package robo.script.expression;

public interface LogicalToken {
}
