/*
 * Runs a manual export check from the command line. It prints a sample script written with Dutch
 * keywords and a Java template, initializes the Controller headless on the Swing event thread,
 * and, when the "UseRLDDetection" preference is set, lets the resource manager run guessRLD on the
 * script. It then prints what RoboScriptExport produces for the script and template.
 */
package robo.test;

import javax.swing.SwingUtilities;

import robo.Controller;
import robo.script.RoboScriptExport;

public class ExportScriptTest {

  public static void main(String args[]) {

    // Sample script covering while loops, a condition, counted and empty repeats, a procedure with
    // a parameter that calls itself, and a call whose name contains a Unicode-escaped ë.
    final String script = 
    "# Passeer bakens script\n"+
    "\n"+
    "rechts()\n"+
    "herhaalZolang(voorIsVrij()){\n"+
    "  vooruit(1)\n"+
    "}\n"+
    "\n"+
    "herhaalZolang(voorIsBaken() en niet rechtsIsVrij()){\n"+
    "  pakOp()\n"+
    "  draaiOm\u00eb()\n"+
    "  als(waar){zetNeer()}\n"+
    "  draaiOm(2)\n"+
    "  vooruit(1)\n"+
    "  herhaal(){einde}\n"+
    "}\n"+
    "\n"+
    "vooruit(2)\n"+
    "\n"+
    "procedure draaiOm(n){\n"+
    "  herhaal(n){\n"+
    "      rechts()\n"+
    "      draaiOm(0)\n"+
    "      herhaal(1){draaiOm(1)}\n"+
    "      draaiOm(2)\n"+
    "      draaiOm(n)\n"+
    "  }\n"+
    "}\n"+
    "";

    // Template with comment lines of the form $NAME$ = text, including two $POSTPROCESS$ entries,
    // and a $GENERATEDCODE$ marker inside the class body.
    final String javaTemplate =
      "import bla.bla;\n" +
      "// $MAIN$ = public void execute()\n" +
      "// $REPEAT$ = for($I$ = 0; $I$ < $N$; $I$++)\n" +
      "// $PROCDEF$ = private void\n" +
      "// $FOREVER$ = for(;;)\n" +
      "// $SEMICOLON$ = ;\n" +
      "// $BLOCKOPEN$= {\n" +
      "// $BLOCKCLOSE$= }\n" +
      "// $INTDEF$= int\n" +
      "// $TRUE$ = true\n" +
      "// $FALSE$ = false\n" +
      "// $COMMENT$ = //\n" +
      "// \n" +
      "// $POSTPROCESS$ = dir\n" +
      "// $POSTPROCESS$ = b.bat\n" +
      "public class MyBot{\n" +
      "    private int something;\n" +
      "    private MyBot(){\n" +
      "        execute();\n" +
      "    }\n" +
      "\n" +
      "    $GENERATEDCODE$\n" +
      "    \n" +
      "    public void forward(int n){\n" +
      "       // motor a\n" +
      "    }\n" +
      "\n" +
      "    public void backward(int n){\n" +
      "       // motor -a\n" +
      "    }\n" +
      "\n" +
      "    public boolean frontIsClear(){\n" +
      "       // motor -a\n" +
      "       return true;\n" +
      "    }\n" +
      "\n" +
      "}";
    System.out.println("javaTemplate = "+javaTemplate);
    System.out.println("script = "+script);
    try {
      // invokeAndWait blocks until the Runnable finishes on the event dispatch thread, so the
      // export below starts only after initialization.
      SwingUtilities.invokeAndWait(new Runnable() {

        @Override
        public void run() {
          // Controller must be initialized before getInstance() is called on the next line.
          Controller.init(new String[]{"-headless"});
          if(Controller.getInstance().getResourceManager().getBooleanPreference("UseRLDDetection")){
               Controller.getInstance().getResourceManager().guessRLD(script);
          }
        }
      });
      System.out.println("-----------OUT-----------------");
      System.out.println(new RoboScriptExport().export(script,new StringBuilder(javaTemplate)));
    } catch (Exception ex) {
      // Failures, including an interrupted or failing invokeAndWait, are printed rather than
      // rethrown.
      ex.printStackTrace();
    }
    

  }
}
