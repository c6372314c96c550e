/*
 * Defines categorical combinators that are either interpreted with two continuations, one for
 * success and one for failure, or compiled into lists of CAM instructions. Every Combinator has
 * eval(e, k, f), which works on the environment value e and passes a result to k or DOM.Nil to f,
 * and code(s, m), which appends instructions for machine m to s. Composite combinators hold
 * sub-combinators and chain their continuations, so a run ends either by returning through
 * Cont.Start or by throwing GlobalFailure from Cont.Bottom. Abstract and Macro insert shared code
 * at the front of the list the first time they are compiled and only reference it afterwards.
 */
package com.dormelin.camlog.cam;

import com.dormelin.camlog.utl.UTL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Categorical combinators, evaluated in continuation-passing style
 * or compiled to CAM code.
 */
public class CCC {

  /**
   * Base of every combinator; subclasses either set name in an initializer so the default toString
   * can print it, or override toString(String).
   */
  public static abstract class Combinator 
    implements Serializable,
               UTL.Prettyprint {

    protected String name;

    /**
     * An implementation passes its value to k.cont or DOM.Nil to f.cont and returns whatever that
     * call returns, so the result of the whole run travels back up through these returns.
     */
    protected abstract Object eval(Object e, Cont k /* success */, Cont f /* failure */);

    public final Object eval(Object e) {
      // Runs a whole evaluation: Start hands the final value back as the return value, and Bottom
      // turns a failure with no alternative left into a GlobalFailure.
      return eval(e, new Cont.Start(), new Cont.Bottom());
    }

    /**
     * s is a raw list that can hold instructions, symbols, labels and quoted values side by side.
     */
    public abstract void code(List s, CAM m);

    public String toString() {
      // Prints the indented layout with its whitespace compressed, so nested combinators fit on
      // one line.
      return UTL.compressWhitespace(toString(""));
    }

    /**
     * indent is the prefix that composite combinators put after each line break; leaf combinators
     * ignore it.
     */
    public String toString(String indent) {
      return name;
    }  

  }

  public static Combinator Identity = new Combinator() { // id
    {
      name = "Identity";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      return k.cont(e);
    }
    public void code(List s, CAM m) {
      // empty
    }
  };

  public static Combinator Fst = new Combinator() { // first
    {
      name = "Fst";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // Casts the environment to DOM.Pair; any other value throws ClassCastException.
      return k.cont(((DOM.Pair)e).fst);
    }
    public void code(List s, CAM m) {
      s.add(m.Fst);
    }
  };
  
  public static Combinator Snd = new Combinator() { // second
    {
      name = "Snd";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      return k.cont(((DOM.Pair)e).snd);
    }
    public void code(List s, CAM m) {
      s.add(m.Snd);
    }
  };
  
  public static Combinator Nil = new Combinator() { // drop
    {
      name = "Nil";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // Yields DOM.Nil whatever e is.
      return k.cont(DOM.Nil);
    }
    public void code(List s, CAM m) {
      s.add(m.Nil);
    }
  };
  
  public static class Compose extends Combinator { // o
    private Combinator first;
    private Combinator second;
    public Compose(Combinator first, Combinator second) {
      this.first = first;
      this.second = second;
    }
    /**
     * The result of first becomes the input of second, and both share the failure continuation f;
     * e.g. Compose(Snd, Fst) on Pair(a, Pair(b, c)) yields b.
     */
    protected Object eval(Object e, final Cont k, final Cont f) {
      Cont kk = new Cont() {
        public Object cont(Object x) {
          return second.eval(x, k, f); 
        }
      };
      return first.eval(e, kk, f);      
    }
    public void code(List s, CAM m) {
      // First's code comes before second's, in the same order as eval.
      first.code(s,m);
      second.code(s,m);
    }
    public String toString(String nl) {
      return new StringBuffer()
             .append("(  ")
             .append(toStringTail(nl))
             .toString();
    }
    /**
     * Flattens a right-nested chain: Compose(a, Compose(b, c)) prints as "(  a", ";  b", ";  c",
     * ")" on separate lines, one bracket instead of two.
     */
    private String toStringTail(String nl) {
      return new StringBuffer()
             .append(first.toString(nl + "   "))
             .append(nl)
             .append(";  ")
             .append(
               second instanceof Compose ? 
               ((Compose)second).toStringTail(nl) :
               new StringBuffer()
                .append(second.toString(nl + "   "))
                .append(nl)
                .append(")")
                .toString()
             )
             .toString();
    }
  }

