/*
 * Turns a compiled robot script into source text for another language by filling a text template.
 * export compiles the script, reads token spellings from "$KEY$ = value" lines in the template
 * (falling back to defaults), then walks the program's procedure signatures and their command
 * lists, appending one indented line per command to the shared export buffer through write and
 * writeln. Loop counters for each procedure are patched in at a $ITERVARS$ marker. Prototypes and
 * the finished code are then patched into the template at $FUNCTIONPROTO$ and $GENERATEDCODE$. The
 * instance fields hold the state of the export call in progress.
 */
package robo.script;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.ApplicationInfo;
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
import robo.script.expression.Bra;
import robo.script.expression.False;
import robo.script.expression.Ket;
import robo.script.expression.LogicalToken;
import robo.script.expression.Not;
import robo.script.expression.Or;
import robo.script.expression.True;
import robo.util.ListStrings;

public class RoboScriptExport {

	/**
	 * Target-language spellings of keywords and operators, filled by export from template
	 * metavars, so they are only meaningful after export has parsed them.
	 */
	protected String MAIN;
	protected String PROCDEF;
	protected String REPEAT;
	protected String FOREVER;
	protected String SEMICOLON;
	protected String BLOCKOPEN;
	protected String BLOCKCLOSE;
	protected String INTDEF;
	protected String COMMENT;
	protected String AND;
	protected String OR;
	protected String NOT;
	protected String TRUE;
	protected String FALSE;

