/*
 * Begins a loop that runs a number of times, Integer.MAX_VALUE for ever; its jump is the end of
 * the loop.
 */
package robo.script.command;

import robo.script.Variable;

public class BeginRepeatCommand extends Command {
  private Variable times;

  public BeginRepeatCommand(int lineNumber, Variable times) {
    super.lineNumber = lineNumber;
    this.times = times;
  }

  public Variable getTimes() {
    return times;
  }
}