  public static class Pair extends Combinator { // <f,g>
    private Combinator first;
    private Combinator second;
    public Pair(Combinator first, Combinator second) {
      this.first = first;
      this.second = second;
    }
    /**
     * Both sides run on the same environment e, left first; e.g. Pair(Snd, Fst) on Pair(1, 2)
     * hands Pair(2, 1) to k. If first fails, second never runs.
     */
    protected Object eval(final Object e, Cont k, final Cont f) {
      Cont leftK = new Cont() {
        public Object cont(final Object left) {
          Cont rightK = new Cont () {
            public Object cont(Object right) {
              return k.cont(new DOM.Pair(left, right)); 
            }
          };
          return second.eval(e, rightK, f);
        }
      };
      return first.eval(e, leftK, f);
    }
    public void code(List s, CAM m) {
      s.add(m.Push);
      first.code(s, m);
      s.add(m.Swap);
      second.code(s, m);
      s.add(m.Cons);
    }
    public String toString(String nl) {
      return new StringBuffer()
             .append("<  ")
             .append(first.toString(nl + "   "))
             .append(nl)
             .append("|  ")
             .append(second.toString(nl + "   "))
             .append(nl)
             .append(">")
             .toString();
    }
  }

  public static class Abstract extends Combinator
    implements DOM.Abstraction { // \

    private Combinator body;
    /**
     * Text for the label built in absCode; it stays null when the one-argument constructor is
     * used.
     */
    private String name;
    /**
     * Label of the compiled body, cached so the body is emitted once per instance; transient, so
     * an instance read back from a stream compiles its body again.
     */
    private transient ASM.Symbol lbl = null;

    public Abstract(Combinator body) {
      this.body = body;
    }

    public Abstract(Combinator body, String varName) {
      this(body);
      this.name = varName;
    }

    public DOM.Applicable closeOver(Object env) {
      return new Closure(body, env);
    }

    protected Object eval(Object e, Cont k, Cont f) {
      // Evaluating an abstraction never runs the body; it only yields a Closure over the current
      // environment e.
      return k.cont(this.closeOver(e));
    }

    /**
     * Emits a labelled procedure, the label, the body's code, then Return, into s and returns the
     * label; the caller decides where that list goes.
     */
    public ASM.Symbol absCode(List s, CAM m) {
      ASM.Symbol lbl = new ASM.Symbol(name);
      s.add(new ASM.Label(lbl));
      body.code(s, m);
      s.add(m.Return);
      return lbl;
    } 

    public void code(List s, CAM m) {
      // On first compilation the procedure is built in a separate list and inserted at the front
      // of s, keeping it apart from the straight-line code; later compilations of the same
      // instance only reference lbl.
      if (lbl == null) {
        List l = new ArrayList();
        lbl = absCode(l, m);
        s.addAll(0, l); 
      }
      // Cur and the label symbol become consecutive entries of s.
      s.add(m.Cur);
      s.add(lbl);
   }

    public String toString(String nl) {
      return new StringBuffer()
             .append("(/\\ ")
             .append(body.toString(nl + "    "))
             .append(nl)
             .append(")")
             .toString();
    }

  }

  public static class Quote extends Combinator { // K

    public Object value;

    public Quote(Object value) {
      this.value = value;
    }

    /**
     * Ignores the environment and passes the stored value on unchanged.
     */
    protected Object eval(Object e, Cont k, Cont f) {
      return k.cont(this.value);
    }

