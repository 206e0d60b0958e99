package robo.script.command;

/**
 * Marker interface for commands that yield a boolean value where
 * a boolean command is expected.
 */
public interface YieldBoolean {

}
