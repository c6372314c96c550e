/*
 * Defines the patterns of the language as a tree of Pattern nodes, each of which can look up
 * names, check types and produce CCC combinators. resolve(context) binds constructor and operator
 * names against an enclosing pattern. asserT then pushes an expected type scheme down the tree,
 * unifying it with product, sum, function, int or unit shapes, and stores the resulting scheme in
 * each Variable. guard builds the combinator that tests a value against the pattern, and
 * compileOcc builds the combinator that extracts one variable's value from it. copy gives fresh
 * Variables, because a Variable matches its occurrences by object identity.
 */
package com.dormelin.camlog.ast;

import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.res.STD;
import com.dormelin.camlog.utl.UTL;

import java.util.Map;

public class PAT {

    /**
     * Raised by variableTyping when a use of the variable cannot be unified with its asserted
     * type; the variable is kept in vbl for the caller.
     */
    public static class VariableTypingException extends AST.TypingException {
        public VariableTypingException(Variable vbl, TYP.UnificationException e) {
            super("type for variable " + vbl + " cannot be infered\n" + e);
            this.vbl = vbl;
        }

        public Variable vbl;
    }

    /**
     * Every default here means absence: a null from resolveOcc means the name is not bound by this
     * pattern. A null from compileOcc means the variable is not inside it, and a null from guard
     * means no runtime test is needed.
     */
    public abstract static class Pattern {
        public AST.Term resolveOcc(String name) {
            return null;
        }
        public abstract void asserT(TYP.Scheme stype) throws TypeAssertionException;
        public void resolve(Pattern context) throws AST.ResolutionException { }
        public abstract String toString(String prefix);
        public String toString() {
            return UTL.compressWhitespace(this.toString(""));
        }
        /**
         * Returns a combinator that, applied to a value matched by this pattern, yields the value
         * bound to vbl; callers test for null to decide which subpattern holds the variable.
         */
        CCC.Combinator compileOcc(Variable vbl) {
            return null;
        }
        /**
         * A null guard lets enclosing patterns such as Pair leave this component out of the
         * combined test.
         */
        CCC.Combinator guard() {
            return null;
        }
        public Pattern copy() {
            // returns a copy of the pattern that can be used
            // to resolve occurrences of the pattern variables later used
            // in its body
            return this;
        }
    }

    public static class Variable extends Pattern {
        public String name;
        private TYP.Scheme assertion = null;   // infered type after annotation

        public Variable(String name) {
            this.name = name;
        }

        // resolution
        public AST.Term resolveOcc(String occ_name) {
            // Each call makes a new VarOcc tied to this exact Variable object, which is what
            // compileOcc later compares against.
            if (name.equals(occ_name)) return new AST.VarOcc(this);
            else return null;
        }

        // type inference
        public void asserT(TYP.Scheme stype) {
            assertion = stype.copy();
        }
        /**
         * asserT must have run first, because assertion starts as null. The stored scheme is
         * instantiated under goal and unified with the type actually required at the use site.
         */
        public void variableTyping(TYP.Quantifier goal, TYP.Ref actual) throws VariableTypingException {
            try { actual.unify(assertion.instantiate(goal)); }
            catch (TYP.UnificationException e) {
                throw new VariableTypingException(this, e);
            }
        }

        // compilation
        CCC.Combinator compileOcc(Variable occvbl) {
            // Neither Variable nor Pattern overrides equals, so this is an identity test. An
            // occurrence made from a copy never matches the original Variable. Identity is the
            // whole extractor, because the matched value is the variable's value.
            if (this.equals(occvbl)) return CCC.Identity;
            else return null;
        }
        // guard is undefined
        
        // utils
        public Pattern copy() {
            // A fresh object with the same name and no assertion, so occurrences resolved through
            // the copy are distinct from those of the original.
            return new Variable(name);
        }
        public String toString(String prefix) {
            // The inferred type is appended only in multi-line rendering, meaning a prefix that
            // starts with a newline; toString() passes "" and so never shows it.
            return name + (prefix.startsWith("\n") && assertion != null ? "  : " + assertion : "") ;
        }
    }