    public void code(List s, CAM m) {
      // The value itself follows the Quote instruction as the next list entry.
      s.add(m.Quote);
      s.add(this.value);
    }

    public String toString(String nl) {
      return new StringBuffer()
             .append("'")
             .append(value)
             .append("'")
             .toString();
    }

  }

  public static class Op extends Combinator { // op

    private DOM.Operation fun;
    private Combinator arg;

    public Op(DOM.Operation fun, Combinator arg) {
      this.fun = fun;
      this.arg = arg;
    }

    /**
     * Evaluates arg on e first, then hands its result to fun, which itself decides whether to call
     * k or f.
     */
    protected Object eval(Object e, final Cont k, final Cont f) {
      Cont kk = new Cont() {
        public Object cont(Object x) {
          return fun.apply(x, k, f);
        }
      };
      return this.arg.eval(e, kk, f);
    }

    public void code(List s, CAM m) {
      this.arg.code(s, m);
      // The Op instruction is created as an inner-class instance of m, so it belongs to that
      // machine.
      s.add(m.new Op(fun));
    }

    public String toString(String nl) {
      return new StringBuffer()
             .append("(")
             .append(this.fun)
             .append(nl)
             .append("   ")
             .append(this.arg.toString(nl + "   "))
             .append(nl)
             .append(")")
             .toString();
    }

  }

  public static class Fixpoint extends Combinator { // FIX

    private Combinator body;

    public Fixpoint(Combinator body) {
      this.body = body;
    }

    /**
     * Builds recursion with a mutable cell: body runs on Pair(e, hole), where hole is an empty
     * DOM.Ref; once body yields x, the cell is filled with x before k sees it, so a closure inside
     * x that reads the cell through UNFREEZE finds x.
     */
    protected Object eval(Object e, final Cont k, Cont f) {
      final DOM.Ref hole = new DOM.Ref();
      return body.eval(new DOM.Pair(e, hole), new Cont() {
        public Object cont(Object x) {
          hole.value = x;
          return k.cont(x);
        }
      }, f);
    }

    public void code(List s, CAM m) {
      // Emitted in the same stages as eval: the New cell is paired with the environment before
      // body's code, and Set follows it.
      s.add(m.Push);
      s.add(m.New);
      s.add(m.Cons);
      s.add(m.Push);
      s.add(m.Snd);
      s.add(m.Swap);
      body.code(s, m);
      s.add(m.Set);
    }

    public String toString(String nl) {
      return new StringBuffer()
             .append("(FIX ")
             .append(this.body.toString(nl + "     "))
             .append(nl)
             .append(")")
             .toString();
    }

  }

  public static Combinator Yes = new Combinator() {
    {
      name = "Yes";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // Tags the whole environment as a success variant; No below tags it as a failure variant.
      return k.cont(new DOM.Yes(e));
    }
    public void code(List s, CAM m) {
      s.add(m.Yes);
    }
  };

  public static Combinator No = new Combinator() {
    {
      name = "No";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      return k.cont(new DOM.No(e));
    }
    public void code(List s, CAM m) {
      s.add(m.No);
    }
  };

  public static Combinator Content = new Combinator() {
    {
      name = "Content";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // Casts to DOM.Variant, so it unwraps Yes and No alike.
      return k.cont(((DOM.Variant)e).content);
    }
    public void code(List s, CAM m) {
      s.add(m.Content);
    }
  };

  public static Combinator MatchYes = new Combinator() {
    {
      name = "=Yes?";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // A Yes passes through unchanged; anything else, including a No, goes to the failure
      // continuation with DOM.Nil.
      if (e instanceof DOM.Yes) {
        return k.cont(e);
      }
      return f.cont(DOM.Nil);
    }
    public void code(List s, CAM m) {
      s.add(m.MatchYes);
    }
  };

  public static Combinator MatchNo = new Combinator() {
    {
      name = "=No?";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      if (e instanceof DOM.No) {
        return k.cont(e);
      }
      return f.cont(DOM.Nil);
    }
    public void code(List s, CAM m) {
      s.add(m.MatchNo);
    }
  };

