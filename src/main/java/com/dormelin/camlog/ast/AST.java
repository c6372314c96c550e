/*
 * Defines the term syntax tree of the language, where every node can resolve its variable
 * occurrences against a pattern context, infer its type by unification, compile itself to a CCC
 * combinator, copy itself and pretty-print itself. The phases have to run in order: resolve sets
 * the targets that NameOcc later uses in typing and compile, and typing asserts schemes on the
 * pattern variables that VarOcc reads back. Binders (Abstract, Fixpoint, and Let through its
 * desugared form) extend the context as PAT.Pair(outer, formal), and compilation uses the same
 * nesting to reach variables. The static result method splices a second term into every result
 * position of a first. The exceptions carry the failing term and its expected type for error
 * messages.
 */
package com.dormelin.camlog.ast;

import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.utl.UTL;

/** Definition of abstract syntax of terms. */
public class AST {
    
    /** A generic concrete syntax term. */
    public abstract static class Term implements UTL.Prettyprint {
        
        /**
         * Resolves pattern occurrence of variable, used by {@link NameOcc} and {@link VarOcc}.
         * Checks whether a variable that occurs in a term 
         * is bound by the pattern and sets the <tt>resolved</tt> field.
         *
         * @param pattern the pattern that binds variables
         * @exception ResolutionException if a variable is not bound by the the pattern.
         */
        public abstract void resolve(PAT.Pattern pattern) throws ResolutionException;
        
        /**
         * Obtains principal typing of term (or gives a Mycroft error).
         * Relies on an assertion typing ({@link Fixpoint}).
         *
         * @param refT the type reference that belongs to the term
         * @param bx the quantifier used for fresh type variables
         * @exception TypingException if no typing exists
         */
        public abstract void typing(TYP.Ref refT, TYP.Quantifier bx) throws TypingException;
        
        /**
         * Compiles a term to a combinator.
         * @param pattern a context with resolution information
         * @return the combinator form.
         */
        public abstract CCC.Combinator compile(PAT.Pattern pattern);
        
        /**
         * Compiles a term that if applied to an argument.
         *
         * @param pattern a context with all variable bindings
         * @param a the combinator that represent the argument
         * @return the combinator that represents the applied term
         */
        public CCC.Combinator compileApp(PAT.Pattern pattern, CCC.Combinator a) {
            // Default application code: pair the function's code with the argument's code, then
            // run Apply on that pair. NameOcc, Literal and Operation override this to produce more
            // direct code.
            return new CCC.Compose(new CCC.Pair(compile(pattern), a), CCC.Apply);
        }
        
        /**
         * Creates a copy of the Term.
         * @return the copied Term
         */
        public abstract Term copy();
        
        /**
         * Returns the term as a String.
         * @return the String representation of the term
         */
        public String toString() {
            // Renders with an empty line prefix, then collapses the indentation that
            // toString(String) inserts, giving a single-line form.
            return UTL.compressWhitespace(toString(""));
        }
        
        /**
         * Returns the term as a String.
         * @param s prepended to each line
         * @return the String representation
         */
        public abstract String toString(String s);
    }
          
////////////////////////
// basic combinators: //
////////////////////////

    // alternative composition
    // "t1; t2" executes t1 and if the execution was successful,
    // t2 is nondeterministically chosen to be executed too.
    public static class Alter extends Term {
        /**
         * The two branches; after construction only the static result method reads them directly.
         */
        private Term alt1, alt2;
        /**
         * Passed unchanged to CCC.Alter and printed as ";*" instead of ";".
         */
        private boolean backtrack;
        
        public Alter(Term a, Term b, boolean backtrack) {
            this.alt1 = a;
            this.alt2 = b;
            this.backtrack = backtrack;
        }
        public Alter(Term a, Term b) {
            this(a, b, false);
        }
        
        public void resolve(PAT.Pattern vs)
                throws ResolutionException {
            // Both branches see the same context, because neither one binds anything for the
            // other.
            alt1.resolve(vs);
            alt2.resolve(vs);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // Both branches are checked against the same refT, so they must agree on one type; for
            // example, Int and Bool branches fail in unification.
            alt1.typing(refT, bx);
            alt2.typing(refT, bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return new CCC.Alter(alt1.compile(vs), alt2.compile(vs), backtrack);
        }
        public Term copy() {
            return new Alter(alt1.copy(), alt2.copy(), backtrack);
        }
        public String toString(String s) {
            // Indents each branch by three spaces beyond the prefix s, matching the other
            // toString(String) methods.
            return "(  "+alt1.toString(s+"   ")+s+";"+(backtrack?"* ":"  ")+alt2.toString(s+"   ")+s+")";
        }
    }
    
