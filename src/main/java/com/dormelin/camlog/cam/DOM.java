/*
 * Defines the runtime values that combinators and machine code operate on: pairs, Yes and No
 * variants, the Nil value, mutable Ref cells and a tuple builder. It also supplies Function and
 * Backtracker, bases for operations usable from CCC, CAM and plain Java, where a result of null
 * means no result. A Backtracker's results come from an Iterator built by tracker; invoke restarts
 * it and reinvoke draws the next result, so both share its state and invoke must come first.
 */
package com.dormelin.camlog.cam;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * DOM contains the runtime data model shared by the CCC and CAM code.
 */
public class DOM {

  ////////////////////////////////////////////////////////////////////////////
  // Data Types                                                             //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Abstraction denotes an object that can get abstracted over to return an
   * Applicable object. The CCC language treats Closures as such Applicables.
   */  
  public interface Abstraction {
    Applicable closeOver(Object env);
  }

  /**
   * Applicable denotes function-like objects that can be invoked and may
   * deliver further results on reinvocation.
   */
  public interface Applicable {
    Object invoke(Object x);
    Object reinvoke();
    Iterator tracker(Object x);
    Object debug(Object x);
  }

  /**
   * Applicables that can be used as functions in all formalisms.
   * For each formalism, that would be CCC.Applicable, CAM.Applicable,
   * DOM.Applicable. (Operation)
   */
  public interface Operation
    extends CCC.Applicable, 
            CAM.Applicable,
            Applicable,
            Serializable {
  }

  /**
   * Variants like "Yes(3)" or "No(3)" are tagged with Yes or No.
   */
  public static class Variant implements Serializable {
    public Object content;
    Variant(Object content) {
      this.content = content;
    }
    public boolean equals(Object o) {
      // Compares contents only; Yes and No add the tag check before calling this.
      return this.content.equals(((Variant)o).content);
    }
  }

  /**
   * Success Variants are tagged with Yes. 
   */
  public static class Yes extends Variant {
    public Yes(Object content) {
      super(content);
    }
    public boolean equals(Object o) {
      return (o instanceof Yes) && super.equals(o);
    }
    public String toString() {
      // Pairs print as lists: Pair(1, No(Nil)) gives "[1]", Pair(1, Yes(Pair(2, No(Nil)))) gives
      // "[1 2]", and Pair(1, 5) gives "[1|5]".
      if (content instanceof Pair) {
        // Yes(tuple)
        String rest = ((Pair)content).snd.toString();
        String hd = "" + ((Pair)content).fst;
        // A bracketed rest is spliced in without its brackets; anything else is shown after a bar
        // as the tail.
        if (rest.startsWith("[") && rest.endsWith("]")) {
          hd += " " + rest.substring(1,rest.length()-1);
        } else {
          hd += "|" + rest;
        }
        return "[" + hd.trim() + "]";
      } else {
        // Yes(el)
        return "Yes(" + content + ")";
      }
    }
  }

  /**
   * Failing Variants are tagged with No.
   */
  public static class No extends Variant {
    public No(Object content) {
      super(content);
    }
    public boolean equals(Object o) {
      return (o instanceof No) && super.equals(o);
    }
    public String toString() {
      // Compared by identity with the Nil singleton, so a No around Nil prints as the empty list.
      return content == Nil ? "[]" : "No(" + content + ")";
    }
  }

  public static class Pair implements Serializable {
    public Object fst;
    public Object snd;
    public Pair(Object fst, Object snd) {
      this.fst = fst;
      this.snd = snd;
    }
    public boolean equals(Object o) {
      return (o instanceof Pair) && fst.equals(((Pair)o).fst) && snd.equals(((Pair)o).snd);
    }
    public String toString() {
      return new StringBuffer()
             .append("<")
             .append(toStringTail())
             .append(">")
             .toString();
    }
    /**
     * Flattens right-nested pairs: Pair(1, Pair(2, 3)) prints as "<1 2 3>".
     */
    private String toStringTail() {
      return new StringBuffer()
             .append(fst)
             .append(" ")
             .append(snd instanceof Pair ? 
                     ((Pair)snd).toStringTail() :
                     snd)
             .toString();
    }
  }


