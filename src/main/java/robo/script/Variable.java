/*
 * A number in a script: a literal, which has a value and no name, or a procedure parameter,
 * which has a name and gets its value from the call.
 */
package robo.script;

public class Variable {
  private String name;
  private Value<Integer> value;

  public Variable(String name) {
    this.name = name;
  }

  public Variable(int value) {
    this.value = new Value<Integer>(value);
  }

  public String getName() {
    return name;
  }

  public Value<Integer> getValue() {
    return value;
  }

  @Override
  public String toString() {
    return name != null ? name : value.toString();
  }
}