    // failure
    public static Term Failure = new Atomic(CCC.Failure, TYP.TOP);

    // binds the result of the first action to the next procedure:
    // "a, p" executes a and if successful (c -> c')
    // executes p applied to the result (c' -> c)
    public static class Bind extends Term {
        public Term act, proc;
        public Bind(Term a, Term p) {
            this.act = a;
            this.proc = p;
        }
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            proc.resolve(vs);
            act.resolve(vs);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // The fresh variable t stands for the action's result type, and proc must then be a
            // function from t to the whole term's type. For example, if act is Int and the Bind is
            // Bool, proc unifies with Int -> Bool.
            TYP.Ref t = new TYP.Ref(new TYP.Variable(bx));
            act.typing(t, bx);
            proc.typing(TYP.Function(t, refT), bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            // Uses compileApp rather than compile plus Apply, so a proc that is an Operation or
            // Literal (or a name resolved to one) yields direct code without building a closure.
            return proc.compileApp(vs, act.compile(vs));
        }
        public Term copy() {
            return new Bind(act.copy(), proc.copy());
        }
        public String toString(String s) {
            return "(  "+act.toString(s+"   ")+s+",  "+proc.toString(s+"   ")+s+")";
        }
    }

    // Lambda Abstraction
    public static class Abstract extends Term {
        /**
         * The formal pattern, whose variables are visible in body through the PAT.Pair(outer, fml)
         * context.
         */
        private PAT.Pattern fml;
        private Term body;
        /**
         * Optional label passed to CCC.Abstract and shown in toString; null when not given.
         */
        public String name;

        public Abstract(PAT.Pattern fml, Term body) {
            this.name = null;
            this.fml = fml;
            this.body = body;
        }
        public Abstract(PAT.Pattern fml, Term body, String name) {
            this(fml, body);
            this.name = name;
        }
        
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            // The formal is resolved in the outer context first, and the body is then resolved in
            // PAT.Pair(vs, fml). This pair layout has to match the environment layout that compile
            // builds.
            fml.resolve(vs);
            PAT.Pair vs1 = new PAT.Pair(vs, fml);
            body.resolve(vs1);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // The formal and the body get fresh type variables. The formal's scheme wraps tfml
            // under a new quantifier nested in bx, and it is asserted on the pattern before the
            // body is typed, so that occurrences in the body can find it.
            TYP.Ref tfml = new TYP.Ref(new TYP.Variable(bx));
            TYP.Ref tbody = new TYP.Ref(new TYP.Variable(bx));

            TYP.Scheme tdecl;
            tdecl =  new TYP.Scheme(new TYP.Quantifier(bx), tfml);
            fml.asserT(tdecl);

            try {
                // Forces the expected type to be tfml -> tbody. This has to happen before typing
                // the body, so that constraints already on refT reach tbody.
                refT.unify(TYP.Function(tfml, tbody));
            }
            catch (TYP.UnificationException e) {
                throw new TermTypingException(this, refT, e);
            }
            body.typing(tbody, bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            // A null guard means the pattern needs no runtime check. Otherwise the guard runs on
            // Snd of the environment (the argument), the body runs on the full environment, and
            // the final Snd keeps only the body's result and drops the guard's.
            CCC.Combinator guard = fml.guard();
            PAT.Pair npat = new PAT.Pair(vs, fml);
            if (guard==null)
                return new CCC.Abstract(/** obtain body code in extended */
                                        body.compile(npat),
                                        name);
            else
                return new CCC.Abstract(/** add guard code */
                                        new CCC.Compose
                                            (new CCC.Pair
                                               (new CCC.Compose(CCC.Snd, guard), 
                                                body.compile(npat)), /** obtain body code in extended */
                                                CCC.Snd),
                                                name);
        }
        public Term copy() {
            return new Abstract(fml.copy(), body.copy(), name);
        }
        public String toString(String s) {
            return "(/\\"+(name!=null?" \""+name+"\""+s+"   ":"")+fml.toString(s+"   ")+s+".  "+body.toString(s+"   ")+s+")";
        }
    }
    
    // let polymorphic binding
    // uses lambda abstraction
    public static class Let extends Term {
        private PAT.Pattern fml;
        public Term act;
        private Term body;
        /**
         * Built once in the constructor as Bind(act, Abstract(fml, body)), and used for resolution
         * and compilation. Typing bypasses it, so fml, act and body have to stay the ones it was
         * built from.
         */
        private Term pseudoLet;
        
