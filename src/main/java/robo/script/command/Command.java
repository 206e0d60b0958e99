/*
 * A command of a compiled script: the line it was written on and, for the commands that begin,
 * continue or end a block, the index in the same command list that it jumps to.
 */
package robo.script.command;

public abstract class Command {
  protected int lineNumber;
  protected int jump = -1;

  public int getLineNumber() {
    return lineNumber;
  }

  public int getJump() {
    return jump;
  }

  public void setJump(int jump) {
    this.jump = jump;
  }
}
