/*
 * Drives the other entry points: the interactive CLI on a context file, the batch runner that
 * writes out/<name>.out, and the virtual machine running binaries written with -bin and -binc. cli
 * feeds typed lines through standard input and captures standard output, while vm reads a
 * gzip-compressed binary. Contexts are checked by running one file with another file's
 * definitions.
 */
package com.dormelin.camlog;

import static com.dormelin.camlog.CAMlogTest.bothGive;
import static com.dormelin.camlog.CAMlogTest.file;
import static com.dormelin.camlog.CAMlogTest.machineGives;
import static org.junit.Assert.assertTrue;

import com.dormelin.camlog.utl.UTL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * CAMlogCLI, CAMlogBAT and CAMlogVM, and contexts.
 */
public class ProgramsTest {

  /** CAMlogCLI on a context, typing the given lines; with no output file it prints on System.out. */
  static String cli(String lines) throws IOException {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      // Each input line is one CLI entry, run on the definitions of clg/square.clg.
      System.setIn(new ByteArrayInputStream(lines.getBytes()));
      System.setOut(new PrintStream(printed, true));
      CAMlogCLI.main(new String[] {"-det", "-lst=", "clg/square.clg"});
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void cliRunsEachLineOnTheContext() throws IOException {
    String out = cli("double <(square <5)\nsquare <\"a\"\n[ > y : (1 ;* 2) > x , x * 10 > y ]\n");
    assertTrue(out, out.contains("(CONTEXT)"));
    // A result follows the prompt on the same line.
    assertTrue(out, out.contains("CAMlog>    50\n"));
    // the line with a type error is reported and the session goes on
    assertTrue(out, out.contains("type for variable square cannot be infered"));
    assertTrue(out, out.contains("CAMlog>    [20 10]\n"));
  }

  @Test
  public void laterCompilationsKeepTheCodeTheyShare() throws IOException {
    // The third line compiles after the first two in the same session and still gives [4 3], with
    // the latest solution first.
    String out = cli("[ > y : (1 ;* 2) > x , x > y ]\n1 + 1\n[ > y : (3 ;* 4) > x , x > y ]\n");
    assertTrue(out, out.contains("CAMlog>    [4 3]\n"));

    // CAMlogBAT writes into out/, so the directory is made first; squares runs twice in one batch.
    new File("out").mkdirs();
    CAMlogBAT.main(new String[] {"-det", "squares", "fact", "squares"});
    machineGives("[25 16 9 4 1]", new String(Files.readAllBytes(new File("out/squares.out").toPath())));
    bothGive("120", new String(Files.readAllBytes(new File("out/fact.out").toPath())));
  }

  @Test
  public void binariesRunInTheVirtualMachine() throws Exception {
    File dir = Files.createTempDirectory("camlog").toFile();
    String bin = new File(dir, "append").getPath();
    // -bin and -binc give the binaries' base path, and the .CAM and .CCC suffixes are added to it,
    // as the report line shows.
    String out = file("clg/append.clg", "-arg=foo,bar", "-bin=" + bin, "-binc=" + bin);
    assertTrue(out, out.contains("CAM BYTECODE GENERATED: " + bin + ".CAM"));
    bothGive("foobar", out);

    String cam = vm(bin + ".CAM", "-arg=foo,bar", "-dmp");
    assertTrue(cam, cam.contains("CAM EXECUTION / STRICT BETA REDUCTION:\n   foobar\n"));
    assertTrue(cam, cam.contains("CAM MEMORY DUMP:"));
    String ccc = vm(bin + ".CCC", "-arg=foo,bar");
    assertTrue(ccc, ccc.contains("CLOSURE EVALUATION / STRICT BETA REDUCTION:\n   foobar\n"));
    String dbg = vm(bin + ".CAM", "-arg=foo,bar", "-dbg");
    // The trace line shows the Op's text and the accumulator it receives, which is the argument
    // pair.
    assertTrue(dbg, dbg.matches("(?s).*\\n\\d+ +Op OP-append +<foo bar>\\n.*"));
  }

  static String vm(String file, String... args) throws Exception {
    UTL.Options options = new UTL.Options("");
    options.parseArgs(args);
    // -det is parsed after the test's own arguments.
    options.parseArgs(new String[] {"-det"});
    StringWriter out = new StringWriter();
    // Binaries are gzip streams, so they are unwrapped before CAMlogVM reads them.
    CAMlogVM.main(new GZIPInputStream(new FileInputStream(file)), new PrintWriter(out), options);
    return out.toString();
  }

  @Test
  public void contextsHandOnTheirDefinitions() throws IOException {
    bothGive("(CONTEXT)", file("clg/square.clg"));
    // double.clg runs with the definitions of square.clg given by -ctx, and gives 50.
    bothGive("50", file("clg/double.clg", "-ctx=clg/square.clg"));
  }
}
