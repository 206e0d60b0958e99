/*
 * What the robot sees in a cell beside it: direction is front, left or right, subject is clear,
 * obstacle, beacon, white or black.
 */
package robo.script.command;

import robo.script.expression.LogicalToken;

public class SeeCommand extends Command implements LogicalToken {
  private String direction;
  private String subject;

  public SeeCommand(int lineNumber, String direction, String subject) {
    super.lineNumber = lineNumber;
    this.direction = direction;
    this.subject = subject;
  }

  public String getDirection() {
    return direction;
  }

  public String getSubject() {
    return subject;
  }
}