        public Let(PAT.Pattern fml, Term act, Term body) {
            this.fml = fml;
            this.act = act;
            this.body = body;
            this.pseudoLet = new Bind(act, new Abstract(fml, body));
        }
        
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            pseudoLet.resolve(vs);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // act is typed under the nested quantifier bx1, so the type variables it creates
            // belong to bx1. The scheme over bx1 is then asserted as a copy on fml, and body is
            // typed back under bx. Abstract instead asserts a scheme wrapping a single variable of
            // bx.
            TYP.Quantifier bx1 = new TYP.Quantifier(bx);
            TYP.Ref t = new TYP.Ref(new TYP.Variable(bx1));
            act.typing(t, bx1);
            
            TYP.Scheme tdecl;
            tdecl = new TYP.Scheme(bx1, t);
            fml.asserT(tdecl.copy());
            body.typing(refT, bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return pseudoLet.compile(vs);
        }
        public Term copy() {
            return new Let(fml.copy(), act.copy(), body.copy());
        }
        public String toString(String s) {
            return "( let "+fml.toString(s+"      ")+s+"    = "+act.toString(s+"      ")+s+"   in "+body.toString(s+"      ")+s+")";
        }
    }

    // compound <a|b>
    public static class Pair extends Term {
        private Term fst, snd;
        public Pair(Term a, Term b) {
            this.fst = a;
            this.snd = b;
        }
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            fst.resolve(vs);
            snd.resolve(vs);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // Two fresh component types. refT is first unified with their product, and each
            // component is then typed against its own half.
            TYP.Ref t1 = new TYP.Ref(new TYP.Variable(bx));
            TYP.Ref t2 = new TYP.Ref(new TYP.Variable(bx));
            try {
                refT.unify(TYP.Product(t1, t2));
            }
            catch (TYP.UnificationException e) {
                throw new TermTypingException(this, refT, e);
            }
            fst.typing(t1, bx);
            snd.typing(t2, bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return new CCC.Pair(fst.compile(vs), snd.compile(vs));
        }
        public Term copy() {
            return new Pair(fst.copy(), snd.copy());
        }
        public String toString(String s) {
            return "<  "+fst.toString(s+"   ")+s+"|  "+snd.toString(s+"   ")+s+">";
        }
    }

    // empty term
    public static Term Nil = new Atomic(CCC.Nil, TYP.One);
             
//////////////////////////
// different occurrence //
//////////////////////////

    // occurrence of a name
    public static class NameOcc extends Term {
        private String name;
        private Term resolved;
        public NameOcc(String s) {
            name = s;
        }
        
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            // resolveOcc returns the term that the name stands for in this context, or null. A
            // null result becomes a ResolutionException carrying the name.
            resolved = vs.resolveOcc(name);
            if (resolved == null)
                throw new ResolutionException(name);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // Delegates to the resolved term, so resolve must have succeeded first; otherwise
            // resolved is still null.
            resolved.typing(refT, bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return resolved.compile(vs);
        }
        public CCC.Combinator compileApp(PAT.Pattern vs, CCC.Combinator a) {
            // Delegated so that a name standing for a Literal or Operation keeps that term's
            // specialised application code.
            return resolved.compileApp(vs, a);
        }
        public Term copy() {
            // The copy carries only the name, with no resolution target, so it has to be resolved
            // again before typing or compiling.
            return new NameOcc(name);
        }
        public String toString(String s) {
            return name;
        }
    }

    /**
     * Occurrence already bound to a pattern variable, so there is nothing to resolve.
     */
    public static class VarOcc extends Term {
        private PAT.Variable refersto;
        public VarOcc(PAT.Variable refersto) {
            this.refersto = refersto;
        }
        public void resolve(PAT.Pattern vs) { };
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // The pattern variable supplies the type from the scheme that its binder asserted
            // during typing.
            refersto.variableTyping(bx, refT);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            // The context pattern produces the code that reaches this variable inside the nested
            // environment pairs.
            return vs.compileOcc(refersto);
        }
        public Term copy() {
            // Raises an Error, so a term containing a VarOcc cannot go through copy, including the
            // copy of term2 that result makes for the second Alter branch.
            throw new Error("THIS CAN'T HAPPEN - trying to copy VarOcc");
        }
        public String toString(String s) {
            return refersto.toString();
        }
    }

