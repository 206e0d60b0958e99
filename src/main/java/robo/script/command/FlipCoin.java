/*
 * Script command that yields a random boolean and prints itself using the token it was parsed
 * from.
 */
package robo.script.command;

/**
 * maakt een random true false
 */
public class FlipCoin extends Command implements YieldBoolean{
  private String token;

  public FlipCoin(int lineNumber, String token) {
    super.lineNumber = lineNumber;
    this.token = token;
  }
  
  public boolean eval() {
	  // Math.random() lies in [0, 1), so only values above 0.5 give true.
	  return Math.random() > 0.5;
  }

   

  @Override
  public String toString() {
    return (token +"()");
  }

  public String toStringCommand() {
    return "flipCoin";
  }
}