    static public class GenericVariable extends Variable {
        // joker variable that matches everything, hence the trivial guard
        public GenericVariable() { super("$X"); }
        /**
         * Returns Identity rather than null, so an enclosing Pair, Yes or No still builds a test
         * component for this position.
         */
        CCC.Combinator guard() { return CCC.Identity; }
    }

    public static class TypeAssertionException extends AST.TypingException {
        public Pattern pat; public TYP.Scheme type; public TYP.UnificationException ue;
        public TypeAssertionException(Pattern pat, TYP.Scheme type, TYP.UnificationException e) {
            // The message carries the pattern's class name, its text, the expected scheme and the
            // underlying unification error.
            super("type for " + UTL.className(pat) + " pattern cannot be infered\n" +
                  "   term: " + pat + "\n" +
                  "   expected type: " + type + "\n" +
                  e);
            this.pat = pat; this.type = type; this.ue = e;
        }
    }

    /**
     * Wraps a pattern with an extra name-to-term map. Every operation except name lookup is
     * forwarded to the wrapped pattern.
     */
    static public class SymbolTable extends Pattern {

        // constructors
        public SymbolTable(Map table, Pattern pat) {
            this.table = table;
            this.pat   = pat;
        }

        // resolution
        public AST.Term resolveOcc(String name) {
            // The table is consulted before the wrapped pattern, so its entries shadow variables
            // of the same name in pat. An entry that is not an AST.Term fails the cast.
            AST.Term occ = ((AST.Term)table.get(name));
            if (occ != null) return occ;
            else return pat.resolveOcc(name);
        }

        // type inference
        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            pat.asserT(stype);
        }

        // resolution
        public void resolve(Pattern context) throws AST.ResolutionException {
            pat.resolve(context);
        }

        // compilation
        CCC.Combinator compileOcc(Variable occvbl) {
            return pat.compileOcc(occvbl);
        }
        CCC.Combinator guard() {
            return pat.guard();
        }

        // utils
        public Pattern copy() {
            // Only the wrapped pattern is copied; the copy shares the same table map.
            return new SymbolTable(table, pat.copy());
        }
        public String toString(String prefix) {
            // Nested content is indented by three spaces per level, with prefix carrying the
            // newline and the current indentation.
            return "(SYMBOL TABLE: " + table + prefix + "   " + pat.toString(prefix + "   ") + prefix + ")";
        }

