/*
 * Builds and unifies type terms made of variables and constructor applications, with each argument
 * held in a mutable Ref cell. Unifying binds a variable by having it rewrite every Ref that points
 * at it to the other type, after an occurs check. It also moves the variables of that type that
 * sit in a deeper Quantifier out to the variable's own one, so each variable's level follows the
 * outermost scope it reaches. A Scheme pairs a Quantifier, a set of variables with a nesting
 * level, with a Ref; instantiating it copies the type with fresh variables for the quantified ones
 * and shares untouched subterms. Equivalence compares types up to a one-to-one renaming of
 * variables.
 */
package com.dormelin.camlog.ast;

import com.dormelin.camlog.utl.UTL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TYP {
  
  public static abstract class Type {
    
    /**
     * Only Variable keeps the Ref, so that binding it later can redirect every cell that holds it.
     */
    protected void refer(Ref r) {}
    
    public abstract boolean occurs(Variable v);
    
    /**
     * Collects into a fresh set, so each variable is listed once however often it occurs.
     */
    public final Collection occurrences() {
      final HashSet vs=new HashSet();
      occurrences(vs);
      return vs;
    }
    
    public abstract void occurrences(Collection vs);
    
    /**
     * Dispatches on t: if t is a Variable, t is bound to this; if t is an Application, its
     * constructor check runs against this.
     */
    public void unify(Type t) throws UnificationException {
      t.unify_aux(this);
    }
    
    abstract void unify_aux(Type t) throws UnificationException;
    
    /**
     * Returns the very same object when m maps none of its variables, so callers detect a change
     * by identity.
     */
    abstract Type instantiate(Map m);
    
    /**
     * Equality up to renaming of variables. The map m must be shared across one whole comparison,
     * and equivalent_aux may cast t because the classes were checked first. An identical type
     * is taken at once only when it holds no variable, whose renaming m must still record.
     */
    public boolean equivalent(Type t, Map m) {
      return this.equals(t) && occurrences().isEmpty() ||
        this.getClass().equals(t.getClass()) &&
        equivalent_aux(t,m);
    }
    
    abstract boolean equivalent_aux(Type t, Map m);
    
    public String toString() { return UTL.compressWhitespace(toString("")); }
    
    public abstract String toString(String indent);
  }
  
  
  
  public static class Variable extends Type {
    
    /**
     * Every Ref whose value was set to this variable; substitute rewrites them all when the
     * variable is bound.
     */
    private ArrayList references = new ArrayList();
    
    private String name;
    
    private Quantifier lvl;
    
    public Variable(String name, Quantifier lvl) {
      this.name=name;
      scope(lvl);
    }
    
    protected void refer(Ref r) {
      references.add(r);
    }
    
    public Quantifier scope() {
      return lvl;
    }
    
    /**
     * Adds to the set before storing the field, so creating a variable in Quantifier.EMPTY throws
     * its Error before any scope is recorded.
     */
    private void scope(Quantifier lvl) {
      lvl.add(this);
      this.lvl=lvl;
    }
    
    /**
     * Binds this variable to t: each Ref holding it now holds t, and if t is a variable its refer
     * records those cells too, so a later binding of t still reaches them. Variables of t with a
     * higher level than lvl move into lvl; for example, binding a level 0 variable to a type
     * holding a level 2 variable moves that one to level 0.
     */
    public void substitute(Type t) {
      for (Iterator i=references.iterator(); i.hasNext(); )
        ((Ref)i.next()).assign(t);
      for(Iterator i=t.occurrences().iterator(); i.hasNext(); ) {
        Variable v=(Variable)i.next();
        if (lvl.covers(v.lvl)) {
          v.lvl.remove(v);
          v.scope(lvl);
        }
      }
      lvl.remove(this);
    }
    
    private static int fresh_counter=0;

    /**
     * Names come from one counter shared by all fresh variables, giving nu_0, nu_1 and so on in
     * creation order.
     */
    public Variable(Quantifier lvl) {
	this("nu_"+Integer.toString(fresh_counter++),lvl);
    }
    
    public boolean occurs(Variable v) { return this==v; }
    
    public void occurrences(Collection vs) { vs.add(this); }
    
    /**
     * A variable unified with itself stays unbound; without this return the occurs check would
     * reject a = a.
     */
    public void unify(Type t) throws UnificationException {
      if(this==t) return;
      unify_aux(t);
    }
    
    /**
     * Binding a variable that occurs inside t would make a cyclic type, such as a = (a -> b), so
     * that case fails instead.
     */
    void unify_aux(Type t) throws UnificationException {
      if(t.occurs(this))
        throw new UnificationException(this,t,"this equation made the occurs check snap into effect");
      substitute(t);
    }
    
    Type instantiate(Map m) {
      Type i = (Type)m.get(this);
      return i==null?this:i;
    }
    
    /**
     * Keeps m one-to-one. Comparing a -> a with b -> c maps a to b, then meets a again against c
     * and fails. Comparing a -> b with c -> c maps a to c, then refuses b because c is already
     * taken.
     */
    public boolean equivalent_aux(Type t, Map m) {
      if(m.containsKey(this))
        return m.get(this)==t;
      if(m.containsValue(t))
        return false;
      m.put(this,t);
      return true;
    }
    
    public String toString(String indent) {
      return name;
    }
    
  }



  public static class Application extends Type {
    
    /**
     * One Ref per constructor argument; the constructor makes the length equal fun.arity, which
     * unify_aux and equivalent_aux rely on when indexing the other side.
     */
    private Ref[] arg;
    
    private Constructor fun;
    
    public Application(Constructor fun, Ref[] arg) throws ApplicationException {
      if(fun.arity!=arg.length)
        throw new ApplicationException(fun,arg);
      this.fun=fun;
      this.arg=arg;
    }

    public Application(Constructor fun) throws ApplicationException {
      this(fun,new Ref[0]);
    }
    
    public boolean occurs(Variable v) {
      for(int i=0; i<arg.length; i++) if(arg[i].occurs(v)) return true;
      return false;
    }
    
    public void occurrences(Collection vs) {
      for(int i=0; i<arg.length; i++) arg[i].occurrences(vs);
    }
    
    /**
     * Constructors are matched by identity; arguments unify pairwise left to right, so a later
     * failure leaves the bindings from earlier arguments in place.
     */
    void unify_aux(Type t) throws UnificationException{
      if(! ( t instanceof Application && fun==((Application)t).fun ) )
        throw new UnificationException(this,t,"type constructions do not match");
      for(int i=0; i<arg.length; i++) arg[i].unify(((Application)t).arg[i]);
    }
    
    /**
     * Instantiates every argument first, then builds a new Application only if some argument came
     * back as a different Ref. The exception cannot arise because fun and the array length are
     * unchanged.
     */
    Type instantiate(Map m) {
      Ref[] ref = new Ref[arg.length];
      for(int i=0; i<arg.length; i++) ref[i] = arg[i].instantiate(m);
      
      for(int i=0; i<arg.length; i++)
        if(ref[i]!=arg[i])
          try {
            return new Application(fun, ref);
          }
          catch (ApplicationException ce) {}
      return this;
    }
    
    /**
     * equivalent has already checked that t is an Application, so the cast holds; the one map
     * carries the renaming across all arguments.
     */
    public boolean equivalent_aux(Type t, Map m) {
      if(fun!=((Application)t).fun)
        return false;
      for (int i=0;i<arg.length;++i)
        if(arg[i].equivalent(((Application)t).arg[i],m)==false)
          return false;
      return true;
    }
    
    public String toString(String indent) {
      return fun.toStringApp(arg,indent);
    }
    
  }
  
  
  
  /**
   * A mutable cell around a type and also a Scheme with nothing quantified, whose type field
   * points back at the cell itself.
   */
  public static class Ref extends Scheme implements UTL.Prettyprint {
    
    private Type value;
    
    public Ref(Type t) {
      type=this;
      assign(t);
    }
    
    /**
     * Registers the cell with its new value so that a variable value can later redirect it.
     */
    void assign(Type v) {
      value=v;
      v.refer(this);
    }
    
    public boolean occurs(Variable v) {
      return value.occurs(v);
    }
    
    public void occurrences(Collection vs) {
      value.occurrences(vs);
    }
    
    public final Collection occurrences() {
      return value.occurrences();
    }
    
    /**
     * y's value is the receiver, so Type.unify dispatches on this cell's value.
     */
    public void unify(Ref y) throws UnificationException {
      y.value.unify(value);
    }
    
    /**
     * Wraps the result in a new cell only when the value changed, so an instantiation that maps
     * nothing returns the same Ref.
     */
    Ref instantiate(Map m) {
      Type i = value.instantiate(m);
      return i==value ? this : new Ref(i);
    }
    
    boolean equivalent(Ref r, Map m) {
      return value.equivalent(r.value,m);
    }
    
    public String toString() { return value.toString(); }
    
    public String toString(String indent) {
      return value.toString(indent);
    }
    
  }



  public static class Scheme implements UTL.Prettyprint {
    
    public Quantifier universal;
    public Ref type;
    
    /**
     * Used by Ref, whose quantifier is EMPTY, so a plain cell generalises nothing.
     */
    protected Scheme() {
      universal=Quantifier.EMPTY;
    }
    
    public Scheme(Quantifier universal, Ref type) {
      this.universal=universal;
      this.type=type;
    }
    
    /**
     * Maps each variable of the type that is a member of universal to a fresh variable created in
     * lvl, then copies the type. Variables outside universal stay shared; with universal {a} and
     * type a -> b, the result is nu_k -> b.
     */
    public Ref instantiate(Quantifier lvl) {
      HashMap m=new HashMap();
      Collection fv=type.occurrences();
      fv.retainAll(universal);
      for(Iterator i=fv.iterator(); i.hasNext(); ) {
        Object v=i.next();
        m.put(v,new Variable(lvl));
      }
      return type.instantiate(m);
    }
    
    /**
     * The fresh variables are added to a new level 0 quantifier, so the copy quantifies exactly
     * them.
     */
    public Scheme copy() {
      Quantifier lvl=new Quantifier();
      return new Scheme(lvl, instantiate(lvl));
    }
    
    /**
     * Only the types are compared, with a fresh renaming map; the quantifiers are not looked at.
     */
    public boolean equivalent(Scheme s) {
      return type.equivalent(s.type,new HashMap());
    }
    
    public String toString() { return universal+" "+type; }
    
    public String toString(String indent) {
      return universal+indent+"   "+type.toString(indent+"   ");
    }
  }
  
  
  
  
  public static class Quantifier extends HashSet {
    
    private int level;
    
    public Quantifier() { level=0; }
    public Quantifier(Quantifier prev) { level=prev.level+1; }
    
    // an outer scope has a lower level than the scopes nested in it
    public boolean covers(Quantifier q) {
      // Strict, so a quantifier never covers itself and substitute leaves variables at the same
      // level where they are.
      return level<q.level;
    }

    public String toString() {
      String s="";
      for(Iterator i=iterator(); i.hasNext(); )
        s+=((Type)i.next())+" ";
      return "\\-/ "+s+".";
    }
    
    /**
     * Any attempt to create a variable in EMPTY throws.
     */
    public static Quantifier EMPTY = new Quantifier() {
      public boolean add(Object o) {
        throw new Error("THIS CAN'T HAPPEN - "+o+" generated in scope EMPTY");
      }
    };
    
    /**
     * Tests membership through the variable's own scope field rather than through the set.
     */
    public boolean contains(Variable var) {
      return var.scope()==this;
    }
    
  }
  
  
  private static Quantifier topScope = new Quantifier();
  
  /**
   * Quantifies a single variable in the level 0 top scope, so each instantiation yields a fresh
   * unconstrained type.
   */
  public static Scheme TOP=new Scheme(topScope,new Ref(new Variable(topScope)));
  public static Ref One, Zero;
  
  static {
    // Nullary constructors applied to an empty array match their arity, so the exception is not
    // raised.
    try {
      One = new Ref(new Application(Constructor.One));
      Zero = new Ref(new Application(Constructor.Zero));
    }
    catch (ApplicationException ce) {}
  }

  

  public static class Constructor {

    protected String name;
    public int arity;
    
    public Constructor(String name, int arity) {
      this.name=name;
      this.arity=arity;
    }
    
    public Constructor(String name) {this(name,0);}
    
    public void compile(Map d, Map v) throws ApplicationException {
    }
    
    public String toString() {return name+"/"+arity;}
    
    /**
     * Nullary constructors print as their name; the others print in prefix form, each argument on
     * its own line, indented three spaces deeper.
     */
    public String toStringApp(UTL.Prettyprint[] arg, String indent) {
      if(arity==0)
        return name;
      else {
        String s = "("+name+indent;
        for (int i=0; i<arity; i++) s+="   "+arg[i].toString(indent+"   ")+indent;
        return s+")";
      }
    }
    
    
    public static Constructor
      One = new Constructor("1"),
      Zero = new Constructor("0"),
      Product = new Constructor("*",2) {
        public String toStringApp(UTL.Prettyprint[] arg, String indent) {
          return "(  "+arg[0].toString(indent+"   ")+indent+",  "+
               arg[1].toString(indent+"   ")+indent+")";
        }
      },
      Sum = new Constructor("+",2) {
        public String toStringApp(UTL.Prettyprint[] arg, String indent) {
          return "(  "+arg[0].toString(indent+"   ")+indent+";  "+
               arg[1].toString(indent+"   ")+indent+")";
        }
      },
      Function = new Constructor("->",2) {
        public String toStringApp(UTL.Prettyprint[] arg, String indent) {
          return "[  "+arg[0].toString(indent+"   ")+indent+
               "-> "+arg[1].toString(indent+"   ")+indent+"]";
        }
      };
  }
  
  /**
   * Arity 2 with two arguments always matches, so the Error marks a case that cannot occur.
   */
  public static Ref Function(Ref dom, Ref rng) {
    try {
      return new Ref(new Application(Constructor.Function,new Ref[]{dom,rng}));
    }
    catch (ApplicationException ce) {throw new Error();}
  }
  
  public static Ref Product(Ref fst, Ref snd) {
    try {
      return new Ref(new Application(Constructor.Product,new Ref[]{fst,snd}));
    }
    catch (ApplicationException ce) {throw new Error();}
  }
  
  public static Ref Sum(Ref fst, Ref snd) {
    try {
      return new Ref(new Application(Constructor.Sum,new Ref[]{fst,snd}));
    }
    catch (ApplicationException ce) {throw new Error();}
  }
  
  
  public static class UnificationException extends Exception {
    Type lhs;
    Type rhs;
    
    UnificationException(Type lhs, Type rhs, String reason) {
      super("unification failure at:\n   "+lhs+" = "+rhs+"\n"+
            "   "+reason);
      this.lhs=lhs;
      this.rhs=rhs;
    }
  }
  
  
  public static class ApplicationException extends Exception {
    
    private Constructor fun;
    private Ref[] arg;
    
    ApplicationException(Constructor fun, Ref[] arg) {
      super("bad arity in type construction: "+fun.name+"/"+fun.arity+"\n"+
            "   application term '"+fun.name+" "+Arrays.asList(arg)+"'");
      this.fun=fun;
      this.arg=arg;
    }
  }

  
}
