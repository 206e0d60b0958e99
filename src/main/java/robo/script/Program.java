/*
 * A compiled script: the command list of each procedure, by signature, in the order they were
 * written. The script's own body is the procedure "main", which comes first.
 */
package robo.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import robo.script.command.Command;
import robo.util.ListStrings;

public class Program {
  private LinkedHashMap<Signature, ArrayList<Command>> procedures = new LinkedHashMap<Signature, ArrayList<Command>>();

  public Set<Signature> getSignatures() {
    return procedures.keySet();
  }

  public ArrayList<Command> getCommands(Signature sig) {
    return procedures.get(sig);
  }

  public Command getCommand(Signature sig, int i) {
    return procedures.get(sig).get(i);
  }

  /**
   * The procedure with this name and number of parameters, or null.
   */
  public Signature getSignature(String name, int paramCount) {
    for (Signature sig : procedures.keySet()) {
      if (sig.name.equals(name) && sig.params.size() == paramCount) {
        return sig;
      }
    }
    return null;
  }

  void add(Signature sig, ArrayList<Command> commands) {
    procedures.put(sig, commands);
  }

  public static class Signature {
    private String name;
    private ArrayList<Variable> params;

    public Signature(String name, ArrayList<Variable> params) {
      this.name = name;
      this.params = params;
    }

    public String getName() {
      return name;
    }

    public ArrayList<Variable> getParams() {
      return params;
    }

    @Override
    public String toString() {
      return name + ListStrings.toString(params, "(", ")", ", ");
    }
  }
}