  /**
   * Single shared instance, compared by identity elsewhere.
   */
  public static Object Nil = new Serializable() {
    public String toString() {
      return "<>";
    }
  };

  public static class Ref implements Serializable {
    public Object value;
    /**
     * Set while this Ref's value is being printed, so a value that leads back to the same Ref
     * prints as a back reference instead of recursing without end.
     */
    private boolean backflag;
    public Ref() {
      backflag = false;
    }
    public String toString() {
      if (backflag) {
        return "\\BACKREF\\";
      } else {
        backflag = true;
        String s = "@" + value;
        backflag = false;
        return s;
      }
    }
  }

  /**
   * Builds right-nested pairs with no terminator: {a, b, c} becomes Pair(a, Pair(b, c)), a single
   * element is returned as is, and an empty array gives Nil.
   */
  public static Object tuple (Object[] args) {
    if (args.length == 0)
      return DOM.Nil;
    Object tuple = args[args.length - 1];
    for (int i = args.length - 2; i >= 0; i--) {
      tuple = new Pair(args[i], tuple);
    }
    return tuple;
  }
  
  public static abstract class Function extends Backtracker {
    public abstract Object invoke (Object e);
    public Object reinvoke() {
      // a plain function has no further results
      return null;
    }
    /**
     * Stores a non-null result in the machine's acc; null runs the machine's Fail instruction
     * instead.
     */
    public void call(Object e, CAM m) throws CAM.GlobalFailure {
      Object resdata = this.invoke(e);
      if (resdata != null) 
	m.acc = resdata;
      else
        m.Fail.exec();
    }
  }

  public static abstract class Backtracker implements Operation {

    /**
     * Transient, so it is not written with the object and is rebuilt by the next invoke.
     */
    private transient Iterator alternatives;

    /**
     * Each invoke starts a new iterator, dropping any alternatives left from the previous call.
     */
    public Object invoke (Object e) {
      alternatives = this.tracker(e);
      return this.reinvoke();
    }
 
    /**
     * Only valid after invoke, since alternatives is set there.
     */
    public Object reinvoke() {
      if (alternatives.hasNext())
	return alternatives.next();
      else
	return null;
    }
 
    /**
     * tracker and invoke are defined in terms of each other, so a subclass overrides at least one
     * of them; Function overrides invoke.
     */
    public Iterator tracker (final Object e) {
      return new Iterator() {
	int sema = -1;
	private Object result;
        public boolean hasNext() {
	  // sema -1 means not started, 0 means next took the last result, 1 means a result is cached;
	  // repeated hasNext calls at 1 return the cached answer without calling invoke or reinvoke
	  // again.
	  if (sema == -1)
	    result = invoke(e);
	  else if (sema == 0)
	    result = reinvoke();
	  sema = 1;
	  return result != null;
	}
        public Object next() {
	  // Trace: the first hasNext calls invoke and caches, next returns that result and sets sema
	  // to 0, and the following hasNext calls reinvoke.
	  if (hasNext()) {
	    sema = 0;
	    return result;
	  } else {
            throw new NoSuchElementException();
          }
        }
        public void remove() {
          throw new UnsupportedOperationException();
        };
      };
    }

    /**
     * Only the first result reaches k; null sends DOM.Nil to f.
     */
    public Object apply (Object x, CCC.Cont k, CCC.Cont f) {
      Object resdata = this.invoke(x);
      if (resdata != null) {
        return k.cont(resdata);
      } else {
        return f.cont(DOM.Nil);
      }
    }

    public void call(Object e, CAM m) throws CAM.GlobalFailure {
      // Hands the whole result iterator to the machine's AltIterator, whereas Function.call
      // overrides this with invoke's single result.
      m.new AltIterator(tracker(e)).call(null,null);
    }

    public Object debug(Object e) {
      // Returns just the first result.
      return this.invoke(e);
    }

  }

  public static class InvokationException extends RuntimeException {
    public InvokationException (String text) {
      super(text);
    }
  }

}
