/*
 * Compiles a robot script into a Program. The words of the language are read through the
 * ResourceManager's current robot language definition (RLD), so a script compiles in the
 * language of that RLD. Blocks are kept flat in each command list: a command that begins, parts
 * or ends a block gets the index it jumps to. A script that does not compile gives null, and
 * getErrorLine and getErrorMessage then tell why. Calls are not checked against the procedures
 * here; the robot reports an unknown one when it runs it.
 */
package robo.script;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.Controller;
import robo.ResourceManager;
import robo.script.command.BeginElseCommand;
import robo.script.command.BeginElseIfCommand;
import robo.script.command.BeginIfCommand;
import robo.script.command.BeginRepeatCommand;
import robo.script.command.BeginRepeatWhileCommand;
import robo.script.command.BreakCommand;
import robo.script.command.Command;
import robo.script.command.CustomCallCommand;
import robo.script.command.EndCommand;
import robo.script.command.EndElseCommand;
import robo.script.command.EndIfCommand;
import robo.script.command.EndRepeatCommand;
import robo.script.command.EndRepeatWhileCommand;
import robo.script.command.FlipCoin;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.StopPaint;
import robo.script.expression.And;
import robo.script.expression.BooleanExpression;
import robo.script.expression.Bra;
import robo.script.expression.False;
import robo.script.expression.Ket;
import robo.script.expression.LogicalToken;
import robo.script.expression.Not;
import robo.script.expression.Or;
import robo.script.expression.True;

public class RoboCompiler {

  /**
   * Side and subject words combine as side + "Is" + subject, giving 15 condition keys such as
   * FrontIsClear; see() and the static block below build them the same way, so the two stay in
   * step.
   */
  private static final String[] SIDES = { "Front", "Left", "Right" };
  private static final String[] SUBJECTS = { "Clear", "Obstacle", "Beacon", "White", "Black" };
  /**
   * Each direction D gives the key "Move" + D; compass() returns the entry as written here and
   * statement lowercases it, so MoveCompassCommand gets north, east, south or west.
   */
  private static final String[] COMPASS = { "North", "East", "South", "West" };

  /**
   * The keys of an RLD file.
   */
  public static final ArrayList<String> KEYWORDS = new ArrayList<String>(Arrays.asList("MoveForward", "MoveBackward",
      "RotateLeft", "RotateRight", "PaintWhite", "PaintBlack", "StopPainting", "GripperGet", "GripperPut", "FlipCoin",
      "If", "Else", "Repeat", "RepeatWhile", "Break", "Return", "End", "Procedure", "Not", "And", "Or", "True", "False"));
  static {
    // Adds 4 compass keys and 15 side-subject keys to the 23 listed, 42 in all, and isName rejects
    // the RLD word of each.
    for (String c : COMPASS) KEYWORDS.add("Move" + c);
    for (String side : SIDES) {
      for (String subject : SUBJECTS) KEYWORDS.add(side + "Is" + subject);
    }
  }

  /**
   * Alternatives are tried in order: a '#' comment to the line end, a newline, a name that starts
   * with a letter or '_', a digit run, or any other single non-space character. So "forward(12) #
   * go" gives forward, (, 12, ) and a dropped comment, and "-3" gives '-' and '3' as two tokens.
   */
  private static final Pattern TOKEN = Pattern.compile("#[^\\n]*|\\n|[\\p{L}_][\\p{L}\\p{N}_]*|\\d+|\\S");

  private String script;
  /**
   * Taken once at construction, but word() asks it again for each key while compiling, so the
   * words matched are those of the RLD current during the compile.
   */
  private ResourceManager rm;
  /**
   * Parallel lists: lines.get(i) is the script line of tokens.get(i), so any token's line can be
   * named in a message.
   */
  private ArrayList<String> tokens = new ArrayList<String>();
  private ArrayList<Integer> lines = new ArrayList<Integer>();
  /**
   * Index of the next token to take; accepts and skips only move it forward, never back.
   */
  private int pos;
  /**
   * The breaks of each loop that is being compiled, innermost first.
   */
  private ArrayDeque<ArrayList<BreakCommand>> loops = new ArrayDeque<ArrayList<BreakCommand>>();
  /**
   * Set only when compileLevel1Program fails; 0 and null until then.
   */
  private int errorLine;
  private String errorMessage;