	/**
	 * Uppercase hex digits indexed by nibble value, used by unicodeEscape.
	 */
	protected static final char hexChar[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	protected String roboScript;
	protected StringBuilder template;
	/**
	 * Output buffer that the instance write, writeln and writeIndent methods append to; indent
	 * counts four-space levels for those calls.
	 */
	protected StringBuilder export;
	protected int indent;

	/**
	 * Compiles the script, fails with an exception if compilation returns null or the template
	 * lacks $GENERATEDCODE$, then emits every procedure and patches the result into a copy of the
	 * template. A non-numeric $STARTINDENT$ value makes Integer.parseInt throw out of this method.
	 */
	public String export(String roboScript, StringBuilder template)
			throws Exception {
		this.roboScript = roboScript;
		this.template = template;
		export = new StringBuilder();
		indent = 0;

		// Compile the script first.
		RoboCompiler rc = new RoboCompiler(roboScript);
		Program program = rc.compileLevel1Program();
		if (program == null)
			throw new Exception(
					"The script did not compile correctly. Check it before exporting.");

		// Check the temlate.
		if (!hasPlaceholder(template, "\\$GENERATEDCODE\\$"))
			throw new Exception(
					"The does not contain a $GENERATEDCODE$ placeholder.");

		// Parse some metavars in the template.
		MAIN = parseMetaVar("$MAIN$", "public void execute");
		PROCDEF = parseMetaVar("$PROCDEF$", "private void");
		REPEAT = parseMetaVar("$REPEAT$",
				"for($I$ = 0; $I$ < $N$; $I$ = $I$ + 1)");
		FOREVER = parseMetaVar("$FOREVER$", "while(true)");
		SEMICOLON = parseMetaVar("$SEMICOLON$", ";");
		BLOCKOPEN = parseMetaVar("$BLOCKOPEN$", "{");
		BLOCKCLOSE = parseMetaVar("$BLOCKCLOSE$", "}");
		INTDEF = parseMetaVar("$INTDEF$", "int");
		COMMENT = parseMetaVar("$COMMENT$", "//");
		AND = parseMetaVar("$AND$", "&");
		OR = parseMetaVar("$OR$", "|");
		NOT = parseMetaVar("$NOT$", "!");
		TRUE = parseMetaVar("$TRUE$", "true");
		FALSE = parseMetaVar("$FALSE$", "false");
		indent = Integer.parseInt(parseMetaVar("$STARTINDENT$", "1"));

		writeln(COMMENT, " BEGINNING OF GENERATED CODE");
		writeln(COMMENT, " Code generated by ", ApplicationInfo.NAME,
				" - ", ApplicationInfo.VERSION_LONG);
		writeln("");
		int itervar = 0;
		// "main" gets the MAIN header, names starting with "!" are skipped with no header or body,
		// and every other procedure gets a comment with its escaped signature plus a PROCDEF
		// header with int parameters.
		for (Program.Signature sig : program.getSignatures()) {

			// Write procedure header.
			if(sig.getName().equals("main"))
				writeln(MAIN, BLOCKOPEN);
			else if(sig.getName().startsWith("!"))
				continue;
			else {
				writeln(COMMENT, " robo procedure: ", unicodeEscape(sig.toString()));
				ListStrings.Transformer<Variable> transformer = new ListStrings.Transformer<Variable>() {
					@Override
					public String transform(Variable variable) {
						return INTDEF + " " + procVar(variable);
					}
				};
				writeln(PROCDEF, " ", procName(sig), ListStrings.toString(transformer,
										sig.getParams(), "(", ")", ", "), BLOCKOPEN);
			}

			// Write procedure body.
			indent++;
			// Marker line for this procedure's loop counter declarations, replaced after the body
			// is written once the number of counters is known.
			writeln("$ITERVARS$");
			// Each simple command becomes one call line. Block openers raise indent after their
			// header, and closers lower it before writing BLOCKCLOSE, so the braces nest by the
			// same rule.
			for (int cix = 0; cix < program.getCommands(sig).size(); cix++) {
				Command cmd = program.getCommand(sig, cix);

				if (cmd instanceof MoveForwardCommand) {
					writeln("forward(", ((MoveForwardCommand)cmd).getAmount(), ")", SEMICOLON);
				} else if (cmd instanceof MoveBackwardCommand) {
					writeln("backward(", ((MoveBackwardCommand)cmd).getAmount(), ")", SEMICOLON);
				} else if (cmd instanceof MoveCompassCommand) {
					writeln(((MoveCompassCommand)cmd).getDirection(), "(", ((MoveCompassCommand)cmd).getAmount(), ")", SEMICOLON);
				} else if (cmd instanceof RotateLeftCommand) {
					writeln("left()", SEMICOLON);
				} else if (cmd instanceof RotateRightCommand) {
					writeln("right()", SEMICOLON);
				} else if (cmd instanceof PaintWhite) {
					writeln("paintWhite()", SEMICOLON);
				} else if (cmd instanceof PaintBlack) {
					writeln("paintBlack()", SEMICOLON);
				} else if (cmd instanceof StopPaint) {
					writeln("stopPaint()", SEMICOLON);
				} else if (cmd instanceof GripperGetCommand) {
					writeln("gripperGet()", SEMICOLON);
				} else if (cmd instanceof GripperPutCommand) {
					writeln("gripperPut()", SEMICOLON);
				} else if (cmd instanceof EndCommand) {
					writeln("end()", SEMICOLON);
				} else if (cmd instanceof BreakCommand) {
					writeln("break", SEMICOLON);
				} else if (cmd instanceof ReturnCommand) {
					writeln("return", SEMICOLON);
				} else if (cmd instanceof BeginRepeatCommand) {
					BeginRepeatCommand brc = (BeginRepeatCommand) cmd;
					Value<Integer> value = brc.getTimes().getValue();
					// A counter name is reserved even for a forever loop, so a declaration is
					// still emitted for it. With times 5 as the second loop: "for(i2 = 0; i2 < 5;
					// i2 = i2 + 1)" using the default REPEAT.
					String ivar = "i" + (++itervar);
					// A repeat count of Integer.MAX_VALUE is treated as an endless loop and
					// written with FOREVER.
					if(value != null && value.getValue().equals(Integer.MAX_VALUE)) {
						writeln(FOREVER, BLOCKOPEN);
					} else {
						writeln(format(REPEAT, "$I$", ivar, "$N$", procVar(brc.getTimes())), BLOCKOPEN);
					}
					indent++;

				} else if (cmd instanceof BeginRepeatWhileCommand) {
					BeginRepeatWhileCommand brwc = (BeginRepeatWhileCommand) cmd;
					write("while( ");
					writeLogicalExpression(export, brwc.getLogicalTokens());
					// The line was already started with indentation by write, so the closing part
					// is appended with indent 0.
					writeln(export, 0, new Object[] { ")", BLOCKOPEN });
					indent++;

				} else if (cmd instanceof BeginIfCommand) {
					BeginIfCommand bif = (BeginIfCommand) cmd;
					write("if(");
					writeLogicalExpression(export, bif.getLogicalTokens());
					writeln(export, 0, new Object[] { ")", BLOCKOPEN });
					indent++;

				} else if (cmd instanceof BeginElseIfCommand) {
					// Else-if and else first step back out to close the previous branch, then
					// reopen at the same level.
					indent--;
					writeln(BLOCKCLOSE);
					BeginElseIfCommand beif = (BeginElseIfCommand) cmd;
					write(export, indent, new Object[] { "else if(" });
					writeLogicalExpression(export, beif.getLogicalTokens());
					writeln(export, 0, new Object[] { ")", BLOCKOPEN });
					indent++;

				} else if (cmd instanceof BeginElseCommand) {
					indent--;
					writeln(BLOCKCLOSE);
					writeln("else ", BLOCKOPEN);
					indent++;

				} else if (cmd instanceof EndIfCommand
						|| cmd instanceof EndElseCommand
						|| cmd instanceof EndRepeatCommand
						|| cmd instanceof EndRepeatWhileCommand) {
					indent--;
					writeln(BLOCKCLOSE);

				} else if (cmd instanceof CustomCallCommand) {
					CustomCallCommand cc = (CustomCallCommand) cmd;
					if(cc.getIdentifier().startsWith("!")) {
						// Ignore the call.
					} else {
						ListStrings.Transformer<Variable> transformer = new ListStrings.Transformer<Variable>() {
							@Override
							public String transform(Variable variable) {
								return procVar(variable);
							}
						};
						// The call line is left open with write so the identifier comment below
						// lands on the same line.
						write(procName(cc.getIdentifier()), ListStrings.toString(transformer,
								cc.getArguments(), "(", ")", ","), SEMICOLON);
						
						// Write the identifier of the call as a comment.
						writeln(export, 0, new Object[] { COMMENT, unicodeEscape(cc.getIdentifier()) });
					}
				}
			}

			// Replace this procedure's marker, with no declaration when no iteration variables
			// were used.
			{
				// One declaration per counter, e.g. two loops give "int i1 = 0;" and "int i2 = 0;"
				// at body indentation; the space is dropped when INTDEF is empty.
				StringBuilder sb = new StringBuilder();
				for(int i=0; i<itervar; i++)
					writeln(sb, indent, new Object[] { INTDEF, (INTDEF.isEmpty() ? "": " "), "i", (i+1) ," = 0", SEMICOLON });
				export = patch(export, " *\\$ITERVARS\\$", sb.toString());
			}

			indent--;
			// Counters restart at i1 for each procedure.
			itervar = 0;
			writeln(BLOCKCLOSE, "\n");
		}

		writeln(COMMENT, " END OF GENERATED CODE");

		// Create the function prototypes.
		StringBuilder sb = new StringBuilder(COMMENT + " Function prototypes\n");
		for(Program.Signature sig : program.getSignatures()) {
			if(sig.getName().equals("main") || sig.getName().startsWith("!"))
				continue;
			ListStrings.Transformer<Variable> transformer = new ListStrings.Transformer<Variable>() {
				@Override
				public String transform(Variable variable) {
					return INTDEF + " " + procVar(variable);
				}
			};
			writeln(sb, 0, new Object[] { "void ", procName(sig),
					ListStrings.toString(transformer, sig.getParams(), "(", ")", ","), SEMICOLON });
		}
		// Patch the function prototypes into the template.
		template = patch(template, " *("+COMMENT+")* *\\$FUNCTIONPROTO\\$", sb.toString());

		// Patch the template.
		template = patch(template, " *("+COMMENT+")* *\\$GENERATEDCODE\\$", export.toString());

		// Postprocess values are only collected and printed to standard output; the returned text
		// is the patched template.
		ArrayList<String> postprocesses = parseMetaVars(template, "$POSTPROCESS$");
		System.out.println("postprocesses = "+postprocesses);

		return template.toString();
	}

	/**
	 * Reads the template field, which still holds the template as passed to export, since export
	 * reassigns only its parameter.
	 */
	protected void postProcess() {
		ArrayList<String> postprocesses = parseMetaVars(template, "$POSTPROCESS$");
		System.out.println("postprocesses = "+postprocesses);
	}

	/** Extracts values like
	 * $STARTINDENT$ = 2
	 * @param key
	 * @param defaultVal
	 * @return the value, or defaultVal if the key is not present
	 */
	protected String parseMetaVar(String key, String defaultVal) {
		return parseMetaVar(template, key, defaultVal);
	}

	/**
	 * Matches the key literally, then optional spaces, "=", optional spaces and the rest of the
	 * line; the first match wins. Example: "$STARTINDENT$ = 2" gives "2".
	 */
	protected static String parseMetaVar(CharSequence src, String key, String defaultVal) {
		Pattern p = Pattern.compile("\\Q" + key + "\\E *= *(.*?)$", Pattern.MULTILINE);
		Matcher matcher = p.matcher(src);
		if(matcher.find() && matcher.groupCount() > 0) {
			return matcher.group(1).trim();
		} else {
			return defaultVal;
		}
	}

	/**
	 * Same line format as parseMetaVar, but collects every occurrence in order; returns an empty
	 * list when none is found.
	 */
	protected static ArrayList<String> parseMetaVars(CharSequence src, String key) {
		ArrayList<String> vars = new ArrayList<String>();
		Pattern p = Pattern.compile("\\Q" + key + "\\E *= *(.*?)$", Pattern.MULTILINE);
		Matcher matcher = p.matcher(src);
		while(matcher.find()) {
			if(matcher.groupCount() > 0)
				vars.add(matcher.group(1).trim());
		}
		return vars;
	}

	protected boolean hasPlaceholder(CharSequence source, String placeholder) {
		// The placeholder is a regex, so callers escape "$".
		return Pattern.compile(placeholder, Pattern.MULTILINE).matcher(source).find();
	}

	protected String procName(Program.Signature sig) {
		return procName(sig.getName());
	}

	protected String procName(String name) {
		// Hash-based name, e.g. a procedure named "a" has hashCode 97 and becomes "proc97".
		return "proc" + Math.abs(name.hashCode());
	}

	protected String procVar(Variable var) {
		// An unnamed variable is a literal and is written as its value, e.g. 3 gives "3"; a named
		// one becomes "var" plus its hash, so "n" gives "var110".
		return var.getName() == null ? var.getValue().toString() : "var"
				+ Math.abs(var.getName().hashCode());
	}

	/**
	 * Appends tokens straight to sb with no indentation, each followed by a space, so NOT then
	 * TRUE gives "! true " with the defaults.
	 */
	protected void writeLogicalExpression(StringBuilder sb,
			ArrayList<LogicalToken> tokens) {
		for (LogicalToken token : tokens) {
			if (token instanceof SeeCommand)
				sb.append(perception((SeeCommand) token)).append("()");
			if (token instanceof FlipCoin)
				sb.append("flipCoin()");
			else if (token instanceof And)
				sb.append(AND);
			else if (token instanceof Or)
				sb.append(OR);
			else if (token instanceof Not)
				sb.append(NOT);
			else if (token instanceof Bra)
				sb.append("(");
			else if (token instanceof Ket)
				sb.append(")");
			else if (token instanceof True)
				sb.append(TRUE);
			else if (token instanceof False)
				sb.append(FALSE);
			sb.append(' ');
		}
	}

	protected static String perception(SeeCommand sc) {
		// Builds a sensor call name such as "frontIsObstacle" from a direction "front" and a
		// subject "obstacle".
		return sc.getDirection() + "Is"
				+ uppercaseFirst(sc.getSubject().toString());
	}

	protected static String unicodeEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >> 7 > 0) {
				sb.append("\\u");
				sb.append(hexChar[(c >> 12) & 0xF]);
				sb.append(hexChar[(c >> 8) & 0xF]);
				sb.append(hexChar[(c >> 4) & 0xF]);
				sb.append(hexChar[c & 0xF]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	protected static String uppercaseFirst(String s) {
		// Null or empty input gives null; "white" gives "White".
		if (s == null || s.length() < 1)
			return null;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	// Macro format
	protected String format(String msg, String... args) {
		String result = msg;
		for (int i = 0; i < args.length; i += 2) {
			Pattern p = Pattern.compile(args[i], Pattern.LITERAL);
			Matcher m = p.matcher(result);
			result = m.replaceAll(args[i + 1]);
		}
		return result;
	}

	/**
	 * Appends to export without a newline so a line can be continued by a later call with indent
	 * 0.
	 */
	protected StringBuilder write(Object... ss) {
		return write(export, indent, ss);
	}

	protected static StringBuilder write(StringBuilder sb, int indent, Object... ss) {
		sb = writeIndent(sb, indent);
		for(Object s : ss) {
			sb = sb.append(s);
		}
		return sb;
	}

	protected StringBuilder writeln(Object... ss) {
		return writeln(export, indent, ss);
	}

	/**
	 * Same as write but ends the line; the indent is applied only once, before the first piece.
	 */
	protected static StringBuilder writeln(StringBuilder sb, int indent, Object... ss) {
		sb = writeIndent(sb, indent);
		for(Object s : ss) {
			sb = sb.append(s);
		}
		return sb.append('\n');
	}

	protected StringBuilder writeIndent() {
		return write(export, indent, new Object[0]);
	}

	/**
	 * Four spaces per level; zero or a negative level adds nothing.
	 */
	protected static StringBuilder writeIndent(StringBuilder sb, int indent) {
		for (int i = 0; i < indent; i++)
			sb.append("    ");
		return sb;
	}

	/**
	 * Only the first match is replaced, and a new builder is returned. content is inserted
	 * literally, "$" and backslash included.
	 */
	protected static StringBuilder patch(CharSequence source, String placeholder, String content) {
		Pattern p = Pattern.compile(placeholder, Pattern.MULTILINE);
		Matcher m = p.matcher(source);
		return new StringBuilder(m.replaceFirst(Matcher.quoteReplacement(content)));
	}

	/**
	 * Copies the file line by line, replacing each whole line that contains a match with the
	 * replacement. It ends every written line with '\n' and returns whether any line matched.
	 */
	protected static boolean patchTemplate(File template, File target,
			Pattern pattern, String replacement) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(template));
		BufferedWriter writer = new BufferedWriter(new FileWriter(target));
		boolean succes = false;
		String line = null;
		while ((line = reader.readLine()) != null) {
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				writer.write(replacement + '\n');
				succes = true;
			} else {
				writer.write(line + '\n');
			}
		}
		reader.close();
		writer.close();
		return succes;
	}
}
