/*
 * Runs whole CAMlog programs, given as strings, files under clg/ or standard input, through
 * parsing, typing, compilation and both evaluators, and checks the report text the driver prints.
 * camlog builds the option set the way the command line would. bothGive and machineGives then look
 * for a result on the line after an evaluator's heading. The tests cover each listing,
 * backtracking with ;, ;* and -bktr, the debugger trace and memory dump, and how each kind of
 * error is reported.
 */
package com.dormelin.camlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormelin.camlog.utl.UTL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The CAMlog program: compile and run a source through both evaluators.
 */
public class CAMlogTest {

  /** Runs CAMlog on a source as its main does, with -det and no listings unless asked for. */
  public static String camlog(Reader source, String... args) {
    UTL.Options options = new UTL.Options("-typ -ccc -cam -run -lst=ast,ccc");
    options.parseArgs(new String[] {"-det", "-lst="});
    // The test's own arguments are parsed last, so a -lst= or -run= it gives takes the place of
    // the defaults above; listsEachPass relies on this to see its listings.
    options.parseArgs(args);
    StringWriter out = new StringWriter();
    // Output goes to a StringWriter, so each test gets the full report as one string.
    CAMlog.main(source, new PrintWriter(out), options);
    return out.toString();
  }

  public static String camlog(String source, String... args) {
    return camlog(new StringReader(source), args);
  }

  public static String file(String name, String... args) throws IOException {
    return camlog(new FileReader(name), args);
  }

  /** Both evaluators gave this value. */
  public static void bothGive(String value, String out) {
    // The value must fill the whole line after the heading, indented three spaces, so
    // bothGive("12", ...) does not match a result of 120; the output is passed as the failure
    // message, so a failing test prints the whole report.
    assertTrue(out, out.contains("EXECUTION OF CCC$Closure / STRICT BETA REDUCTION:\n   " + value + "\n"));
    machineGives(value, out);
  }

  public static void machineGives(String value, String out) {
    // Checks only the CAM evaluator's section, for results that the tests assert on the machine
    // alone.
    assertTrue(out, out.contains("EXECUTION OF CAM$Closure / STRICT BETA REDUCTION:\n   " + value + "\n"));
  }

  @Test
  public void compilesAndRunsAFileThroughBothEvaluators() throws IOException {
    String out = file("clg/fact.clg");
    assertTrue(out, out.contains("INFERED HINDLEY/MILNER PRINCIPAL TYPE:\n   [1->int]"));
    bothGive("120", out);
  }

  @Test
  public void collectsEverySolutionOnTheMachine() throws IOException {
    machineGives("[25 16 9 4 1]", file("clg/squares.clg"));
  }

  @Test
  public void examplesWithListsTypesAndNegation() throws IOException {
    bothGive("<[3 2 1] 10>", file("clg/lists.clg"));
    bothGive("7", file("clg/tree.clg"));
    bothGive("<negative zero positive>", file("clg/negation.clg"));
  }