  public RoboCompiler(String script) {
    this.script = script;
    this.rm = Controller.getInstance().getResourceManager();
  }

  public int getErrorLine() {
    return errorLine;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public Program compileLevel1Program() {
    try {
      // Fills the token and line fields, which nothing clears, before pos starts walking them from
      // 0.
      tokenize();
      Program program = new Program();
      ArrayList<Command> main = new ArrayList<Command>();
      // main is added first with no parameters, and top-level statements get an empty parameter
      // list, so their amounts and arguments must be literal numbers.
      program.add(new Program.Signature("main", new ArrayList<Variable>()), main);
      // Procedure definitions and top-level statements may be mixed in any order; every top-level
      // statement goes to main.
      while (pos < tokens.size()) {
        if (acceptWord("Procedure")) {
          procedure(program);
        } else {
          statement(main, Collections.<String>emptyList());
        }
      }
      return program;
    } catch (CompileException e) {
      errorLine = e.line;
      errorMessage = e.getMessage();
      return null;
    }
  }

  /**
   * Evaluates condition tokens: not binds closest, then and, then or; both sides of an and or an
   * or are always evaluated. Throws IllegalArgumentException when the tokens are no condition.
   */
  public static boolean evaluate(List<LogicalToken> tokens, Predicate<SeeCommand> see) {
    // A one-element array is the cursor that or, and and factor share and advance as they descend.
    int[] pos = { 0 };
    // Not True And False Or True reads as ((Not True) And False) Or True: false and false gives
    // false, then or true gives true.
    boolean value = or(tokens, pos, see);
    // Tokens left after a full parse mean the condition goes on past a complete value, as in True
    // True, which stops after the first True.
    if (pos[0] != tokens.size()) throw new IllegalArgumentException("Unexpected token in condition");
    return value;
  }

  private static boolean or(List<LogicalToken> tokens, int[] pos, Predicate<SeeCommand> see) {
    boolean value = and(tokens, pos, see);
    // next gives null past the end, and null is no Or, so the loop stops there.
    while (next(tokens, pos) instanceof Or) {
      pos[0]++;
      boolean right = and(tokens, pos, see);
      value = value || right;
    }
    return value;
  }

  private static boolean and(List<LogicalToken> tokens, int[] pos, Predicate<SeeCommand> see) {
    boolean value = factor(tokens, pos, see);
    while (next(tokens, pos) instanceof And) {
      pos[0]++;
      boolean right = factor(tokens, pos, see);
      value = value && right;
    }
    return value;
  }

  private static boolean factor(List<LogicalToken> tokens, int[] pos, Predicate<SeeCommand> see) {
    LogicalToken token = next(tokens, pos);
    // The cursor moves past the token before its kind is checked; at the end next gives null,
    // which falls through to the last throw, so an empty condition reports Value expected.
    pos[0]++;
    // Not recurses on a single factor, so Not A And B negates only A.
    if (token instanceof Not) return !factor(tokens, pos, see);
    if (token instanceof Bra) {
      boolean value = or(tokens, pos, see);
      // After the inner or the token must be a Ket, which is then skipped before the bracketed
      // value is returned.
      if (!(next(tokens, pos) instanceof Ket)) throw new IllegalArgumentException("Missing bracket in condition");
      pos[0]++;
      return value;
    }
    if (token instanceof SeeCommand) return see.test((SeeCommand) token);
    if (token instanceof BooleanExpression) return ((BooleanExpression) token).eval();
    throw new IllegalArgumentException("Value expected in condition");
  }

  private static LogicalToken next(List<LogicalToken> tokens, int[] pos) {
    return pos[0] < tokens.size() ? tokens.get(pos[0]) : null;
  }

  private void tokenize() {
    // Lines count from 1 and advance on each newline token; a comment stops before its newline, so
    // the line after it is still counted.
    int line = 1;
    Matcher m = TOKEN.matcher(script);
    while (m.find()) {
      String t = m.group();
      if (t.equals("\n")) {
        line++;
      } else if (!t.startsWith("#")) {
        tokens.add(t);
        lines.add(line);
      }
    }
  }

  private void procedure(Program program) throws CompileException {
    String name = identifier();
    ArrayList<Variable> params = new ArrayList<Variable>();
    ArrayList<String> names = new ArrayList<String>();
    expect("(");
    if (!accept(")")) {
      do {
        names.add(identifier());
        params.add(new Variable(names.get(names.size() - 1)));
      } while (accept(","));
      expect(")");
    }
    // Duplicates are found by name and parameter count, so the same name with another count is a
    // separate procedure.
    if (program.getSignature(name, params.size()) != null) {
      // Reported at the line of the token just taken, the ')' closing the parameter list.
      throw new CompileException(lastLine(), "Procedure '" + name + "' is defined twice");
    }
    ArrayList<Command> commands = new ArrayList<Command>();
    program.add(new Program.Signature(name, params), commands);
    // Parameter names go to block so value() accepts them in place of numbers.
    block(commands, names);
  }

  private void block(ArrayList<Command> out, List<String> params) throws CompileException {
    expect("{");
    while (!accept("}")) {
      // Without this check peek's empty string would reach statement and fail as Unknown command
      // instead of '}' expected.
      if (pos >= tokens.size()) throw error("'}' expected");
      statement(out, params);
    }
  }

  private void statement(ArrayList<Command> out, List<String> params) throws CompileException {
    // The line and first token are read before any accept moves pos, so commands and messages
    // carry the line of their keyword and a call keeps its name.
    int line = line();
    String t = peek();
    if (acceptWord("MoveForward")) {
      out.add(new MoveForwardCommand(line, amount(params)));
    } else if (acceptWord("MoveBackward")) {
      out.add(new MoveBackwardCommand(line, amount(params)));
    } else if (compass() != null) {
      String direction = compass().toLowerCase();
      pos++;
      out.add(new MoveCompassCommand(line, direction, amount(params)));
    } else if (acceptWord("RotateLeft")) {
      out.add(parens(new RotateLeftCommand(line)));
    } else if (acceptWord("RotateRight")) {
      out.add(parens(new RotateRightCommand(line)));
    } else if (acceptWord("PaintWhite")) {
      out.add(parens(new PaintWhite(line)));
    } else if (acceptWord("PaintBlack")) {
      out.add(parens(new PaintBlack(line)));
    } else if (acceptWord("StopPainting")) {
      out.add(parens(new StopPaint(line)));
    } else if (acceptWord("GripperGet")) {
      out.add(parens(new GripperGetCommand(line)));
    } else if (acceptWord("GripperPut")) {
      out.add(parens(new GripperPutCommand(line)));
    } else if (acceptWord("End")) {
      out.add(parens(new EndCommand(line)));
    } else if (acceptWord("Return")) {
      out.add(parens(new ReturnCommand(line)));
    } else if (acceptWord("Break")) {
      // loops holds one list per loop being compiled, so an empty stack means no loop encloses
      // this Break; the message quotes the word as the script wrote it.
      if (loops.isEmpty()) throw new CompileException(line, "'" + t + "' outside a loop");
      BreakCommand b = parens(new BreakCommand(line));
      // The break joins the innermost loop's list, and loop() sets its jump once that loop's end
      // index is known.
      loops.peek().add(b);
      out.add(b);
    } else if (acceptWord("If")) {
      ifStatement(out, params, line);
    } else if (acceptWord("RepeatWhile")) {
      loop(out, params, new BeginRepeatWhileCommand(line, condition()));
    } else if (acceptWord("Repeat")) {
      expect("(");
      // Repeat() with nothing inside keeps Integer.MAX_VALUE as its count.
      Variable times = new Variable(Integer.MAX_VALUE);
      if (!accept(")")) {
        times = value(params);
        expect(")");
      }
      loop(out, params, new BeginRepeatCommand(line, times));
    } else if (isName(t)) {
      pos++;
      ArrayList<Variable> args = new ArrayList<Variable>();
      expect("(");
      if (!accept(")")) {
        do {
          args.add(value(params));
        } while (accept(","));
        expect(")");
      }
      out.add(new CustomCallCommand(line, t, args));
    } else {
      throw error("Unknown command");
    }
  }

  private void ifStatement(ArrayList<Command> out, List<String> params, int line) throws CompileException {
    Command branch = new BeginIfCommand(line, condition());
    out.add(branch);
    block(out, params);
    Command end = null;
    // For If(c){A}Else{B} starting at index 0: BeginIf at 0, A at 1, BeginElse at 2 with BeginIf
    // jumping to 2, B at 3, then EndElse at 4 with BeginElse jumping to 4.
    while (end == null) {
      // l is the line of the Else word, read before it is accepted.
      int l = line();
      if (!acceptWord("Else")) {
        // With no Else next, EndIfCommand takes the line of the block's closing '}'.
        end = new EndIfCommand(lastLine());
        break;
      }
      Command next = acceptWord("If") ? new BeginElseIfCommand(l, condition()) : new BeginElseCommand(l);
      branch.setJump(out.size());
      out.add(next);
      branch = next;
      block(out, params);
      // A plain Else ends the chain; an Else If goes round again, so another Else may follow it.
      if (next instanceof BeginElseCommand) end = new EndElseCommand(lastLine());
    }
    branch.setJump(out.size());
    out.add(end);
  }

  private void loop(ArrayList<Command> out, List<String> params, Command begin) throws CompileException {
    // b is the index the end command jumps back to. For Repeat(3){A Break} at index 0: begin at 0,
    // A at 1, Break at 2; the break and the begin then jump to 3, and the end at 3 jumps to 0.
    int b = out.size();
    out.add(begin);
    // Pushed before the body, so a nested loop's breaks go to its own list and are popped with it.
    loops.push(new ArrayList<BreakCommand>());
    block(out, params);
    // out.size() before the end is added is exactly the index the end command will take.
    for (BreakCommand br : loops.pop()) br.setJump(out.size());
    Command end = begin instanceof BeginRepeatCommand ? new EndRepeatCommand(lastLine()) : new EndRepeatWhileCommand(lastLine());
    end.setJump(b);
    begin.setJump(out.size());
    out.add(end);
  }

  private ArrayList<LogicalToken> condition() throws CompileException {
    expect("(");
    // The line of the first token inside the brackets is where any shape error is reported.
    int line = line();
    ArrayList<LogicalToken> condition = new ArrayList<LogicalToken>();
    int depth = 0;
    // depth counts inner brackets; a ')' at depth 0 closes the condition and is left for expect.
    // At the script's end peek gives "", which see() rejects with Condition expected.
    while (depth > 0 || !peek().equals(")")) {
      int l = line();
      if (accept("(")) {
        condition.add(new Bra());
        depth++;
      } else if (accept(")")) {
        condition.add(new Ket());
        depth--;
      } else if (acceptWord("Not")) {
        condition.add(new Not());
      } else if (acceptWord("And")) {
        condition.add(new And());
      } else if (acceptWord("Or")) {
        condition.add(new Or());
      } else if (acceptWord("True")) {
        condition.add(new True());
      } else if (acceptWord("False")) {
        condition.add(new False());
      } else if (acceptWord("FlipCoin")) {
        condition.add(parens(new FlipCoin(l, word("FlipCoin"))));
      } else {
        condition.add(parens(see(l)));
      }
    }
    expect(")");
    try {
      // A trial evaluation with every see test false checks only the token order, so a badly
      // shaped condition fails here; the stored tokens stay unevaluated.
      evaluate(condition, s -> false);
    } catch (IllegalArgumentException e) {
      throw new CompileException(line, e.getMessage());
    }
    return condition;
  }

  private SeeCommand see(int line) throws CompileException {
    for (String side : SIDES) {
      for (String subject : SUBJECTS) {
        // A match yields the parts lowercased, so the word for FrontIsClear gives front and clear.
        if (acceptWord(side + "Is" + subject)) return new SeeCommand(line, side.toLowerCase(), subject.toLowerCase());
      }
    }
    throw error("Condition expected");
  }

  /**
   * The compass direction whose word is next, without taking it, or null.
   */
  private String compass() {
    for (String c : COMPASS) {
      // Compares against the current RLD word of MoveNorth, MoveEast, MoveSouth and MoveWest.
      if (peek().equals(word("Move" + c))) return c;
    }
    return null;
  }

  private Variable amount(List<String> params) throws CompileException {
    expect("(");
    Variable v = value(params);
    expect(")");
    return v;
  }

  private Variable value(List<String> params) throws CompileException {
    String t = peek();
    // Parameter names are checked before numbers and stay unresolved, kept in the Variable by
    // name.
    if (params.contains(t)) {
      pos++;
      return new Variable(t);
    }
    try {
      // A digit run too large for an int also throws NumberFormatException and is reported as
      // Number expected.
      int n = Integer.parseInt(t);
      pos++;
      return new Variable(n);
    } catch (NumberFormatException e) {
      throw error("Number expected");
    }
  }

  /**
   * Takes an optional "()" after a command word.
   */
  private <C> C parens(C command) throws CompileException {
    // The generic type hands back the concrete type, which Break needs for the loop list and see()
    // for the condition.
    if (accept("(")) expect(")");
    return command;
  }

  private String identifier() throws CompileException {
    String t = peek();
    if (!isName(t)) throw error("Name expected");
    pos++;
    return t;
  }

  private boolean isName(String t) {
    // The empty string that peek gives past the end is never a name.
    if (t.isEmpty() || !(Character.isLetter(t.charAt(0)) || t.charAt(0) == '_')) return false;
    // A word equal to the current RLD word of any key is reserved; the comparison is exact, case
    // included.
    for (String key : KEYWORDS) {
      if (t.equals(word(key))) return false;
    }
    return true;
  }

  private String word(String key) {
    return rm.getCommandName(key);
  }

  private String peek() {
    // Past the end this gives "", so accept and equals tests fail instead of throwing.
    return pos < tokens.size() ? tokens.get(pos) : "";
  }

  private int line() {
    // Past the end it gives the last token's line, so end-of-script errors point at the script's
    // last code line.
    return pos < lines.size() ? lines.get(pos) : lastLine();
  }

  private int lastLine() {
    // The line of the token just taken, or 1 before any is taken.
    return pos == 0 ? 1 : lines.get(pos - 1);
  }

  private boolean accept(String t) {
    if (peek().equals(t)) {
      pos++;
      return true;
    }
    return false;
  }

  private boolean acceptWord(String key) {
    return accept(word(key));
  }

  private void expect(String t) throws CompileException {
    if (!accept(t)) throw error("'" + t + "' expected");
  }

  private CompileException error(String message) {
    // Messages read like "'(' expected, found 'forward'" or end in "found the end of the script".
    String found = pos < tokens.size() ? "'" + peek() + "'" : "the end of the script";
    return new CompileException(line(), message + ", found " + found);
  }

  private static class CompileException extends Exception {
    /**
     * The script line the message refers to, copied to errorLine on failure.
     */
    private final int line;

    CompileException(int line, String message) {
      super(message);
      this.line = line;
    }
  }
}
