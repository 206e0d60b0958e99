/*
 * Calls a procedure of the script by name, with numbers or parameters as arguments.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.Variable;

public class CustomCallCommand extends Command {
  private String identifier;
  private ArrayList<Variable> arguments;

  public CustomCallCommand(int lineNumber, String identifier, ArrayList<Variable> arguments) {
    super.lineNumber = lineNumber;
    this.identifier = identifier;
    this.arguments = arguments;
  }

  public String getIdentifier() {
    return identifier;
  }

  public ArrayList<Variable> getArguments() {
    return arguments;
  }
}