  public static class CallCCS extends Combinator { // call/cc+

    private Combinator body;

    public CallCCS(Combinator body) {
      this.body = body;
    }

    /**
     * The body's result fn is paired with Quote(k), and Apply calls fn.apply(k, k, f), so fn
     * receives the current success continuation as its argument; because Cont.apply ignores its
     * own continuations, applying that argument later resumes at k.
     */
    protected Object eval(Object e, Cont k, Cont f) {
      // body K(k) apply -> (body [kontinuation]) K(k) apply
      return new Compose(new Pair(body, new Quote(k)), Apply).eval(e, k, f);
    }

    public void code(List s, CAM m) {
      body.code(s, m);
      s.add(m.CallCCS);
    }

    public String toString(String nl) {
      return new StringBuffer()
             .append("(call/cc+ ")
             .append(body.toString(nl + "    "))
             .append(nl)
             .append(")")
             .toString();
    }

  }

  public static class CallCCF extends Combinator { // call/cc-

    private Combinator body;

    public CallCCF(Combinator body) {
      this.body = body;
    }

    /**
     * As in CallCCS, but fn receives the failure continuation f, so applying it jumps straight to
     * failure.
     */
    protected Object eval(Object e, Cont k, Cont f) {
      // body K(f) apply -> (body [failure kontinuation]) K(f) apply
      return new Compose(new Pair(body, new Quote(f)), Apply).eval(e, k, f);
    }

    public void code(List s, CAM m) {
      body.code(s, m);
      s.add(m.CallCCF);
    }

    public String toString(String nl) {
      return new StringBuffer()
             .append("(call/cc- ")
             .append(body.toString(nl + "    "))
             .append(nl)
             .append(")")
             .toString();
    }

  }

  public static Combinator Apply = new Combinator() { // app
    {
      name = "Apply";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // The environment must be a DOM.Pair of a CCC.Applicable and its argument, and both
      // continuations go through unchanged; e.g. Pair(closure, 3) runs the closure body on
      // Pair(its env, 3).
      return ((CCC.Applicable)((DOM.Pair)e).fst)
             .apply(((DOM.Pair)e).snd, k, f);
    }
    public void code(List s, CAM m) {
      s.add(m.App);
    }
  };

  public static class Alter extends Combinator { // +, ++

    private Combinator first;
    private Combinator second;
    /**
     * Read only by code and toString; eval does not use it.
     */
    private boolean backtrack;

    public Alter(Combinator first, Combinator second, boolean backtrack) {
      this.first = first;
      this.second = second;
      this.backtrack = backtrack;
    }

    /**
     * First runs with kk as its failure continuation; if first fails, kk ignores the failure value
     * and runs second on the original e with the original k and f.
     */
    protected Object eval(final Object e, final Cont k, final Cont f) {
      Cont kk = new Cont() {
        public Object cont(Object x) {
          // move on to the second alternative
          return second.eval(e, k, f);
        }
      };
      return first.eval(e, k, kk);
    }

    public void code(List s, CAM m) {
      // Layout: Alter c, first's code, Jump or Commit with d, label c, second's code, label d; c
      // marks where the second alternative starts.
      ASM.Symbol c = new ASM.Symbol(); // next alternative
      ASM.Symbol d = new ASM.Symbol(); // end of code
      s.add(m.Alter);
      s.add(c);
      first.code(s, m);
      // Jump is chosen when this node or the global flag asks for backtracking, Commit otherwise.
      s.add(backtrack || CCC.GLOBAL_BACKTRACKING_MODE ? m.Jump : m.Commit);
      s.add(d);
      s.add(new ASM.Label(c));
      second.code(s, m);
      s.add(new ASM.Label(d));
    }

    public String toString(String nl) {
      return new StringBuffer()
             .append("(  ")
             .append(first.toString(nl + "   "))
             .append(nl)
             .append("++")
             .append(backtrack ? "*" : " ")
             .append(second.toString(nl + "   "))
             .append(nl)
             .append(")")
             .toString();
    }

  }

