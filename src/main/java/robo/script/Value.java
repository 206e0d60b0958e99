/*
 * A value known when the script is compiled.
 */
package robo.script;

public class Value<T> {
  private T value;

  public Value(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
