/*
 * An opening bracket in a condition.
 */
package robo.script.expression;

public class Bra implements LogicalToken {
}