  /**
   * Read in Alter.code at compilation time, so a change affects every Alter compiled afterwards.
   */
  public static boolean GLOBAL_BACKTRACKING_MODE = false;

  public static Combinator Failure = new Combinator() { // fail
    {
      name = "Failure";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      // Fails unconditionally, passing DOM.Nil to f.
      return f.cont(DOM.Nil);
    }
    public void code(List s, CAM m) {
      s.add(m.Fail);
    }
  };

  /**
   * Reads the value held by a Ref.
   */
  public static Combinator UNFREEZE = new Combinator() {
    {
      name = "Unfreeze";
    }
    protected Object eval(Object e, Cont k, Cont f) {
      return k.cont(
               ((DOM.Ref)e).value
             );
    }
    public void code(List s, CAM m) {
      s.add(m.Get);
    }
  };

  public static abstract class Macro extends Combinator {

    /**
     * Failure until a subclass assigns the combinator it expands to, so evaluating a macro that
     * never sets it fails.
     */
    protected Combinator ccc = CCC.Failure;
    
    protected final Object eval(Object e, Cont k, Cont f) {
      return ccc.eval(e, k, f);
    }

    /**
     * Subclass hook, called once per instance by code(List, CAM), that fills procedure and
     * inlined.
     */
    protected abstract void code(CAM m);

    /**
     * Defaults to an empty list, so a macro with no shared procedure inserts nothing at the front.
     */
    protected transient List procedure = Collections.EMPTY_LIST;
    protected transient List inlined;
    private transient int usage = 0;

    /**
     * usage counts every compilation of this instance since it was built or read back, as
     * procedure and inlined are not written. The first call runs code(m), which must
     * fill procedure and inlined, and prepends procedure to s. Every call appends inlined.
     */
    public final void code(List s, CAM m) {
      // Postfix increment: the test sees the old count, so only the first call takes this branch.
      if (usage++ == 0) {
        code(m);
        s.addAll(0, procedure);
      }
      s.addAll(inlined);
    }

  }

  public static abstract class Cont implements Applicable {
    public abstract Object cont(Object x);
    /**
     * Ignores k and f: applying a continuation abandons the caller's continuations and resumes at
     * this one, which is what the call/cc combinators rely on.
     */
    public Object apply(Object x, Cont k, Cont f) {
      return this.cont(x);
    };
    public static class Start extends Cont {
      public Object cont(Object x) {
        // Returns the value, ending the chain.
        return x; // end of continuation
      }
    };
    public static class Bottom extends Cont {
      public Object cont(Object x) {
        // Used as the failure continuation of a top-level run.
        throw new GlobalFailure();
      }
    };
  }

  public static class Closure // <e,b>
    extends DOM.Function
    implements Applicable, DOM.Applicable {
    private Combinator body;
    private Object env;
    public Closure(Combinator body, Object env) {
      this.body = body;
      this.env = env;
    }
    public Object apply(Object arg, Cont k, Cont f) {
      // The body sees the captured environment as Fst and the argument as Snd.
      return body.eval(new DOM.Pair(env, arg), k, f);
    }
    public Object invoke(Object arg) {
      // Runs the closure alone with a failure continuation that returns null, so a failing body
      // yields null instead of throwing GlobalFailure, in line with the null-means-no-result
      // convention of DOM.Function.
      return this.apply(
               arg,
               new Cont.Start(),
               new Cont() { public Object cont(Object res) { return null; } }
             );
    }
    public String toString() {
      return new StringBuffer()
             .append("[Closure ")
             .append(body)
             .append(" / ")
             .append(env)
             .append(" ]")
             .toString();
    }
  }

  /**
   * Calling convention shared by closures, continuations and DOM.Operation.
   */
  interface Applicable {
    Object apply(Object x, Cont k, Cont f);
  }
  
  /**
   * Thrown when evaluation fails with no alternative left.
   */
  public static class GlobalFailure extends RuntimeException { }
}