  @Test
  public void readsTheProgramFromStandardInput() throws IOException {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.in and System.out are swapped for in-memory streams and put back in finally, so later
    // tests get the real streams even if main throws.
    try {
      System.setIn(new ByteArrayInputStream("6 * 7".getBytes()));
      System.setOut(new PrintStream(printed, true));
      // With no file argument, main reads the program, here "6 * 7", from standard input.
      CAMlog.main(new String[] {"-det", "-lst="});
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    bothGive("42", printed.toString());
  }

  @Test
  public void listsEachPass() throws IOException {
    String out = file("clg/fact.clg", "-lst=ast,tast,ccc,asm");
    assertTrue(out, out.contains("LAMBDA TERM CODE:\n   (let fact=(fix fact."));
    assertTrue(out, out.contains("CATEGORICAL COMBINATOR CODE:\n   (/\\"));
    assertTrue(out, out.contains("CAM ASSEMBLY LANGUAGE CODE:"));
    // labels, and operands after their instruction
    assertTrue(out, out.matches("(?s).*\\n\\d+ +PROGRAM: Push.*"));
    assertTrue(out, out.matches("(?s).*\\n\\d+ +Quote +5\\n.*"));
    assertTrue(out, out.matches("(?s).*\\n\\d+ +fact: +Alter +lbl_\\d+\\n.*"));
    assertTrue(out, out.matches("(?s).*\\n\\d+ +Commit +lbl_\\d+\\n.*"));

    // With -pp the lambda term is printed with spaces around its parts, as "( let " shows.
    String pp = file("clg/tree.clg", "-lst=ast", "-pp");
    assertTrue(pp, pp.contains("TYPE DEFINITIONS:\n   tree x :\n"));
    assertTrue(pp, pp.contains("LAMBDA TERM CODE:\n   ( let "));
  }

  @Test
  public void runAllPrintsEveryBacktrackedResult() {
    // ;* keeps a choice point for each later alternative, so -run=all gives three results numbered
    // from 0 and no fourth.
    String out = camlog("1 ;* 2 ;* 3", "-run=all");
    assertTrue(out, out.contains("BACKTRACKED RESULT #0:\n   1\n"));
    assertTrue(out, out.contains("BACKTRACKED RESULT #1:\n   2\n"));
    assertTrue(out, out.contains("BACKTRACKED RESULT #2:\n   3\n"));
    assertFalse(out, out.contains("#3"));
  }

  @Test
  public void plainAlternativesCommitAndBacktrackingOnesDoNot() {
    // ";" commits to 1, so x == 2 fails with no choice point left; ";*", -bktr, or the * after def
    // in one's rule each let it fail back to 2.
    machineGives("GLOBAL FAILURE", camlog("(1 ; 2) > x , x == 2"));
    machineGives("2", camlog("(1 ;* 2) > x , x == 2"));
    machineGives("2", camlog("(1 ; 2) > x , x == 2", "-bktr"));
    machineGives("2", camlog("def * one <: 1 ; 2 . in one < > x , x == 2"));
    // the result after "[ > x :" is joined to each alternative, which keeps its ";*"
    machineGives("[2 1]", camlog("[ > x : 1 > x ;* 2 > x ]"));
  }

  @Test
  public void debugRunTracesAndDumpShowsAllocatedCells() throws IOException {
    String out = file("clg/squares.clg", "-run=dbg", "-dmp");
    // -run=dbg prints one trace line per instruction, and -dmp lists a cell that holds the
    // collected list.
    assertTrue(out, out.matches("(?s).*\\n\\d+ +New +.*"));
    assertTrue(out, out.contains("DEBUGGER EXECUTION OF CAM$Closure / STRICT BETA REDUCTION:\n   [25 16 9 4 1]"));
    assertTrue(out, out.matches("(?s).*CAM MEMORY DUMP:\\n.*\\n\\d+ +@\\[25 16 9 4 1\\]\\n.*"));
  }

  @Test
  public void errorsAreReported() {
    String out = camlog("\"unterminated");
    assertTrue(out, out.contains("SYNTAX ERROR DETECTED IN PARSING:\n   antlr.TokenStreamException: line 1/1: unterminated string"));
    // Columns count from 1 at each line start, so the $ that follows a space, 2 and a space is at
    // column 4.
    out = camlog("1 +\n 2 $ 3");
    assertTrue(out, out.contains("SYNTAX ERROR DETECTED IN PARSING:\n   antlr.TokenStreamException: line 2/4: unexpected character '$'"));
    out = camlog("1 2 .");
    // This one comes from the parser ("ERRORS", plural) rather than from a single lexer exception.
    assertTrue(out, out.contains("SYNTAX ERRORS DETECTED IN PARSING:\n   line 1/"));
    out = camlog("square <3");
    assertTrue(out, out.contains("VARIABLE RESOLUTION ERROR:\n   com.dormelin.camlog.ast.AST$ResolutionException: occurrence of variable 'square' cannot be resolved"));
    // The typing error is reported, but both evaluators still run and give 1.
    out = camlog("1 ; \"one\"");
    assertTrue(out, out.contains("TYPING ERROR:"));
    bothGive("1", out);
    // Division by zero is reported as an error of the run, not as a fatal error.
    out = camlog("10 / 0");
    assertTrue(out, out.contains("ERROR IN CAM$Closure EXECUTION:"));
    assertTrue(out, out.contains("java.lang.ArithmeticException: / by zero"));
    assertFalse(out, out.contains("FATAL ERROR"));
    // "<<" is less, and 3 < 2 fails with no alternative left.
    bothGive("GLOBAL FAILURE", camlog("3 << 2"));
  }

  @Test
  public void recursiveDefinitionsAreRetypedUntilTheirTypeStaysTheSame() {
    // f <n is used as an int in f's own rule only once f's result is known to be y's type, a
    // variable of g's that both sides of the comparison share; so g takes an int, not "s"
    String out = camlog("def g <y : (def f <n : n == y , (f <n > m , (f <m , ((f <n) + 1 , m))) .\n"
                        + "  in f <y) .\nin g <\"s\"", "-ccc=off", "-cam=off");
    // The typing error is expected even with the later passes switched off by -ccc=off and
    // -cam=off.
    assertTrue(out, out.contains("TYPING ERROR:\n   com.dormelin.camlog.ast.PAT$VariableTypingException: type for variable g"));
  }
}
