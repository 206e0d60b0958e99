/*
 * The 'and' of a condition.
 */
package robo.script.expression;

public class And implements LogicalToken {
}
