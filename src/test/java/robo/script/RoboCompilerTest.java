/*
 * Tests the script compiler. One group checks the commands it builds for procedures, endless
 * repeats and conditions, and the line it reports for bad scripts. Conditions are evaluated with a
 * lambda that answers sensor queries. Another group checks the Java export, run through
 * ExportScriptTest, and export with a custom block template through RoboScriptExport.
 */
package robo.script;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import robo.Controller;
import robo.script.command.BeginRepeatCommand;
import robo.script.command.Command;
import robo.script.command.CustomCallCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.expression.LogicalToken;
import robo.test.ExportScriptTest;

public class RoboCompilerTest {

	@Before
	public void init() {
		Controller.init(new String[] { "-headless" });
	}

	private static Program compile(String script) {
		return new RoboCompiler(script).compileLevel1Program();
	}

	private static ArrayList<Command> main(Program p) {
		// The top-level commands are stored as a procedure named main with no parameters.
		return p.getCommands(p.getSignature("main", 0));
	}

	@Test
	public void exportPrintsJavaForDutchScript() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ExportScriptTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String java = buffer.toString("UTF-8");
		String generated = java.substring(java.indexOf("-----------OUT"));
		assertTrue(generated.contains("while( frontIsClear() ){"));
		assertTrue(generated.contains("while( frontIsBeacon() & ! rightIsClear() ){"));
		assertTrue(generated.contains("gripperGet();"));
		assertTrue(generated.contains("if(true ){"));
		assertTrue(generated.contains("for(;;){"));
		assertTrue(generated.contains("forward(2);"));
		// Exported procedures get generated names starting with proc. The name is cut from its
		// declaration and must then appear in calls carrying the script name as a comment, and in
		// a call passing a parameter.
		String proc = generated.substring(generated.indexOf("private void proc"), generated.indexOf("(int var"));
		String name = proc.substring("private void ".length());
		assertTrue(generated.contains(name + "(2);//draaiOm"));
		assertTrue(generated.contains("();//draaiOm\\u00EB"));
		assertTrue(generated.contains(name + "(var"));
		// A repeat with a variable count becomes a counted loop over i1.
		assertTrue(generated.matches("(?s).*for\\(i1 = 0; i1 < var\\d+; i1\\+\\+\\).*"));
	}

	@Test
	public void exportKeepsTemplateBlocksInEveryProcedure() throws Exception {
		// The template's begin and end words replace braces, and $GENERATEDCODE$ marks where the
		// code goes.
		String out = new RoboScriptExport().export("a()\nprocedure a(){\n  b()\n  if(true){forward(1)}else{right()}\n}\nprocedure b(){\n  repeat(2){forward(1)}\n}\n",
				new StringBuilder("$BLOCKOPEN$ = begin\n$BLOCKCLOSE$ = end\n$GENERATEDCODE$\n"));
		assertFalse(out, out.contains("{") || out.contains("}") || out.contains("$ITERVARS$"));
		assertTrue(out, out.contains("else begin"));
		assertTrue(out, out.contains("proc98();//b"));
		// Procedure b is exported as proc98, and its body must open by declaring the loop counter,
		// which shows counters are emitted per procedure.
		assertTrue(out, out.matches("(?s).*proc98\\(\\)begin\\s+int i1 = 0;.*"));
	}

	@Test
	public void compilesProceduresWithParameters() {
		Program p = compile("# comment\nsquare(3)\nprocedure square(n){\n  repeat(4){forward(n) right()}\n}\n");
		assertNotNull(p);
		CustomCallCommand call = (CustomCallCommand) main(p).get(0);
		assertEquals("square", call.getIdentifier());
		// The literal 3 is stored as an Integer argument of the call.
		assertEquals(Integer.valueOf(3), call.getArguments().get(0).getValue().getValue());
		Program.Signature sig = p.getSignature("square", 1);
		assertEquals("n", sig.getParams().get(0).getName());
		// The forward inside the repeat keeps the name n as its amount, and its line is 4 because
		// the comment line counts.
		MoveForwardCommand forward = (MoveForwardCommand) p.getCommand(sig, 1);
		assertEquals("n", forward.getAmount().getName());
		assertEquals(4, forward.getLineNumber());
	}

	@Test
	public void repeatWithoutCountIsEndless() {
		Program p = compile("repeat(){forward(1)}");
		// A repeat without a count compiles to Integer.MAX_VALUE repetitions.
		assertEquals(Integer.valueOf(Integer.MAX_VALUE), ((BeginRepeatCommand) main(p).get(0)).getTimes().getValue().getValue());
	}

	@Test
	public void conditionsBindNotThenAndThenOr() {
		// true or false and false: and first, so true
		assertTrue(eval("if(true or false and false){}"));
		// not false and false: not on false only, so false
		assertFalse(eval("if(not false and false){}"));
		// Parentheses override precedence, so not applies to the whole false and false, giving
		// true.
		assertTrue(eval("if(not (false and false)){}"));
		assertTrue(eval("if(frontIsClear()){}"));
	}

	private static boolean eval(String script) {
		List<LogicalToken> tokens = ((robo.script.command.ConditionCommand) main(compile(script)).get(0)).getLogicalTokens();
		// Only a front-clear query answers true; every other sensor query answers false.
		return RoboCompiler.evaluate(tokens, see -> see.getDirection().equals("front") && see.getSubject().equals("clear"));
	}

	@Test
	public void refusesBadScriptsWithTheirLine() {
		assertRefused("forward(1)\nforward(2\n", 2);
		assertRefused("forward(1)\nrepeat(2){\n  right()\n", 3);
		assertRefused("forward(1)\n}\n", 2);
		assertRefused("forward(1)\nelse{left()}\n", 2);
		assertRefused("if(frontIsClear() and){left()}\n", 1);
		assertRefused("forward(x)\n", 1);
		assertRefused("repeat(2){break}\nbreak\n", 2);
	}

	private static void assertRefused(String script, int line) {
		RoboCompiler compiler = new RoboCompiler(script);
		assertNull(script, compiler.compileLevel1Program());
		assertEquals(script, line, compiler.getErrorLine());
		assertNotNull(compiler.getErrorMessage());
	}
}