    // atomic term with a fixed combinator and type scheme
    public static class Atomic extends Term {
        private CCC.Combinator c;
        protected TYP.Scheme t;
        public Atomic(CCC.Combinator c, TYP.Scheme t) {
            this.c = c;
            this.t = t;
        }
        public void resolve(PAT.Pattern vs) { };
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            try {
                // Instantiates the fixed scheme with fresh variables in bx before unifying, so
                // every use of the atom gets its own instance.
                refT.unify(t.instantiate(bx));
            }
            catch (TYP.UnificationException e) {
                throw new TermTypingException(this, refT, e);
            }
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return c;
        }
        public Term copy() {
            // The copy shares the same combinator and scheme objects.
            return new Atomic(c,t);
        }
        public String toString(String s) {
            return c.toString();
        }
    }
    
    // Literal
    public static class Literal extends Atomic {
        private Object v;
        public Literal(Object v, TYP.Scheme t) {
            super(new CCC.Quote(v), t);
            this.v = v;
        }
        public CCC.Combinator compileApp(PAT.Pattern vs, CCC.Combinator a) {
            // Application requires the literal value to be a DOM.Operation: it is cast and applied
            // to the argument's code through CCC.Op.
            return new CCC.Op((DOM.Operation) v, a);
        }
        public Term copy() {
            return new Literal(v, t);
        }
    }
    
    // Operation
    public static class Operation extends Atomic {
        private CCC.Combinator comb;
        public Operation(CCC.Combinator c, TYP.Scheme t) {
            // Used as a value, the operation is wrapped in an abstraction whose body runs c on
            // Snd, the argument, and is named after c.
            super(new CCC.Abstract(new CCC.Compose(CCC.Snd, c), c.toString()), t);
            this.comb = c;
        }
        public CCC.Combinator compileApp(PAT.Pattern vs, CCC.Combinator a) {
            // Applied directly, the argument's code is simply followed by comb, with no closure.
            return new CCC.Compose(a, comb);
        }
        public Term copy() {
            return new Operation(comb,t);
        }
        public String toString(String s) {
            return comb.toString();
        }
    }
        
