/*
 * A closing bracket in a condition.
 */
package robo.script.expression;

public class Ket implements LogicalToken {
}
