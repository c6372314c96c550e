package com.dormelin.camlog.cam;

import com.dormelin.camlog.utl.UTL;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

/**
 * The Categorical Abstract Machine. It runs the code that ASM loads into its storage words, with
 * an accumulator, a stack of values and return addresses, and a stack of choice points for
 * backtracking. Stack and choice points are linked lists that are never changed in place, so a
 * choice point saves them by keeping a reference.
 */
public class CAM implements Serializable {

  /**
   * Storage words: the loaded code with its operands, and the DOM.Refs that New allocates.
   */
  public Object[] program = new Object[0];
  public int free = 0;
  public Date timestamp;
  public transient PrintWriter errout = new PrintWriter(System.err, true);

  // registers of the run under way
  public transient Object acc;
  private transient Stack stack;
  private transient Choice choices;
  private transient int pc;
  private transient boolean tracing;

  /**
   * Makes the storage words up to n exist.
   */
  public void alloc(int n) {
    if (n > program.length) {
      Object[] words = new Object[Math.max(n, 2 * program.length)];
      System.arraycopy(program, 0, words, 0, program.length);
      program = words;
    }
  }

  public void dumpROM() {
    for (int i = 0; i < free; i++)
      if (!(program[i] instanceof DOM.Ref))
        errout.println(UTL.fillRight(i + "", 6) + program[i]);
  }

  public void dumpRAM() {
    for (int i = 0; i < free; i++)
      if (program[i] instanceof DOM.Ref)
        errout.println(UTL.fillRight(i + "", 6) + program[i]);
  }

  public interface Applicable {
    void call(Object e, CAM m) throws GlobalFailure;
  }

  /**
   * Thrown by Fail when no choice point is left.
   */
  public static class GlobalFailure extends Exception { }

  private static class Stack {
    final Object top;
    final Stack rest;
    Stack(Object top, Stack rest) {
      this.top = top;
      this.rest = rest;
    }
  }

  /**
   * Where to go on when failing back to this point, with the stack and acc to go on with. An
   * AltIterator's point asks the iterator for its next value there.
   */
  private static class Choice {
    final int pc;
    final Stack stack;
    final Object acc;
    final AltIterator alt;
    final Choice rest;
    Choice(int pc, Stack stack, Object acc, AltIterator alt, Choice rest) {
      this.pc = pc;
      this.stack = stack;
      this.acc = acc;
      this.alt = alt;
      this.rest = rest;
    }
  }

  private void push(Object x) {
    stack = new Stack(x, stack);
  }

  private Object pop() {
    Object x = stack.top;
    stack = stack.rest;
    return x;
  }

