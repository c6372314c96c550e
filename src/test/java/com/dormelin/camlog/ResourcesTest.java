package com.dormelin.camlog;

import static com.dormelin.camlog.CAMlogTest.bothGive;
import static com.dormelin.camlog.CAMlogTest.camlog;
import static com.dormelin.camlog.CAMlogTest.machineGives;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Java resources imported by -res= or option "-res=". An import replaces builtins for the rest of
 * the JVM (Solutions among them), so these tests have a class, and a JVM, of their own.
 */
public class ResourcesTest {

  @Test
  public void javaResourcesAreImported() {
    bothGive("101", camlog("plus100 <1", "-res=tests.jav.TestRES"));
    bothGive("(sent from java: 198)", camlog("callwith99 <(> x : x * 2)", "-res=tests.jav.TestRES"));
    machineGives("6", camlog("sumup <(> : 1 ;* 2 ;* 3)", "-res=tests.jav.TestRES"));
    machineGives("[3 2 1]", camlog("Solutions <(> : 1 ;* 2 ;* 3)", "-res=tests.jav.TestRESs"));
    bothGive("101", camlog("option \"-res=tests.jav.TestRESs\" plus100 <1"));

    for (String res : new String[] {"tests.jav.RoshamboREStyp", "tests.jav.RoshamboRES"}) {
      bothGive("blunt", camlog("winsOver <Rock Scissors", "-res=" + res));
      String out = camlog("anyHand <", "-res=" + res, "-run=all");
      assertTrue(out, out.contains("#0:\n   @\n"));
      assertTrue(out, out.contains("#1:\n   __\n"));
      assertTrue(out, out.contains("#2:\n   8<\n"));
      bothGive("<@ __ 8<>", camlog("<Rock Paper Scissors", "-res=" + res));
    }
  }

  @Test
  public void builtinsBacktrackAndRunClosuresInsideARun() {
    // the iterator's next hand is tried when the first one fails
    machineGives("cover", camlog("anyHand < > h , winsOver <h Rock", "-res=tests.jav.RoshamboREStyp"));
    // a closure run from Java leaves the outer run's registers as they were
    bothGive("<(sent from java: 198) 2>",
             camlog("(callwith99 <(> x : x * 2)) > s , <s (1 + 1)", "-res=tests.jav.TestRES"));
    // and its choice points: a = 1 gives 11, which fails back to a = 2
    machineGives("12", camlog("(1 ;* 2) > a , sumup <(> : a ;* 10) > s , s == 12", "-res=tests.jav.TestRES"));
  }
}
