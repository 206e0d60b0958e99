/*
 * The 'or' of a condition.
 */
package robo.script.expression;

public class Or implements LogicalToken {
}
