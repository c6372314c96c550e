/*
 * Checks machine rules on compiled CAMlog programs: how Commit, the failure and success
 * continuations and Solutions handle choice points, and how values of different shapes compare. It
 * also checks that a combinator survives a Java serialization round trip and compiles to code of
 * the same size.
 */
package com.dormelin.camlog.cam;

import static com.dormelin.camlog.CAMlogTest.bothGive;
import static com.dormelin.camlog.CAMlogTest.camlog;
import static com.dormelin.camlog.CAMlogTest.machineGives;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormelin.camlog.res.STDrun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The machine's rules, through programs as CAMlog compiles and runs them.
 */
public class CAMTest {

  @Test
  public void commitCutsTheChoicePointsOfItsFirstAlternativeToo() {
    // Commit resets choices to the mark saved before the outer alternative, which lies below the
    // inner ;* point as well, so 2 is never tried; with ;* outside, 3 is still reached.
    machineGives("GLOBAL FAILURE", camlog("((1 ;* 2) ; 3) > x , x == 2"));
    machineGives("3", camlog("((1 ;* 2) ;* 3) > x , x == 3"));
    // -run=all finds only 1, because no choice point survives the commit.
    String out = camlog("((1 ;* 2) ; 3)", "-run=all");
    assertTrue(out, out.contains("RESULT #0:\n   1\n"));
    assertFalse(out, out.contains("RESULT #1"));
  }

  @Test
  public void failureContinuationRestoresTheChoicePoints() {
    // ~ fails for x = 1 back into the alternative that gives x = 2
    machineGives("2", camlog("(1 ;* 2) > x , ~ (x == 1 > y) , x"));
    // under either evaluator, a negated success and a failing consequent fail
    bothGive("GLOBAL FAILURE", camlog("def member <x [y|l] : x == y ; member <x l .\n"
                                      + "in ~ (member <2 [2 3] > y)"));
    bothGive("GLOBAL FAILURE", camlog("<1 2 (: > a b , a << b -> a == b ; > c d -> 0)"));
  }

  @Test
  public void successContinuationReturnsFromItsExpression() {
    bothGive("4", camlog("2 * (ret <3) > v , ret: v + 1"));
  }

  @Test
  public void solutionsCollectsThroughNestedChoicePoints() {
    // Four pairs, the latest first: <1 3> is found first and listed last.
    machineGives("[<2 4> <2 3> <1 4> <1 3>]",
                 camlog("[ > p : (1 ;* 2) > x , (3 ;* 4) > y , <x y > p ]"));
    // No solution gives the empty list, not a failure.
    machineGives("[]", camlog("[ > x : 1 == 2 > x ]"));
  }

  @Test
  public void valuesOfOtherShapesAreUnequal() {
    // Typing is off because comparing a list with a variant would not type; at run time the
    // comparison fails.
    bothGive("GLOBAL FAILURE", camlog("[1] == (Yes <3)", "-typ=off"));
  }

  @Test
  public void aMacroReadBackIsCompiledAgainInFull() throws Exception {
    // a copy, so that the root machine's Solutions$ is left as it is
    CCC.Combinator solutions = readBack(STDrun.Solutions$);
    List first = new ArrayList();
    // code appends the combinator's instructions for the given machine to the list, and the two
    // counts are compared below.
    solutions.code(first, new CAM());
    List again = new ArrayList();
    readBack(solutions).code(again, new CAM());
    assertEquals(first.size(), again.size());
  }

  /**
   * Writes the combinator to bytes and reads it back, which gives a new object graph with the same
   * content.
   */
  static CCC.Combinator readBack(CCC.Combinator combinator) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(combinator);
    out.close();
    return (CCC.Combinator) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }
}