        // symbol table
        private Map table;
        private Pattern pat;
    }

    public static class Pair extends Pattern {
        private Pattern fst;
        private Pattern snd;

        public Pair(Pattern fst, Pattern snd) {
            this.fst = fst;
            this.snd = snd;
        }

        public AST.Term resolveOcc(String name) {
            AST.Term occ;
            // snd is searched before fst, so if both sides bind the same name the right-hand one
            // wins. compileOcc uses the same order, so resolution and compilation agree.
            if ((occ = snd.resolveOcc(name)) != null) return occ;
            return fst.resolveOcc(name);
        }

        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            // Two fresh type variables under the scheme's own quantifier stand for the components.
            // If stype.type is still unknown it becomes cfst*csnd, and if it is already a
            // non-product type unification fails.
            TYP.Ref cfst = new TYP.Ref(new TYP.Variable(stype.universal));
            TYP.Ref csnd = new TYP.Ref(new TYP.Variable(stype.universal));
            try { stype.type.unify(TYP.Product(cfst, csnd)); }
            catch (TYP.UnificationException e) {
                throw new TypeAssertionException(this, stype, e);
            }
            // Each side is then asserted with its component type, keeping the same quantifier.
            fst.asserT(new TYP.Scheme(stype.universal, cfst));
            snd.asserT(new TYP.Scheme(stype.universal, csnd));
        }

        public void resolve(Pattern context) throws AST.ResolutionException {
            fst.resolve(context);
            snd.resolve(context);
        }

        CCC.Combinator compileOcc(Variable occvbl) {
            CCC.Combinator co;
            // Snd or Fst first selects the component that holds the variable, and the inner
            // combinator then extracts from it.
            if ((co = snd.compileOcc(occvbl)) != null)
                return new CCC.Compose(CCC.Snd, co);
            else if ((co = fst.compileOcc(occvbl)) != null)
                return new CCC.Compose(CCC.Fst, co);
            else
                return null;
        }

        CCC.Combinator guard() {
            CCC.Combinator fstg = fst.guard();
            CCC.Combinator sndg = snd.guard();
            // The guard covers only the sides that need a test. For <x | Yes y> only sndg exists,
            // giving Snd followed by the Yes test, while tests on both sides are paired so that
            // each one runs on its own component.
            if (fstg == null && sndg == null) {
                // maybe we can even do better if we modify
                // compileOcc so as to return closed terms
                // when no occurrence is found instead of null NOCLOSE!
                return null;
            } else if (sndg == null) {
                return new CCC.Compose(CCC.Fst, fstg);
            } else if (fstg == null) {
                return new CCC.Compose(CCC.Snd, sndg);
            } else {
                return new CCC.Pair(
                    new CCC.Compose(CCC.Fst, fstg),
                    new CCC.Compose(CCC.Snd, sndg));
            }
        }

        public Pattern copy() {
            return new Pair(fst.copy(), snd.copy());
        }
        public String toString(String prefix) {
            return "<  " + fst.toString(prefix + "   ") + prefix +
                   "|  " + snd.toString(prefix + "   ") + prefix + ">";
        }
    }

    /**
     * Base for the two sides of a sum type. Yes matches the first summand and No the second, and
     * both reach their payload through CCC.Content.
     */
    public abstract static class Variant extends Pattern {
        protected Pattern content;

        public Variant(Pattern content) {
            this.content = content;
        }

        public AST.Term resolveOcc(String name) {
            return content.resolveOcc(name);
        }

        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            TYP.Ref cyes = new TYP.Ref(new TYP.Variable(stype.universal)); 
            TYP.Ref cno  = new TYP.Ref(new TYP.Variable(stype.universal)); 
            // The scrutinee must have a sum type; its two summands become fresh variables, and the
            // subclass then types the content with only the summand it matches.
            try { stype.type.unify(TYP.Sum(cyes, cno)); }
            catch (TYP.UnificationException e) {
                throw new TypeAssertionException(this, stype, e);
            }
            asserT_aux(cyes, cno, stype.universal);
        }

        public abstract void asserT_aux(TYP.Ref tyes, TYP.Ref tno,
                                        TYP.Quantifier universal) throws TypeAssertionException;

        public void resolve(Pattern context) throws AST.ResolutionException {
            content.resolve(context);
        }
        CCC.Combinator compileOcc(Variable occvbl) {
            // Content unwraps the payload before the inner extractor runs on it.
            CCC.Combinator co = content.compileOcc(occvbl);
            if (co != null)
                return new CCC.Compose(CCC.Content, co);
            else
                return null;
        }
    }

    public static class Yes extends Variant {
        public Yes(Pattern content) {
            super(content);
        }
        /**
         * Types the content with the first summand; tno stays unconstrained here.
         */
        public void asserT_aux(TYP.Ref tyes, TYP.Ref tno,
                               TYP.Quantifier universal) throws TypeAssertionException {
            content.asserT(new TYP.Scheme(universal, tyes));
        }
        CCC.Combinator guard() {
            CCC.Combinator g = content.guard();
            // With no inner test, MatchYes alone decides; otherwise the content's own guard runs
            // on the payload after MatchYes.
            if (g == null) return CCC.MatchYes;
            else return new CCC.Compose(CCC.MatchYes, new CCC.Compose(CCC.Content, g));
        }

        public Pattern copy() {
            return new Yes(content.copy());
        }
        public String toString(String prefix) {
            return "(Yes" + prefix + "   " + content.toString(prefix + "   ") + prefix + ")";
        }
    }

    public static class No extends Variant {
        public No(Pattern content) {
            super(content);
        }
        /**
         * Types the content with the second summand; tyes stays unconstrained here.
         */
        public void asserT_aux(TYP.Ref tyes, TYP.Ref tno,
                               TYP.Quantifier universal) throws TypeAssertionException {
            content.asserT(new TYP.Scheme(universal, tno));
        }
        CCC.Combinator guard() {
            CCC.Combinator g = content.guard();
            // Mirrors Yes, but with MatchNo testing for the second summand.
            if (g == null) return CCC.MatchNo;
            else return new CCC.Compose(CCC.MatchNo, new CCC.Compose(CCC.Content, g));
        }

        public Pattern copy() {
            return new No(content.copy());
        }
        public String toString(String prefix) {
            return "(No" + prefix + "   " + content.toString(prefix + "   ") + prefix + ")";
        }
    }

    /**
     * Matches values built by a named algebraic constructor. constr is unset until resolve looks
     * the name up, so resolve must run before asserT, compileOcc or guard.
     */
    public static class Constructor extends Pattern {
        private String name;
        private Pattern param;
        private ALG.Constructor constr;

        public Constructor(String name, Pattern param) {
            this.name  = name;
            this.param = param;
        }

        public AST.Term resolveOcc(String occ_name) {
            return param.resolveOcc(occ_name);
        }

        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            // The constructor's type is instantiated under the scheme's quantifier and unified
            // with prmtype -> stype.type. If it instantiates to t1 -> t2, the parameter gets t1
            // and the scrutinee must be t2.
            TYP.Ref ctype = constr.t.instantiate(stype.universal);
            TYP.Ref prmtype = new TYP.Ref(new TYP.Variable(stype.universal));
            try { ctype.unify(TYP.Function(prmtype, stype.type)); }
            catch (TYP.UnificationException e) {
                throw new TypeAssertionException(this, stype, e);
            }
            param.asserT(new TYP.Scheme(stype.universal, prmtype));
        }

        public void resolve(Pattern context) throws AST.ResolutionException {
            // The context must resolve the name to an ALG.Constructor; any other term fails the
            // cast.
            constr = (ALG.Constructor)context.resolveOcc(name);
            param.resolve(context);
        }

        CCC.Combinator compileOcc(Variable occvbl) {
            CCC.Combinator deconstr = param.compileOcc(occvbl);
            // Pair(strip, Identity) followed by Apply applies the constructor's strip to the
            // value; the parameter pattern's extractor then works on the result.
            if (deconstr == null)
                return null;
            else
                return new CCC.Compose(
                    new CCC.Pair(constr.strip, CCC.Identity),
                    new CCC.Compose(
                        CCC.Apply,
                        deconstr
                    )
                );
        }

        CCC.Combinator guard() {
            CCC.Combinator g = param.guard();
            // Unlike most patterns this guard is never null, because the constructor test is
            // always needed even when the parameter needs none.
            g = g != null ? g : CCC.Identity;
            return new CCC.Compose(
                new CCC.Pair(constr.guard, CCC.Identity),
                new CCC.Compose(
                    CCC.Apply,
                    g
                )
            );
        }

        public Pattern copy() {
            return new Constructor(name, param.copy());
        }
        public String toString(String prefix) {
            return "(" + name + prefix + "   " + param.toString(prefix + "   ") + prefix + ")";
        }
    }

    /**
     * Matches one literal by comparing with the function the name "equal" resolves to. It binds no
     * names and inherits copy, so copies share this instance and its resolved eqocc.
     */
    public static class Constant extends Pattern {
        private AST.Literal k;
        private AST.Term eqocc = new AST.NameOcc("equal");

        public Constant(AST.Literal k) {
            this.k = k;
        }

        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            // The literal's type is instantiated with an empty quantifier and must unify with the
            // scrutinee's type.
            try { stype.type.unify(k.t.instantiate(TYP.Quantifier.EMPTY)); }
            catch (TYP.UnificationException e) {
                throw new TypeAssertionException(this, stype, e);
            }
        }

        public void resolve(Pattern context) throws AST.ResolutionException {
            eqocc.resolve(context);
        }

        CCC.Combinator guard() {
            // The fresh variable $x stands for the matched value. The term pairs it with the
            // literal and combines the pair with eqocc, then compiles it with $x as the only
            // pattern.
            Variable occvbl = new Variable("$x");
            return new AST.Bind(
                        new AST.Pair(
                            new AST.VarOcc(occvbl),
                            k
                        ),
                        eqocc
                    ).compile(occvbl);
        }

        public String toString(String prefix) {
            return k.toString();
        }
    }

    public static class Plus extends Pattern {
        private Pattern n;
        private String op;
        private Integer k;
        private AST.Term opocc;

        /** construct an n+k pattern
         * 
         * <p><tt>op</tt> is the name of the arithmetic operation that is applied
         * to the matched value and <tt>-k</tt> to recover <tt>n</tt>; it must
         * represent a function with domain int**int. */
        public Plus(Pattern n, String op, Integer k) {
            this.n = n;
            this.op = op;
            this.k = k;
            this.opocc = new AST.NameOcc(op);
        }

        public AST.Term resolveOcc(String name) {
            return n.resolveOcc(name);
        }

        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            // An n+k pattern only matches ints, so the scrutinee's type is unified with STD.Int
            // before n is checked.
            try { stype.type.unify(STD.Int); }
            catch (TYP.UnificationException e) {
                throw new TypeAssertionException(this, stype, e);
            }
            // n receives the same scheme, so it is typed as int as well.
            n.asserT(stype);
        }

        public void resolve(Pattern context) throws AST.ResolutionException {
            opocc.resolve(context);
            n.resolve(context);
        }

        CCC.Combinator compileOcc(Variable occvbl) {
            // Only when n contains the variable is a term built that applies op to the value and
            // -k, compiled against n. For k = 3, l is -3 and the term is op applied to (x, -3).
            if (n.compileOcc(occvbl) != null) {
                Integer l = new Integer(-k.intValue());
                return new AST.Bind(
                            new AST.Pair(
                                new AST.VarOcc(occvbl),
                                new AST.Literal(l, null)),
                            opocc).compile(n);
            } else return null;
        }

        public Pattern copy() {
            return new Plus(n.copy(), op, k);
        }
        public String toString(String prefix) {
            return "(  " + n.toString(prefix + "   ") + prefix + "`" + op + "`" + " " + k + prefix + ")";
        }
    }

    /**
     * Wraps a pattern whose value must be unfrozen first. Types and names pass through unchanged,
     * and each combinator is prefixed with UNFREEZE.
     */
    public static class Freeze extends Pattern {
        private Pattern body;

        public Freeze(Pattern body) {
            this.body = body;
        }

        public AST.Term resolveOcc(String name) {
            return body.resolveOcc(name);
        }

        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            body.asserT(stype);
        }

        public void resolve(Pattern context) throws AST.ResolutionException {
            body.resolve(context);
        }

        CCC.Combinator compileOcc(Variable occvbl) {
            // UNFREEZE runs on the value before the body's extractor.
            CCC.Combinator co = body.compileOcc(occvbl);
            if (co != null)
                return new CCC.Compose(CCC.UNFREEZE, co);
            else
                return null;
        }

        CCC.Combinator guard() {
            // A body without a guard leaves the Freeze without one too, so no unfreezing is done
            // just to test.
            CCC.Combinator g = body.guard();
            if (g != null)
                return new CCC.Compose(CCC.UNFREEZE, g);
            else
                return null;
        }

        public Pattern copy() {
            return new Freeze(body.copy());
        }
        public String toString(String prefix) {
            return "(@ " + body + prefix + ")";
        }
    }

    /**
     * Shared pattern for the unit value: it only unifies the scrutinee with TYP.One. It binds no
     * names, has no guard, and copy returns this same instance.
     */
    public static Pattern Nil = new Pattern() {
        public void asserT(TYP.Scheme stype) throws TypeAssertionException {
            try { stype.type.unify(TYP.One); }
            catch (TYP.UnificationException e) {
                throw new TypeAssertionException(this, stype, e);
            }
        }
        public String toString(String prefix) { return "Nil"; }
    };
}