///////////
// Flow: //
///////////

    // 'letrec'
    // based on assertion typing, use with special care
    public static class Fixpoint extends Term {
        private PAT.Pattern fml;
        private Term rule;
        public Fixpoint(PAT.Pattern fml, Term rule) {
            this.fml = fml;
            this.rule = rule;
        }
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            // Scoping works as in Abstract: the recursive formal is visible inside rule.
            fml.resolve(vs);
            PAT.Pair vs1 = new PAT.Pair(vs, fml);
            rule.resolve(vs1);
        }
        
        /**
         * Upper bound on the number of iteration rounds before typing gives up.
         */
        public static int MYCROFT = 16;
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            // Iteration starts from the assumption that the formal has the expected type's own
            // scheme. Each round asserts a copy of tf, retypes rule against refT (which tf
            // shares), and stops once the asserted copy is equivalent to tf, meaning the
            // assumption no longer changes. After MYCROFT rounds without that, the last assertion
            // is reported.
            TYP.Scheme tf = new TYP.Scheme(bx, refT);
            TYP.Scheme last = null;
            for (int i=0; i<MYCROFT; i++) {
                last = tf.copy();
                fml.asserT(last);
                rule.typing(refT, bx);
                if (last.equivalent(tf)) return;
            }
            throw new MycroftException(this, refT, last);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            // The formal is wrapped in PAT.Freeze inside the compile context, and CCC.Fixpoint
            // receives the rule's code.
            PAT.Pair npat = new PAT.Pair(vs, new PAT.Freeze(fml));
            return new CCC.Fixpoint(rule.compile(npat));
        }
        public Term copy() {
            return new Fixpoint(fml.copy(), rule.copy());
        }
        public String toString(String s) {
            return "(fix"+s+"   "+fml.toString(s+"   ")+s+".  "+rule.toString(s+"   ")+s+")";
        }
    }
    
    // call/cc
    // based on simple control stack
    public static class CallCCS extends Term {
        private Term body;
        public CallCCS(Term b) {
            this.body = b;
        }
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            body.resolve(vs);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            TYP.Ref t1 = new TYP.Ref(new TYP.Variable(bx));
            // The body must take a continuation of type refT -> t1, where t1 is a fresh variable,
            // and must return refT.
            body.typing(TYP.Function(TYP.Function(refT, t1), refT), bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return new CCC.CallCCS(body.compile(vs));
        }
        public Term copy() {
            return new CallCCS(body.copy());
        }
        public String toString(String s) {
            return "(call/cc+"+s+"   "+body.toString(s+"   ")+s+")";
        }
    }

    // call/cc
    // based on first order continuation
    public static class CallCCF extends Term {
        private Term body;
        public CallCCF(Term b) {
            this.body = b;
        }
        public void resolve(PAT.Pattern vs)
            throws ResolutionException {
            body.resolve(vs);
        }
        public void typing(TYP.Ref refT, TYP.Quantifier bx)
            throws TypingException {
            TYP.Ref t1 = new TYP.Ref(new TYP.Variable(bx));
            // Unlike CallCCS, the continuation passed to the body takes TYP.One rather than refT.
            body.typing(TYP.Function(TYP.Function(TYP.One, t1), refT), bx);
        }
        public CCC.Combinator compile(PAT.Pattern vs) {
            return new CCC.CallCCF(body.compile(vs));
        }
        public Term copy() {
            return new CallCCF(body.copy());
        }
        public String toString(String s) {
            return "(call/cc-"+s+"   "+body.toString(s+"   ")+s+")";
        }
    }

    /** Concatenates two terms.
     *  Essentially it descends to the innermost result position of the first argument
     *  and binds the second term after it there.
     */
    public static Term result(Term term1, Term term2) {
        // Each Alter branch receives term2. The second branch gets a copy, so the two branches do
        // not share one subtree.
        if (term1 instanceof Alter) {
            Alter t1 = (Alter)term1;
            return new Alter(result(t1.alt1, term2), result(t1.alt2, term2.copy()), t1.backtrack);
        }
        else if (term1 instanceof Bind && ((Bind)term1).proc instanceof Abstract) {
            Bind t1 = (Bind)term1;
            return new Bind(t1.act, result(t1.proc, term2));
        }
        else if (term1 instanceof Abstract) {
            Abstract t1 = (Abstract)term1;
            // Abstract, Let and call/cc nodes are rebuilt around a recursive result of their body.
            // Their other parts are shared with term1, not copied.
            return new Abstract(t1.fml, result(t1.body, term2), t1.name);
        }
        else if (term1 instanceof Let) {
            Let t1 = (Let)term1;
            return new Let(t1.fml, t1.act, result(t1.body, term2));
        }
        else if (term1 instanceof CallCCS) {
            return new CallCCS(result(((CallCCS)term1).body, term2));
        }
        else if (term1 instanceof CallCCF) {
            return new CallCCF(result(((CallCCF)term1).body, term2));
        }
        else return new Bind(term1, new Abstract(new PAT.Variable("$dummy"), term2));
    }
    
////////////////////////
// Exceptions section //
////////////////////////

    /** Exception if variable resolution failes. */
    public static class ResolutionException extends Exception {
        /**
         * The name that could not be resolved, also included in the message.
         */
        String name;
        
        public ResolutionException(String name) {
            super("occurrence of variable '"+name+"' cannot be resolved");
            this.name = name;
        }
    }

    /** Exception if typing failes. */
    public static class TypingException extends Exception {
        /**
         * Protected, so callers create one of the subclasses below.
         */
        protected TypingException(String msg) { super(msg); }
    }

    /** Exception if typing failes. */
    public static class TermTypingException extends TypingException {
        public Term term;
        public TYP.Ref type;
        public TYP.UnificationException ue;
        public TermTypingException(Term term, TYP.Ref type, TYP.UnificationException ue) {
            // The message shows the term's class, the term, the expected type and the unification
            // failure.
            super("type for "+UTL.className(term)+" term cannot be infered\n"+
                  "   term: "+term+"\n"+
                  "   expected type: "+type+"\n"+
                  ue);
            this.term = term;
            this.type = type;
            this.ue = ue;
        }
    }
    
    /** Exception if typing cannot be obtained after a fixed number of Mycroft iterations ({@link Fixpoint#MYCROFT}). */
    public static class MycroftException extends TypingException {
        public Term term;
        public TYP.Ref type;
        public TYP.Scheme assertion;
        public MycroftException(Term term, TYP.Ref type, TYP.Scheme assertion) {
            // The message shows the iteration bound, the term, the expected type and the last
            // asserted scheme, which did not stabilise.
            super("maximum Mycroft iteration level ("+Fixpoint.MYCROFT+") exceeded\n"+
                  "   term: "+term+"\n"+
                  "   expected type: "+type+"\n"+
                  "   asserted type: "+assertion);
            this.term = term;
            this.type = type;
            this.assertion = assertion;
        }
    }
};