  private int operand() {
    return ((Address) program[pc++]).location;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Instructions                                                           //
  ////////////////////////////////////////////////////////////////////////////

  public abstract class Opcode implements Serializable {
    private String name;
    Opcode(String name) {
      this.name = name;
    }
    abstract void exec() throws GlobalFailure;
    public String toString() {
      return name;
    }
  }

  public final Opcode Fst = new Opcode("Fst") {
    void exec() { acc = ((DOM.Pair) acc).fst; }
  };

  public final Opcode Snd = new Opcode("Snd") {
    void exec() { acc = ((DOM.Pair) acc).snd; }
  };

  public final Opcode Nil = new Opcode("Nil") {
    void exec() { acc = DOM.Nil; }
  };

  public final Opcode Push = new Opcode("Push") {
    void exec() { push(acc); }
  };

  public final Opcode Swap = new Opcode("Swap") {
    void exec() {
      Object x = pop();
      push(acc);
      acc = x;
    }
  };

  public final Opcode Cons = new Opcode("Cons") {
    void exec() { acc = new DOM.Pair(pop(), acc); }
  };

  public final Opcode Cur = new Opcode("Cur") {
    void exec() { acc = ((Address) program[pc++]).closeOver(acc); }
  };

  /**
   * The bottom return address of a run is -1, which ends it.
   */
  public final Opcode Return = new Opcode("Return") {
    void exec() { pc = ((Integer) pop()).intValue(); }
  };

  public final Opcode Quote = new Opcode("Quote") {
    void exec() { acc = program[pc++]; }
  };

  public final Opcode New = new Opcode("New") {
    void exec() {
      alloc(free + 1);
      acc = program[free++] = new DOM.Ref();
    }
  };

  public final Opcode Set = new Opcode("Set") {
    void exec() { ((DOM.Ref) pop()).value = acc; }
  };

  public final Opcode Get = new Opcode("Get") {
    void exec() { acc = ((DOM.Ref) acc).value; }
  };

  public final Opcode Yes = new Opcode("Yes") {
    void exec() { acc = new DOM.Yes(acc); }
  };

  public final Opcode No = new Opcode("No") {
    void exec() { acc = new DOM.No(acc); }
  };

  public final Opcode Content = new Opcode("Content") {
    void exec() { acc = ((DOM.Variant) acc).content; }
  };

  public final Opcode MatchYes = new Opcode("=Yes?") {
    void exec() throws GlobalFailure {
      if (!(acc instanceof DOM.Yes))
        Fail.exec();
    }
  };

  public final Opcode MatchNo = new Opcode("=No?") {
    void exec() throws GlobalFailure {
      if (!(acc instanceof DOM.No))
        Fail.exec();
    }
  };

  /**
   * acc is the function; it gets the success continuation: the stack and the code after this.
   */
  public final Opcode CallCCS = new Opcode("CallCC+") {
    void exec() throws GlobalFailure {
      final Stack s = stack;
      final int p = pc;
      ((Applicable) acc).call(new Applicable() {
        public void call(Object v, CAM m) {
          stack = s;
          pc = p;
          acc = v;
        }
      }, CAM.this);
    }
  };

  /**
   * acc is the function; it gets the failure continuation: the choice points as they are here.
   */
  public final Opcode CallCCF = new Opcode("CallCC-") {
    void exec() throws GlobalFailure {
      final Choice c = choices;
      ((Applicable) acc).call(new Applicable() {
        public void call(Object v, CAM m) throws GlobalFailure {
          choices = c;
          Fail.exec();
        }
      }, CAM.this);
    }
  };

  public final Opcode App = new Opcode("App") {
    void exec() throws GlobalFailure {
      DOM.Pair fx = (DOM.Pair) acc;
      ((Applicable) fx.fst).call(fx.snd, CAM.this);
    }
  };

  /**
   * Pushes a choice point for the second alternative, then a mark on the stack: the choice points
   * below it, which Jump drops from the stack and Commit goes back to.
   */
  public final Opcode Alter = new Opcode("Alter") {
    void exec() {
      Choice below = choices;
      choices = new Choice(operand(), stack, acc, null, choices);
      push(below);
    }
  };

  public final Opcode Jump = new Opcode("Jump") {
    void exec() {
      pop();
      pc = operand();
    }
  };

  public final Opcode Commit = new Opcode("Commit") {
    void exec() {
      choices = (Choice) pop();
      pc = operand();
    }
  };

  public final Opcode Fail = new Opcode("Fail") {
    void exec() throws GlobalFailure {
      if (choices == null)
        throw new GlobalFailure();
      Choice c = choices;
      choices = c.rest;
      stack = c.stack;
      acc = c.acc;
      pc = c.pc;
      if (c.alt != null)
        c.alt.call(null, null);
    }
  };

  public class Op extends Opcode {
    private Applicable fun;
    public Op(Applicable fun) {
      super("Op");
      this.fun = fun;
    }
    void exec() throws GlobalFailure {
      fun.call(acc, CAM.this);
    }
    public String toString() {
      return "Op " + fun;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Code addresses and closures                                            //
  ////////////////////////////////////////////////////////////////////////////

  public class Address implements DOM.Abstraction, Serializable {
    int location;
    public Address(int location) {
      this.location = location;
    }
    public DOM.Applicable closeOver(Object env) {
      return new Closure(location, env);
    }
    public String toString() {
      return "#" + location;
    }
  }

  public class Closure extends DOM.Backtracker implements Applicable {
    private int address;
    private Object env;
    /**
     * The choice points that the last run left, where reinvoke goes on.
     */
    private transient Choice left;

    Closure(int address, Object env) {
      this.address = address;
      this.env = env;
    }

    /**
     * Called by App inside a run: the return address goes on the stack and the code runs on
     * <env, x>.
     */
    public void call(Object x, CAM m) {
      push(new Integer(pc));
      acc = new DOM.Pair(env, x);
      pc = address;
    }

    public Object invoke(Object x) {
      return run(this, x, false, false);
    }

    public Object reinvoke() {
      return run(this, null, true, false);
    }

    public Object debug(Object x) {
      return run(this, x, false, true);
    }

    public String toString() {
      return "[Closure #" + address + " / " + env + " ]";
    }
  }

  /**
   * A run of c on x, or, resuming, the next result of c's last run. A run may start while another
   * is under way (a Java builtin invoking a closure), so the registers are saved and restored
   * around it. Gives null when the run fails.
   */
  private Object run(Closure c, Object x, boolean resume, boolean trace) {
    Stack s = stack;
    Choice ch = choices;
    int p = pc;
    Object a = acc;
    boolean t = tracing;
    tracing = trace;
    try {
      if (resume) {
        choices = c.left;
        Fail.exec();
      } else {
        stack = null;
        choices = null;
        pc = -1;
        c.call(x, this);
      }
      while (pc >= 0) {
        Opcode op = (Opcode) program[pc];
        if (tracing)
          errout.println(UTL.fillRight(pc + "", 6) + UTL.fillRight(op.toString(), 7) + " " + acc);
        pc++;
        op.exec();
      }
      c.left = choices;
      return acc;
    } catch (GlobalFailure f) {
      c.left = null;
      return null;
    } finally {
      stack = s;
      choices = ch;
      pc = p;
      acc = a;
      tracing = t;
    }
  }

  /**
   * Hands the values of a builtin's iterator to the machine one at a time: each value goes on with
   * a choice point that asks for the next one.
   */
  public class AltIterator implements Applicable {
    private Iterator alternatives;
    public AltIterator(Iterator alternatives) {
      this.alternatives = alternatives;
    }
    public void call(Object e, CAM m) throws GlobalFailure {
      if (alternatives.hasNext()) {
        choices = new Choice(pc, stack, acc, this, choices);
        acc = alternatives.next();
      } else {
        Fail.exec();
      }
    }
  }
}
