/*
 * Runnable entry point whose main method does nothing at all.
 */
package robo.test;

public class CompileTest {

	public static void main(String[] args) throws Exception{
	}
}
