/*
 * Parses CAMlog source from a token stream by recursive descent with two tokens of lookahead. It
 * builds term trees (AST.Term), patterns (PAT.Pattern) and type structures (ALG.Structure).
 * sourceUnit is the entry point: it reads option directives into a UTL.Options, type declarations
 * into a caller-supplied Map, then one expression that must run to end of input. Each rule reads
 * tokens with LA, LT and match, and builds its node from what the rules it calls return. On a
 * recognition error a rule appends to the shared errors string, skips to a recovery set and
 * returns what it has, often null. LOCAL_BACKTRACK is shared state: defterm sets it for a "times"
 * definition, and every rule that builds an AST.Alter reads it.
 */
package com.dormelin.camlog.par;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.SemanticException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.dormelin.camlog.ast.ALG;
import com.dormelin.camlog.ast.AST;
import com.dormelin.camlog.ast.PAT;
import com.dormelin.camlog.cst.CTX;
import com.dormelin.camlog.res.STD;
import com.dormelin.camlog.utl.UTL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The public constructors fix lookahead at k=2, which every two-token test below (LA(2), the
 * _tokenSet pairs) relies on. The protected ones let a subclass pick another k. Every constructor
 * installs _tokenNames so that the library's error messages print readable token names.
 */
public class CAMlogParser extends antlr.LLkParser       implements CAMlogParserTokenTypes
 {
	// ANTLR LL(k) Parser for CAMlog

	private boolean LOCAL_BACKTRACK = false;		//LOCAL_BACKTRACK is true while parsing
											//rules introduced by "times"
	public String errors="";
	public void reportError(RecognitionException ex) {
		errors = errors +"line "+ex.line+"/"+ex.column+": "+ex.getMessage() + "\n   ";
	}
	/**
	 * Used for messages that carry no token position. They get the same separator so the collected
	 * text stays uniform.
	 */
	public void reportError(String errorstring) {
		errors = errors + errorstring + "\n   ";
	}



protected CAMlogParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public CAMlogParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected CAMlogParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public CAMlogParser(TokenStream lexer) {
  this(lexer,2);
}

public CAMlogParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	/**
	 * Entry rule. The order is fixed: all options first, then all type declarations, then exactly
	 * one specialform, then end of input, so an option written after a type declaration is a
	 * syntax error. Each declaration is stored in the map under its type name, and a later
	 * declaration with the same name replaces the earlier one. The result is null when recovery
	 * starts before specialform has returned.
	 */
	public final AST.Term  sourceUnit(
		Map declarations,
		UTL.Options directive
	) throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		try {      // for error handling
			{
			_loop3:
			do {
				if ((LA(1)==LITERAL_option)) {
					directive(directive);
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			{
			_loop5:
			do {
				if ((LA(1)==LITERAL_type)) {
					typeDecl(declarations);
				}
				else {
					break _loop5;
				}
				
			} while (true);
			}
			t=specialform();
			// Requiring end of input turns leftover tokens after the expression into a reported
			// error instead of letting them be silently ignored.
			match(Token.EOF_TYPE);
		}
		catch (RecognitionException exc) {
			// The recovery pattern used in every rule: report, consume the offending token so that
			// progress is guaranteed even when it is also in the recovery set, then skip up to a
			// token in this rule's set. The caller carries on as if the rule had succeeded.
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_0);
		}
		return t;
	}
	
	/**
	 * Matches option followed by a STRING. It drops the first character of the token text and
	 * appends a space, so option tokens with texts "a and "b leave the options text ending in "a b
	 * ".
	 */
	public final void directive(
		UTL.Options directive
	) throws RecognitionException, TokenStreamException {
		
		Token  ast = null;
		
		try {      // for error handling
			match(LITERAL_option);
			ast = LT(1);
			match(STRING);
			directive.options += ast.getText().substring(1) + ' ';
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_1);
		}
	}
	
	/**
	 * Reads "type" Name, then zero or more parameter identifiers, ":" a type formula and ".". The
	 * parameters keep their source order, so "type Pair a b : ..." gives the name "Pair" and the
	 * parameters ["a","b"].
	 */
	public final void typeDecl(
		Map decls
	) throws RecognitionException, TokenStreamException {
		
		Token  hm = null;
		Token  p = null;
		ALG.Structure ts =null;
		List lst =new ArrayList();
		
		try {      // for error handling
			match(LITERAL_type);
			hm = LT(1);
			match(IDENTIFIER);
			{
			_loop8:
			do {
				if ((LA(1)==IDENTIFIER)) {
					p = LT(1);
					match(IDENTIFIER);
					lst.add(p.getText());
				}
				else {
					break _loop8;
				}
				
			} while (true);
			}
			match(10);	// ":"
			ts=typeFormula();
			match(29);	// "."
			ALG.Declaration d = new ALG.Declaration(hm.getText(),
				(String[]) lst.toArray(new String[lst.size()]),
				ts
				);
			// Runs only after the closing "." has matched, so a declaration that throws part-way
			// is never put into the map. An earlier entry with the same name is overwritten.
			decls.put(hm.getText(),d);
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_2);
		}
	}
	
	/**
	 * Chooses the construct from the first token. "def" leads to a recursive definition block, ">"
	 * to a lambda, and "context" to a context term; any token that can start or end a plain
	 * formula goes to formula0. Because the list includes end of input and ")", an empty formula
	 * is accepted: "()" in primary parses to AST.Nil.
	 */
	public final AST.Term  specialform() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_def:
			{
				t=defterm();
				break;
			}
			case 30:	// ">"
			{
				t=lambdaterm();
				break;
			}
			case LITERAL_context:
			{
				match(LITERAL_context);
				// Each "context" creates a new CTX and takes its Term field, so two occurrences
				// never share one CTX instance.
				t=new CTX().Term;
				break;
			}
			case Token.EOF_TYPE:
			case STRING:
			case SEMI:
			case LITERAL_Failure:
			case IDENTIFIER:
			case 11:
			case 12:
			case 15:
			case 16:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				t=formula0();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_3);
		}
		return t;
	}
	
	/**
	 * Reads a clause, then optionally ";" or ";*" and another formula0, so alternatives nest to
	 * the right: "a ; b ; c" becomes Alter(a, Alter(b, c)). "Failure" on its own yields the shared
	 * AST.Failure. An empty clause yields Nil, so "; b" is Alter(Nil, b).
	 */
	public final AST.Term  formula0() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t = null;  AST.Term s = null;
		Token  ast = null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case Token.EOF_TYPE:
			case STRING:
			case SEMI:
			case IDENTIFIER:
			case 11:
			case 12:
			case 15:
			case 16:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 22:
			case 23:
			case INTEGER:
			case 29:
			{
				t=clause0();
				{
				switch ( LA(1)) {
				case SEMI:
				{
					ast = LT(1);
					match(SEMI);
					// Two tokens are needed here. An identifier followed by ":" is a label, while
					// an identifier followed by anything else starts the next alternative.
					if ((LA(1)==IDENTIFIER) && (LA(2)==10)) {
						// The label wraps the alternative already parsed, not the one that
						// follows. "a ; L: b" gives Alter(CallCCF(Abstract(Variable L, a)), b).
						t=labelF(t);
					}
					else if ((_tokenSet_4.member(LA(1))) && (_tokenSet_5.member(LA(2)))) {
					}
					else {
						throw new NoViableAltException(LT(1), getFilename());
					}
					s=formula0();
					// The third argument is true when the separator text is ";*" or when parsing
					// inside a "times" definition. A plain ";" elsewhere gives false.
					t = new AST.Alter(t, s, LOCAL_BACKTRACK || ast.getText().equals(";*"));
					break;
				}
				// Tokens that may follow a finished formula are end of input, ")", "]" and ".".
				// Anything else after a clause is an error.
				case Token.EOF_TYPE:
				case 12:
				case 22:
				case 29:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			case LITERAL_Failure:
			{
				match(LITERAL_Failure);
				t = AST.Failure;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_6);
		}
		return t;
	}
	
	/**
	 * Parses "def", one or more definitions, "in" and a body. The names are folded left into
	 * PAT.Pair and the values into AST.Pair, and the result is Let(names, Fixpoint(names, values),
	 * body), so every definition can refer to every other. "def f<x>. g = 1. in e" gives the
	 * pattern Pair(Var f, Var g) and the values Pair(f's abstraction, 1).
	 */
	public final AST.Term  defterm() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;Token  ast =null; int nrules = 0;
		AST.Term e = null; AST.Term t2=null;
		PAT.Pattern p1 = null;
		
		try {      // for error handling
			match(LITERAL_def);
			{
			_loop32:
			do {
				// A token that cannot start a definition (identifier, "(" or the times operator)
				// ends the loop. The nrules test makes a def with no definitions at all an error.
				if (LA(1)!=IDENTIFIER && LA(1)!=MULTIPLICATIVEOPERATOR && LA(1)!=23) {
					if ( nrules>=1 ) { break _loop32; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				boolean savedLOCAL_BACKTRACK = LOCAL_BACKTRACK;
				switch ( LA(1)) {
				case MULTIPLICATIVEOPERATOR:
				{
					ast = LT(1);
					match(MULTIPLICATIVEOPERATOR);
					// Any MULTIPLICATIVEOPERATOR other than the text "times" raises a
					// SemanticException, which is reported like a syntax error. The flag is then
					// set for this definition only.
					if (!( ast.getText().equals("times") )) throw new SemanticException(" ast.getText().equals(\"times\") ");
					LOCAL_BACKTRACK = true;
					break;
				}
				case IDENTIFIER:
				case 23:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				// The name is either an identifier or a parenthesised operator. Both come back as
				// plain text, so "(`plus`)" defines the name "plus".
				String name2 = defname();
				AST.Term e2;
				switch ( LA(1)) {
				case 16:	// "<"
				{
					e2=rhsrule(name2);
					{
					_loop30:
					do {
						// further rules for the same name are joined as alternatives
						if (((LA(1)==IDENTIFIER||LA(1)==23)) && ((LA(2) >= 16 && LA(2) <= 20)) && (LA(1)==IDENTIFIER&&LT(1).getText().equals(name2) ||
								LT(1).getText().equals("(") && LT(2).getText().equals(name2)
							)) {
							// The lookahead above accepts a further rule only when it names the
							// same definition again and its second token is numbered 16 to 20. A
							// rule for a different name ends this loop, and the outer loop starts
							// a new definition.
							name2 = defname();
							AST.Term e3 =rhsrule(name2);
							// Rules are joined to the left, so three rules r1 r2 r3 give
							// Alter(Alter(r1, r2), r3). Only LOCAL_BACKTRACK decides the flag
							// here, since rules have no ";*" form.
							e2 =  new AST.Alter(e2,e3,LOCAL_BACKTRACK);
						}
						else {
							break _loop30;
						}
						
					} while (true);
					}
					// A single rule is still the Bind(NameOcc $ACC, Abstract(pattern, body, name))
					// built by rhsrule, so its abstraction is taken out directly. Several rules
					// are combined under a fresh abstraction over $ACC named after the definition,
					// which makes every rule match the same argument.
					if (e2 instanceof AST.Bind)
					e2 = ((AST.Bind) e2).proc;
					else {
					e2 = new AST.Abstract(new PAT.Variable("$ACC"), e2, name2);
					}
					break;
				}
				case 28:	// "="
				{
					// A "= formula ." definition uses the formula as the value unchanged, with no
					// $ACC wrapping.
					e2=rhsvalue();
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				// Restoring here makes the "times" flag apply to this definition only. The next
				// definition in the same def block starts from the enclosing value.
				LOCAL_BACKTRACK = savedLOCAL_BACKTRACK;
				// The first definition stands alone. Each later one is paired onto the left, so
				// three names a b c give Pair(Pair(a, b), c), with the values in the same shape.
				if (p1==null) {
				p1 = new PAT.Variable(name2);
				t2 = e2;
				} else {
				p1 = new PAT.Pair(p1, new PAT.Variable(name2));
				t2 = new AST.Pair(t2,e2); }
				nrules++;
			} while (true);
			}
			match(LITERAL_in);
			e=formula0();
			t=new AST.Let(p1, new AST.Fixpoint(p1, t2), e);
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_3);
		}
		return t;
	}
	
	/**
	 * Parses ">" pattern ":" formula into Abstract(pattern, formula). "> x : x" gives
	 * Abstract(Variable x, NameOcc x).
	 */
	public final AST.Term  lambdaterm() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		AST.Term e = null; PAT.Pattern p = null;
		
		try {      // for error handling
			p=formal();
			match(10);	// ":"
			e=formula0();
			t=new AST.Abstract(p, e);
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_3);
		}
		return t;
	}
	
	/**
	 * A clause is a literal, optionally followed by a continuation that receives the literal as
	 * its input. When the next token already ends a formula, the clause is AST.Nil. "a >x, b"
	 * gives Bind(NameOcc a, Abstract(Variable x, NameOcc b)).
	 */
	public final AST.Term  clause0() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case 11:
			case 15:
			case 16:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				t=literal0();
				{
				switch ( LA(1)) {
				case 11:
				case 13:
				case 14:
				case 30:
				{
					t=clause1(t);
					break;
				}
				case Token.EOF_TYPE:
				case SEMI:
				case 12:
				case 22:
				case 29:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			case Token.EOF_TYPE:
			case SEMI:
			case 12:
			case 22:
			case 29:
			{
				t = AST.Nil;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_7);
		}
		return t;
	}
	
	/**
	 * The caller has already seen an identifier followed by ":". The label name is bound around u,
	 * the alternative that precedes the label, through CallCCF.
	 */
	public final AST.Term  labelF(
		AST.Term u
	) throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
						
		Token  ast = null;
		
		try {      // for error handling
			ast = LT(1);
			match(IDENTIFIER);
			match(10);	// ":"
			t= new AST.CallCCF(new AST.Abstract(
					new PAT.Variable(ast.getText()),u));
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_8);
		}
		return t;
	}
	
	/**
	 * Alternatives inside "(: ... )" that follow an input y. Each alternative starts from the
	 * continuation applied to NameOcc $ACC rather than from a literal. "Failure" is allowed as an
	 * alternative, and only ")" may end the list.
	 */
	public final AST.Term  formula1(
		AST.Term y
	) throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t = null;  AST.Term s = null;
		Token  ast = null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 11:
			case 13:
			case 14:
			case 30:
			{
				// Using $ACC as the input lets every alternative see the same value. The wrapping
				// at the end binds y to $ACC.
				t=clause1(new AST.NameOcc("$ACC"));
				{
				switch ( LA(1)) {
				case SEMI:
				{
					{
					ast = LT(1);
					match(SEMI);
					switch ( LA(1)) {
					case LITERAL_Failure:
					case 11:
					case 13:
					case 14:
					case 30:
					{
						break;
					}
					case IDENTIFIER:
					{
						// One token of lookahead is enough here: an alternative in this form
						// cannot start with an identifier, so an identifier after ";" must be a
						// label.
						t=labelF(t);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					// The tail is parsed by formula1 again and so comes back already wrapped as
					// Bind($ACC, Abstract($ACC, ...)). That passes the same value on to the later
					// alternatives.
					s=formula1(new AST.NameOcc("$ACC"));
					t = new AST.Alter(t, s, LOCAL_BACKTRACK || ast.getText().equals(";*"));
					break;
				}
				case 12:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				// Applies the whole alternation to y. "y (: >a, b ; >c, d)" yields Bind(y,
				// Abstract($ACC, Alter(first, tail))).
				t = new AST.Bind(y, new AST.Abstract(
					new PAT.Variable("$ACC"), t));
				break;
			}
			case LITERAL_Failure:
			{
				match(LITERAL_Failure);
				t = AST.Failure;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_9);
		}
		return t;
	}
	
	/**
	 * A continuation applied to the value x. "(: ... )" applies alternatives to x. "," or "->"
	 * binds x to the pattern $_ and runs a clause. ">" pattern binds x to that pattern, then
	 * either stops or runs a clause.
	 */
	public final AST.Term  clause1(
		AST.Term x
	) throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t = null;  AST.Term r = null; PAT.Pattern p = null;
		boolean b[]={false};
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 11:	// "(:"
			{
				match(11);
				r=formula1(x);
				match(12);	// ")"
				// The alternatives run inside an abstraction over $fail, so a "->" clause or a
				// negation inside can refer to NameOcc $fail.
				r=new AST.CallCCF(new AST.Abstract(
					new PAT.Variable("$fail"),
					r));
				{
				switch ( LA(1)) {
				case 11:
				case 13:
				case 14:
				case 30:
				{
					// Continuations chain: the result of "(: ... )" becomes the input of the next
					// one, as in "x (: >a, a) >b, b".
					r=clause1(r);
					break;
				}
				case Token.EOF_TYPE:
				case SEMI:
				case 12:
				case 22:
				case 29:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				t=r;
				break;
			}
			case 13:
			case 14:
			{
				t=body1(x,new PAT.Variable("$_"));
				break;
			}
			case 30:
			{
				p = formal();
				{
				switch ( LA(1)) {
				case Token.EOF_TYPE:
				case SEMI:
				case 12:
				case 22:
				case 29:
				{
					// A pattern with no following clause still matches x, but its body is Nil. "x
					// >y" gives Bind(x, Abstract(Variable y, Nil)).
					t = new AST.Bind(x, new AST.Abstract(p, AST.Nil));
					break;
				}
				case 13:
				case 14:
				{
					t=body1(x,p);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_7);
		}
		return t;
	}
	
	/**
	 * A single value: an expression, a parenthesised formula "(: ... )" with its own $fail
	 * binding, or a negation "~" applied to another literal0. Unlike clause1's "(:" form, this one
	 * reads a full formula0 with no input value.
	 */
	public final AST.Term  literal0() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case 16:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				t=expression();
				break;
			}
			case 11:	// "(:"
			{
				match(11);
				t=formula0();
				t=new AST.CallCCF(new AST.Abstract(
					new PAT.Variable("$fail"),
					t));
				match(12);	// ")"
				break;
			}
			case 15:	// "~"
			{
				match(15);
				t=literal0();
				// Negation runs the operand and passes its result to $fail, with Nil as the other
				// alternative. The whole thing is wrapped so that $fail refers to this negation's
				// own exit. "~ ~ a" nests two such wrappers.
				t = new AST.CallCCF( 
						new AST.Abstract(
							new PAT.Variable("$fail"), 
							new AST.Alter(
									new AST.Bind(t, new AST.NameOcc("$fail")), 
									AST.Nil, LOCAL_BACKTRACK)));
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_10);
		}
		return t;
	}
	
	/**
	 * Reads ">" followed by a possibly empty pattern tuple. "> :" gives PAT.Nil, so a lambda or
	 * continuation may ignore its input.
	 */
	public final PAT.Pattern  formal() throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p = null;
		
		try {      // for error handling
			match(30);	// ">"
			p=pattuple0();
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_11);
		}
		return p;
	}
	
	/**
	 * Both forms bind x to p and continue with a clause. An optional label "L :" right after the
	 * separator wraps x, the input, through labelS. The one-element arrays only hold the clause
	 * result.
	 */
	public final AST.Term  body1(
		AST.Term x, PAT.Pattern p
	) throws RecognitionException, TokenStreamException {
		AST.Term b ;
		
		b=null;
		AST.Term y[]=new AST.Term[1];
		AST.Term t[]=new AST.Term[1];
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 13:	// ","
			{
				match(13);
				// As in formula0, two tokens tell a label "L :" apart from a clause that starts
				// with an identifier.
				if ((LA(1)==IDENTIFIER) && (LA(2)==10)) {
					x = labelS(x);
				}
				else if ((_tokenSet_12.member(LA(1))) && (_tokenSet_5.member(LA(2)))) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				y[0]=clause0();
				b = new AST.Bind(x, new AST.Abstract(p, y[0]));
				break;
			}
			case 14:	// "->"
			{
				match(14);
				if ((LA(1)==IDENTIFIER) && (LA(2)==10)) {
					x = labelS(x);
				}
				else if ((_tokenSet_12.member(LA(1))) && (_tokenSet_5.member(LA(2)))) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				t[0]=clause0();
				// "->" adds a second alternative, Bind(Nil, NameOcc $fail), after the clause. ","
				// runs the clause with no such alternative.
				t[0] = new AST.Alter(t[0], new AST.Bind(AST.Nil, new AST.NameOcc("$fail")), LOCAL_BACKTRACK);
				b = new AST.Bind(x, new AST.Abstract(p, t[0]));
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_7);
		}
		return b;
	}
	
	/**
	 * Binds the label name around the input value x through CallCCS. labelF uses CallCCF and wraps
	 * an alternative instead.
	 */
	public final AST.Term  labelS(
		AST.Term x
	) throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
						
		Token  ast = null;
		
		try {      // for error handling
			ast = LT(1);
			match(IDENTIFIER);
			match(10);	// ":"
			t= new AST.CallCCS(new AST.Abstract(
					new PAT.Variable(ast.getText()),x));
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_12);
		}
		return t;
	}
	
	/**
	 * Either a bare argument list "<...", or a term optionally followed by arguments. The argument
	 * goes first in the Bind, so "f < 1 2" becomes Bind(Pair(1, 2), NameOcc f), the same shape the
	 * operator rules build.
	 */
	public final AST.Term  expression() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		AST.Term l = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 16:	// "<"
			{
				t=actual();
				break;
			}
			case STRING:
			case IDENTIFIER:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				t=term();
				{
				switch ( LA(1)) {
				case 16:
				{
					l=actual();
					t = new AST.Bind(l,t);
					break;
				}
				case Token.EOF_TYPE:
				case SEMI:
				case 11:
				case 12:
				case 13:
				case 14:
				case 22:
				case 29:
				case 30:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_10);
		}
		return t;
	}
	
	/**
	 * The loosest operators: backtick names between relational terms, grouped to the left. "a `f`
	 * b `g` c" gives Bind(Pair(Bind(Pair(a, b), f), c), g).
	 */
	public final AST.Term  term() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		AST.Term t1 = null;  String id = null;
		
		try {      // for error handling
			t=relationalterm();
			{
			_loop14:
			do {
				// A backtick is taken as an infix operator only when an identifier follows it.
				// Otherwise the loop ends and the token is left for the caller.
				if ((LA(1)==20) && (LA(2)==IDENTIFIER)) {
					id = nameoperator();
					t1=relationalterm();
					t = new AST.Bind(new AST.Pair(t,t1),new AST.NameOcc(id));
				}
				else {
					break _loop14;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Reads "<" and then a tuple, or nothing when the next token ends the expression. "f <"
	 * therefore applies f to AST.Nil.
	 */
	public final AST.Term  actual() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		try {      // for error handling
			match(16);	// "<"
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				t=tuple();
				break;
			}
			case Token.EOF_TYPE:
			case SEMI:
			case 11:
			case 12:
			case 13:
			case 14:
			case 22:
			case 29:
			case 30:
			{
				t = AST.Nil;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_10);
		}
		return t;
	}
	
	/**
	 * Items are whole terms, nested to the right: "1 2 3" gives Pair(1, Pair(2, 3)). ":" is among
	 * the closers because a result tuple in a rule body may be followed by ":" and a formula.
	 */
	public final AST.Term  tuple() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		AST.Term l = null;
		
		try {      // for error handling
			t=term();
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				l=tuple();
				t = new AST.Pair(t,l);
				break;
			}
			case Token.EOF_TYPE:
			case SEMI:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 22:
			case 29:
			case 30:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_14);
		}
		return t;
	}
	
	/**
	 * One optional relational operator, with the right operand parsed again as a relationalterm.
	 * "a R b R c" gives Bind(Pair(a, Bind(Pair(b, c), R)), R), grouping to the right, unlike the
	 * additive and multiplicative loops.
	 */
	public final AST.Term  relationalterm() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;Token  ast = null;
		AST.Term t1 = null;
		
		try {      // for error handling
			t=additiveterm();
			{
			// The operator is taken only when the token after it is in lookahead set 15. Otherwise
			// the operand stands alone, provided the following two tokens fit the sets tested
			// below.
			if ((LA(1)==RELATIONALOPERATOR) && (_tokenSet_15.member(LA(2)))) {
				ast = LT(1);
				match(RELATIONALOPERATOR);
				t1=relationalterm();
				t = new AST.Bind(new AST.Pair(t,t1),
					new AST.NameOcc(ast.getText()));
			}
			else if ((_tokenSet_13.member(LA(1))) && (_tokenSet_5.member(LA(2)))) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Reads "`" identifier "`" and returns the identifier text, so "`mod`" gives "mod". term,
	 * operator, pattermtail and patmonterm all call it.
	 */
	public final String  nameoperator() throws RecognitionException, TokenStreamException {
		String id ;
		
		id = null; Token  ast = null;
		
		try {      // for error handling
			match(20);	// "`"
			ast = LT(1);
			match(IDENTIFIER);
			match(20);	// "`"
			id = ast.getText();
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return id;
	}
	
	/**
	 * Additive operators group to the left over multiplicative terms. "a op b op c" gives
	 * Bind(Pair(Bind(Pair(a, b), op), c), op), where op is the operator's token text.
	 */
	public final AST.Term  additiveterm() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;Token  ast = null;
		AST.Term t1=null;
		
		try {      // for error handling
			t=multiplicativeterm();
			{
			_loop21:
			do {
				if ((LA(1)==ADDITIVEOPERATOR) && (_tokenSet_15.member(LA(2)))) {
					ast = LT(1);
					match(ADDITIVEOPERATOR);
					t1=multiplicativeterm();
					t = new AST.Bind(new AST.Pair(t,t1),
						new AST.NameOcc(ast.getText()));
				}
				else {
					break _loop21;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Same left grouping as additiveterm one level tighter, so multiplicative operators bind
	 * before additive ones.
	 */
	public final AST.Term  multiplicativeterm() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;Token  ast = null;
		AST.Term t1 = null;
		
		try {      // for error handling
			t=unaryterm();
			{
			_loop24:
			do {
				if ((LA(1)==MULTIPLICATIVEOPERATOR) && (_tokenSet_15.member(LA(2)))) {
					ast = LT(1);
					match(MULTIPLICATIVEOPERATOR);
					t1=unaryterm();
					t = new AST.Bind(new AST.Pair(t,t1),
							new AST.NameOcc(ast.getText()));
				}
				else {
					break _loop24;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Either a primary, or an operator used as a prefix or as a value. "`neg` x" gives
	 * Bind(NameOcc x, NameOcc "unary_neg"). An operator with no operand after it becomes NameOcc
	 * of its own text, so it can be passed like a variable.
	 */
	public final AST.Term  unaryterm() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;String op;
		AST.Term t1 = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case 21:
			case 23:
			case INTEGER:
			{
				t=primary();
				break;
			}
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			{
				op=operator();
				{
				// Two tokens decide whether an operand follows the operator. If none does, the
				// operator is a value and the prefix naming is not used.
				if ((_tokenSet_15.member(LA(1))) && (_tokenSet_16.member(LA(2)))) {
					t1=unaryterm();
					t = new AST.Bind(t1,
						new AST.NameOcc("unary_"+op));
				}
				else if ((_tokenSet_13.member(LA(1))) && (_tokenSet_5.member(LA(2)))) {
					t = new AST.NameOcc(op);
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Returns the text of a relational, additive or multiplicative operator token, or the name
	 * inside backticks. defname and unaryterm use the text as a name.
	 */
	public final String  operator() throws RecognitionException, TokenStreamException {
		String id ;
		
		id=null;Token  ast = null,ast2 = null,ast3 = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case RELATIONALOPERATOR:
			{
				ast = LT(1);
				match(RELATIONALOPERATOR);
				id = ast.getText();
				break;
			}
			case ADDITIVEOPERATOR:
			{
				ast2 = LT(1);
				match(ADDITIVEOPERATOR);
				id = ast2.getText();
				break;
			}
			case MULTIPLICATIVEOPERATOR:
			{
				ast3 = LT(1);
				match(MULTIPLICATIVEOPERATOR);
				id = ast3.getText();
				break;
			}
			case 20:	// "`"
			{
				id=nameoperator();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return id;
	}
	
	/**
	 * The atoms: literals, variable names, brackets and parentheses. A bracket either holds a
	 * list, or a rule body that is wrapped as a parameterless abstraction and handed to NameOcc
	 * "Solutions". Parentheses hold a full specialform, so a def, a lambda or alternatives can
	 * appear inside an expression.
	 */
	public final AST.Term  primary() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case INTEGER:
			{
				t=literal();
				break;
			}
			case IDENTIFIER:
			{
				t=variableocc();
				break;
			}
			case 21:	// "["
			{
				match(21);
				{
				if ((_tokenSet_17.member(LA(1))) && (_tokenSet_16.member(LA(2)))) {
					t=list();
				}
				else if (((LA(1)==10 || LA(1)==22 || LA(1)==30)) && (_tokenSet_18.member(LA(2)))) {
					t=rhsrulebody();
					t = new AST.Bind(
						 new AST.Abstract(PAT.Nil,t),
						 new AST.NameOcc("Solutions"));
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
				}
				match(22);	// "]"
				break;
			}
			case 23:	// "("
			{
				match(23);
				t=specialform();
				match(12);	// ")"
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Builds a NameOcc from the identifier text. Nothing checks here whether the name is bound.
	 */
	public final AST.Term  variableocc() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t=null; Token  ast;
		
		try {      // for error handling
			ast = LT(1);
			match(IDENTIFIER);
			t = new AST.NameOcc(ast.getText());
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Converts a STRING or INTEGER token into an AST.Literal of the matching STD type. For strings
	 * the first character of the token text is dropped, as in directive.
	 */
	public final AST.Literal  literal() throws RecognitionException, TokenStreamException {
		AST.Literal t ;
		
		t=null; Token  ast = null; Token ast2=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			{
				ast = LT(1);
				match(STRING);
				t = new AST.Literal(ast.getText().substring(1),STD.String);
				break;
			}
			case INTEGER:
			{
				ast2 = LT(1);
				match(INTEGER);
				// Integer.decode also accepts "0x"/"#" hex and a leading-zero octal, so "010" is 8
				// and "0x1F" is 31. Text beyond int range, or "09", is reported as a syntax error.
				try { t = new AST.Literal(Integer.decode(ast2.getText()),STD.Int); }
				catch (NumberFormatException nfe) {
					// Carries the number token's own line and column, so the catch below reports
					// it in the usual "line/column" form instead of a NumberFormatException
					// leaving the parser.
					throw new RecognitionException(nfe.getMessage(), getFilename(), ast2.getLine(), ast2.getColumn());
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_13);
		}
		return t;
	}
	
	/**
	 * Builds a cons chain to the right. "[1 2]" gives Bind(Pair(1, Bind(Pair(2, Bind(Nil, nil)),
	 * cons)), cons). The closing "]" is left for primary to match.
	 */
	public final AST.Term  list() throws RecognitionException, TokenStreamException {
		AST.Term t ;
		
		t = null; AST.Term t2=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case RELATIONALOPERATOR:
			case ADDITIVEOPERATOR:
			case MULTIPLICATIVEOPERATOR:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				t=term();
				t2=list();
				t=  new AST.Bind(new AST.Pair(t,t2),new AST.NameOcc("cons"));
				break;
			}
			case 22:	// "]"
			{
				t = new AST.Bind(AST.Nil,new AST.NameOcc("nil"));
				break;
			}
			case 24:	// "|"
			{
				// After "|" the tail expression replaces the nil terminator, so "[1 | t]" gives
				// Bind(Pair(1, NameOcc t), cons).
				match(24);
				t=expression();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_19);
		}
		return t;
	}
	
	/**
	 * Reads an optional "> tuple" result part, then an optional ": formula". The result part comes
	 * first, so "> y : p" is accepted and ": p > y" is not.
	 */
	public final AST.Term  rhsrulebody() throws RecognitionException, TokenStreamException {
		AST.Term t;
		
		t = null;
		AST.Term trm = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 10:
			case 22:
			case 29:
			{
				// null marks "no result part", which is different from ">" with an empty tuple:
				// that gives AST.Nil and is still combined below.
				trm = null;
				break;
			}
			case 30:	// ">"
			{
				match(30);
				switch ( LA(1)) {
				case STRING:
				case IDENTIFIER:
				case RELATIONALOPERATOR:
				case ADDITIVEOPERATOR:
				case MULTIPLICATIVEOPERATOR:
				case 20:
				case 21:
				case 23:
				case INTEGER:
				{
					trm=tuple();
					break;
				}
				case 10:
				case 22:
				case 29:
				{
					trm = AST.Nil;
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			switch ( LA(1)) {
			case 22:
			case 29:
			{
				{
				// With no ":" part the body is AST.Nil, so "<x > x ." returns its argument through
				// the result part alone.
				t = AST.Nil;
				}
				break;
			}
			case 10:	// ":"
			{
				match(10);
				{
				t=formula0();
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			// The result tuple is attached only when a ">" was present. "<x > y : p ." gives
			// result(p, y).
			if ( trm != null )  t = AST.result(t,trm);
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_20);
		}
		return t;
	}
	
	/**
	 * Returns the defined name: an identifier, or an operator in parentheses. Because operators
	 * come back as their text, "(op)" defines the same name that infix uses of op look up through
	 * NameOcc.
	 */
	public final String  defname() throws RecognitionException, TokenStreamException {
		String name2 ;
		
		name2 = null; Token v = null;String op2;
		
		try {      // for error handling
			switch ( LA(1)) {
			case IDENTIFIER:
			{
				v = LT(1);
				match(IDENTIFIER);
				name2=v.getText();
				break;
			}
			case 23:	// "("
			{
				match(23);
				op2 = operator();
				match(12);	// ")"
				name2=op2;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_21);
		}
		return name2;
	}
	
	/**
	 * Reads one rule "<patterns body ." and matches its pattern against $ACC. "<x y > x ." gives
	 * Bind(NameOcc $ACC, Abstract(Pair(x, y), result(Nil, x), name)). defterm later takes out the
	 * abstraction when this is the only rule.
	 */
	public final AST.Term  rhsrule(
		String name
	) throws RecognitionException, TokenStreamException {
		AST.Term e2 ;
		
		e2 = null;PAT.Pattern pt;
		
		try {      // for error handling
			match(16);	// "<"
			pt = pattuple0();
			e2 = rhsrulebody();
			match(29);	// "."
			e2 = new AST.Bind(new AST.NameOcc("$ACC"),new AST.Abstract(pt,e2,name));
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_22);
		}
		return e2;
	}
	
	/**
	 * Reads "= formula ." for a value definition. The closing "." belongs to this rule, so the
	 * formula must stop before it.
	 */
	public final AST.Term  rhsvalue() throws RecognitionException, TokenStreamException {
		AST.Term e2 ;
		
		e2 = null;
		
		try {      // for error handling
			match(28);	// "="
			e2 = formula0();
			match(29);	// "."
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_22);
		}
		return e2;
	}
	
	/**
	 * A possibly empty pattern tuple. PAT.Nil is returned when the next token closes it, so "<"
	 * followed directly by "." gives a rule that takes Nil.
	 */
	public final PAT.Pattern  pattuple0() throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				p=pattuple();
				break;
			}
			case Token.EOF_TYPE:
			case SEMI:
			case 10:
			case 12:
			case 13:
			case 14:
			case 22:
			case 29:
			case 30:
			{
				p=PAT.Nil;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_23);
		}
		return p;
	}
	
	/**
	 * The full pattern form, allowed inside parentheses and after "|" in a list pattern. An
	 * identifier followed by "<" is a constructor; "Yes" and "No" get their own pattern kinds. An
	 * identifier followed by an additive operator or a backtick starts an operator tail, and one
	 * followed by ")" or "]" is a plain variable.
	 */
	public final PAT.Pattern  pattern() throws RecognitionException, TokenStreamException {
		PAT.Pattern t ;
		
		t=null;
		Token v2 = null;
		
		try {      // for error handling
			if ((LA(1)==IDENTIFIER) && (_tokenSet_24.member(LA(2)))) {
				{
				v2 = LT(1);
				match(IDENTIFIER);
				{
				switch ( LA(1)) {
				case 16:
				{
					t=patparam();
					// Only the exact names "Yes" and "No" are special. Any other name gives
					// Constructor(name, params), so "(Just <x)" gives Constructor("Just", Variable
					// x).
					if (v2.getText().equals("Yes")) t=new PAT.Yes(t);
					else {
							if (v2.getText().equals("No")) t=new PAT.No(t);
							else t=new PAT.Constructor(v2.getText(),t);
							}
					break;
				}
				case ADDITIVEOPERATOR:
				case 20:
				{
					t=pattermtail(new PAT.Variable(v2.getText()));
					break;
				}
				case 12:
				case 22:
				{
					t=new PAT.Variable(v2.getText());
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				}
			}
			else if ((LA(1)==16)) {
				t=patparam();
			}
			else if ((_tokenSet_25.member(LA(1))) && (_tokenSet_26.member(LA(2)))) {
				t=patmonterm();
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_27);
		}
		return t;
	}
	
	/**
	 * Reads "<" and a pattern tuple. The closer is left to the caller.
	 */
	public final PAT.Pattern  patparam() throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p= null;
		
		try {      // for error handling
			match(16);	// "<"
			p=pattuple0();
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_27);
		}
		return p;
	}
	
	/**
	 * Extends a pattern t0. "n + 1" gives Plus(Variable n, "+", 1). "x `cons` xs" gives
	 * Constructor("cons", Pair(x, xs)), the same shape as term's infix Bind. The right side is a
	 * whole patterm, so "a `f` b `g` c" groups to the right as f over a and g(b, c).
	 */
	public final PAT.Pattern  pattermtail(
		PAT.Pattern t0
	) throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p = null;	Token  ast = null; Token ast2=null;
		String name;
		
		try {      // for error handling
			switch ( LA(1)) {
			case ADDITIVEOPERATOR:
			{
				ast = LT(1);
				match(ADDITIVEOPERATOR);
				ast2 = LT(1);
				match(INTEGER);
				// "n + 1" matches a number as variable plus constant. Integer.decode rules apply
				// to the constant, so "010" means 8, and a constant that they refuse is a syntax error.
				try { p = new PAT.Plus(t0,ast.getText(),Integer.decode(ast2.getText())); }
				catch (NumberFormatException nfe) {
					throw new RecognitionException(nfe.getMessage(), getFilename(), ast2.getLine(), ast2.getColumn());
				}
				break;
			}
			case 20:	// "`"
			{
				name = nameoperator();
				p=patterm();
				p = new PAT.Constructor(name,new PAT.Pair(t0,p));
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_28);
		}
		return p;
	}
	
	/**
	 * A backtick prefix gives Constructor("unary_"+name, operand), the same naming unaryterm uses
	 * for prefix operators, so "`neg` x" matches what "`neg` x" builds. Otherwise it is a primary
	 * pattern.
	 */
	public final PAT.Pattern  patmonterm() throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p=null;
		String op=""; PAT.Pattern p2=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 20:	// "`"
			{
				{
				op=nameoperator();
				p2=patmonterm();
				p = new PAT.Constructor("unary_"+op,p2);
				}
				break;
			}
			case STRING:
			case IDENTIFIER:
			case 21:
			case 23:
			case INTEGER:
			{
				p=patprimary();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_29);
		}
		return p;
	}
	
	/**
	 * Nests patterns to the right like tuple, so "a b c" gives Pair(a, Pair(b, c)) and lines up
	 * with the values built by tuple.
	 */
	public final PAT.Pattern  pattuple() throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p= null;
		PAT.Pattern p2 = null;
		
		try {      // for error handling
			p=patterm();
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				p2=pattuple();
				p = new PAT.Pair(p,p2);
				break;
			}
			case Token.EOF_TYPE:
			case SEMI:
			case 10:
			case 12:
			case 13:
			case 14:
			case 22:
			case 29:
			case 30:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_23);
		}
		return p;
	}
	
	/**
	 * An operator tail is taken only when an additive operator or backtick is followed by an
	 * identifier or integer. Otherwise the pattern ends, provided the next two tokens fit the sets
	 * below.
	 */
	public final PAT.Pattern  patterm() throws RecognitionException, TokenStreamException {
		PAT.Pattern p ;
		
		p=null;
		
		try {      // for error handling
			p=patmonterm();
			{
			if (((LA(1)==ADDITIVEOPERATOR || LA(1)==20)) && ((LA(2)==IDENTIFIER || LA(2)==INTEGER))) {
				p=pattermtail(p);
			}
			else if ((_tokenSet_28.member(LA(1))) && (_tokenSet_30.member(LA(2)))) {
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_28);
		}
		return p;
	}
	
	/**
	 * Literal patterns wrap the same AST.Literal that literal() builds, so string and number rules
	 * are the same as in expressions. Brackets give list patterns and parentheses a full pattern.
	 */
	public final PAT.Pattern  patprimary() throws RecognitionException, TokenStreamException {
		PAT.Pattern c ;
		
		c=null;
		Token ast = null;AST.Literal t;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case INTEGER:
			{
				t=literal();
				c= new PAT.Constant(t);
				break;
			}
			case IDENTIFIER:
			{
				ast = LT(1);
				match(IDENTIFIER);
				c = new PAT.Variable(ast.getText());
				break;
			}
			case 21:	// "["
			{
				match(21);
				c=patlist();
				match(22);	// "]"
				break;
			}
			case 23:	// "("
			{
				match(23);
				c=pattern();
				match(12);	// ")"
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_29);
		}
		return c;
	}
	
	/**
	 * Mirrors list: "[a b]" gives Constructor("cons", Pair(a, Constructor("cons", Pair(b,
	 * Constructor("nil", PAT.Nil))))). After "|" a pattern replaces the nil end.
	 */
	public final PAT.Pattern  patlist() throws RecognitionException, TokenStreamException {
		PAT.Pattern c ;
		
		c=null;PAT.Pattern res=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			case IDENTIFIER:
			case 20:
			case 21:
			case 23:
			case INTEGER:
			{
				c=patterm();
				res=patlist();
				c=  new PAT.Constructor("cons",new PAT.Pair(c,res));
				break;
			}
			case 22:	// "]"
			{
				c = new PAT.Constructor("nil",PAT.Nil);
				break;
			}
			case 24:	// "|"
			{
				match(24);
				c=pattern();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_19);
		}
		return c;
	}
	
	/**
	 * Alternatives separated by ";" form a right-nested Sum: "a ; b ; c" gives Sum(a, Sum(b, c)).
	 * The formula ends at ")" or at a declaration's ".".
	 */
	public final ALG.Structure  typeFormula() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null; ALG.Structure term2=null;
		
		try {      // for error handling
			term=typeFormula1();
			{
			switch ( LA(1)) {
			case SEMI:
			{
				match(SEMI);
				term2 = typeFormula();
				term = new ALG.Sum(term, term2);
				break;
			}
			case 12:
			case 29:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_31);
		}
		return term;
	}
	
	/**
	 * An identifier followed by "<" names a constructor for the clause that follows, giving
	 * ConstructorTag(name, clause). Anything else is an untagged clause.
	 */
	public final ALG.Structure  typeFormula1() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null;
		Token seltag = null;
		
		try {      // for error handling
			if ((LA(1)==IDENTIFIER) && (LA(2)==16)) {
				seltag = LT(1);
				match(IDENTIFIER);
				match(16);	// "<"
				term=typeClause();
				term = new ALG.ConstructorTag(seltag.getText(), term);
			}
			else if ((_tokenSet_32.member(LA(1))) && (_tokenSet_33.member(LA(2)))) {
				term=typeClause();
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_34);
		}
		return term;
	}
	
	/**
	 * Comma-separated parts form a right-nested Product. An empty clause gives ALG.One, so "c< ;"
	 * tags ALG.One with "c".
	 */
	public final ALG.Structure  typeClause() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null;
		ALG.Structure term2=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case IDENTIFIER:
			case 23:
			case INTEGER:
			{
				term=typeClause1();
				switch ( LA(1)) {
				case SEMI:
				case 12:
				case 29:
				{
					break;
				}
				case 13:	// ","
				{
					match(13);
					term2 = typeClause();
					term = new ALG.Product(term, term2);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				break;
			}
			case SEMI:
			case 12:
			case 29:
			{
				term = ALG.One;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_34);
		}
		return term;
	}
	
	public final ALG.Structure  typeClause1() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null;
		Token v = null;
		
		try {      // for error handling
			// An identifier followed by ">" is a selector name for the type expression after it,
			// so "head > a" gives SelectorTag("head", NameOcc a).
			if ((LA(1)==IDENTIFIER) && (LA(2)==30)) {
				v = LT(1);
				match(IDENTIFIER);
				match(30);	// ">"
				term=typeExpression();
				term = new ALG.SelectorTag(v.getText(), term);
			}
			else if (((LA(1)==IDENTIFIER || LA(1)==23 || LA(1)==INTEGER)) && (_tokenSet_35.member(LA(2)))) {
				term=typeExpression();
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_36);
		}
		return term;
	}
	
	/**
	 * "->" groups to the right: "a -> b -> c" gives Function(a, Function(b, c)).
	 */
	public final ALG.Structure  typeExpression() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null; ALG.Structure term2=null;
		
		try {      // for error handling
			term=typeTerm();
			switch ( LA(1)) {
			case SEMI:
			case 12:
			case 13:
			case 29:
			{
				break;
			}
			case 14:	// "->"
			{
				match(14);
				term2 = typeExpression();
				term = new ALG.Function(term,term2);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_36);
		}
		return term;
	}
	
	/**
	 * A name followed by at least one argument is an applied type. "List a" gives NameOcc("List",
	 * [NameOcc("a", [])]). Without arguments, a single typeLiteral is read.
	 */
	public final ALG.Structure  typeTerm() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null; String name; List lst=new ArrayList();
		
		try {      // for error handling
			// The first branch is taken only when the second token can start an argument, so it
			// always finds at least one argument. The count check below repeats that rule.
			if (((LA(1)==IDENTIFIER || LA(1)==INTEGER)) && ((LA(2)==IDENTIFIER || LA(2)==23 || LA(2)==INTEGER))) {
				name=typeName();
				{
				int _cnt112=0;
				_loop112:
				do {
					if ((LA(1)==IDENTIFIER || LA(1)==23 || LA(1)==INTEGER)) {
						term=typeLiteral();
						lst.add(term);
					}
					else {
						if ( _cnt112>=1 ) { break _loop112; } else {throw new NoViableAltException(LT(1), getFilename());}
					}
					
					_cnt112++;
				} while (true);
				}
				term = new ALG.NameOcc(name,
						(ALG.Structure[]) lst.toArray(new ALG.Structure[lst.size()])
						);
			}
			else if (((LA(1)==IDENTIFIER || LA(1)==23 || LA(1)==INTEGER)) && (_tokenSet_35.member(LA(2)))) {
				term=typeLiteral();
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_37);
		}
		return term;
	}
	
	/**
	 * Integer tokens are kept as their text here, not decoded, so "010" stays "010" as a type
	 * name.
	 */
	public final String  typeName() throws RecognitionException, TokenStreamException {
		String name ;
		
		name = null; Token i = null; Token s = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case IDENTIFIER:
			{
				i = LT(1);
				match(IDENTIFIER);
				name = i.getText();
				break;
			}
			case INTEGER:
			{
				s = LT(1);
				match(INTEGER);
				name=s.getText();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_35);
		}
		return name;
	}
	
	/**
	 * A bare name becomes NameOcc with an empty argument array. Parentheses allow a whole
	 * typeFormula, including ";" sums, as a single argument.
	 */
	public final ALG.Structure  typeLiteral() throws RecognitionException, TokenStreamException {
		ALG.Structure term ;
		
		term = null; String name;
		
		try {      // for error handling
			switch ( LA(1)) {
			case IDENTIFIER:
			case INTEGER:
			{
				name=typeName();
				term = new ALG.NameOcc(name,new ALG.Structure[0]);
				break;
			}
			case 23:	// "("
			{
				match(23);
				term=typeFormula();
				match(12);	// ")"
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException exc) {
			reportError(exc);
			consume();
			consumeUntil(_tokenSet_35);
		}
		return term;
	}
	
	
	/**
	 * Indices must match the token type numbers, so "option" must stay at 5 (LITERAL_option) and
	 * "type" at 31 (LITERAL_type). Error messages print these names.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"context\"",
		"\"option\"",
		"STRING",
		"SEMI",
		"\"Failure\"",
		"IDENTIFIER",
		"\":\"",
		"\"(:\"",
		"\")\"",
		"\",\"",
		"\"->\"",
		"\"~\"",
		"\"<\"",
		"RELATIONALOPERATOR",
		"ADDITIVEOPERATOR",
		"MULTIPLICATIVEOPERATOR",
		"\"`\"",
		"\"[\"",
		"\"]\"",
		"\"(\"",
		"\"|\"",
		"INTEGER",
		"\"def\"",
		"\"in\"",
		"\"=\"",
		"\".\"",
		"\">\"",
		"\"type\"",
		"WHITESPACE",
		"COMMENT",
		"NEWLINE",
		"LEFTALTPAREN",
		"LEFTPAREN",
		"RIGHTPAREN",
		"COMMA",
		"TILDE",
		"ARROW",
		"LAMBDA",
		"APPLY",
		"COLON",
		"DOT",
		"BANG",
		"BACKTICK",
		"EQUALS",
		"LEFTBRACKET",
		"RIGHTBRACKET",
		"VERTICALBAR",
		"ESC",
		"DIGIT"
	};
	
	/**
	 * Each _tokenSet_N is a BitSet over token type numbers, built once when the class is
	 * initialised. The rules use the sets for member tests on LA(1) and LA(2), and pass them to
	 * consumeUntil as recovery sets. This first one is sourceUnit's recovery set.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 3334441970L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 3334441938L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 4098L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 587176898L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1879048146L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 541069314L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { 541069442L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = { 1660943298L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = { 4096L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	private static final long[] mk_tokenSet_10() {
		long[] data = { 1614837890L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	private static final long[] mk_tokenSet_11() {
		long[] data = { 541095042L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
	private static final long[] mk_tokenSet_12() {
		long[] data = { 587176642L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
	private static final long[] mk_tokenSet_13() {
		long[] data = { 1677688514L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());
	private static final long[] mk_tokenSet_14() {
		long[] data = { 1614838914L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	private static final long[] mk_tokenSet_15() {
		long[] data = { 46006848L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	private static final long[] mk_tokenSet_16() {
		long[] data = { 1744830418L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	private static final long[] mk_tokenSet_17() {
		long[] data = { 66978368L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());
	private static final long[] mk_tokenSet_18() {
		long[] data = { 1677721538L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());
	private static final long[] mk_tokenSet_19() {
		long[] data = { 4194304L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());
	private static final long[] mk_tokenSet_20() {
		long[] data = { 541065216L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_20 = new BitSet(mk_tokenSet_20());
	private static final long[] mk_tokenSet_21() {
		long[] data = { 268500992L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_21 = new BitSet(mk_tokenSet_21());
	private static final long[] mk_tokenSet_22() {
		long[] data = { 143131136L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_22 = new BitSet(mk_tokenSet_22());
	private static final long[] mk_tokenSet_23() {
		long[] data = { 1614836866L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_23 = new BitSet(mk_tokenSet_23());
	private static final long[] mk_tokenSet_24() {
		long[] data = { 5574656L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_24 = new BitSet(mk_tokenSet_24());
	private static final long[] mk_tokenSet_25() {
		long[] data = { 45089344L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_25 = new BitSet(mk_tokenSet_25());
	private static final long[] mk_tokenSet_26() {
		long[] data = { 66130496L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_26 = new BitSet(mk_tokenSet_26());
	private static final long[] mk_tokenSet_27() {
		long[] data = { 4198400L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_27 = new BitSet(mk_tokenSet_27());
	private static final long[] mk_tokenSet_28() {
		long[] data = { 1676703426L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_28 = new BitSet(mk_tokenSet_28());
	private static final long[] mk_tokenSet_29() {
		long[] data = { 1676965570L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_29 = new BitSet(mk_tokenSet_29());
	private static final long[] mk_tokenSet_30() {
		long[] data = { 1811939266L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_30 = new BitSet(mk_tokenSet_30());
	private static final long[] mk_tokenSet_31() {
		long[] data = { 536875008L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_31 = new BitSet(mk_tokenSet_31());
	private static final long[] mk_tokenSet_32() {
		long[] data = { 578818688L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_32 = new BitSet(mk_tokenSet_32());
	private static final long[] mk_tokenSet_33() {
		long[] data = { 3871341522L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_33 = new BitSet(mk_tokenSet_33());
	private static final long[] mk_tokenSet_34() {
		long[] data = { 536875136L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_34 = new BitSet(mk_tokenSet_34());
	/**
	 * Set 35 serves typeName and typeLiteral as their recovery set. typeClause1 and typeTerm test
	 * LA(2) against it.
	 */
	private static final long[] mk_tokenSet_35() {
		long[] data = { 578843264L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_35 = new BitSet(mk_tokenSet_35());
	/**
	 * Set 36 is the recovery set shared by typeClause1 and typeExpression.
	 */
	private static final long[] mk_tokenSet_36() {
		long[] data = { 536883328L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_36 = new BitSet(mk_tokenSet_36());
	/**
	 * Set 37 is typeTerm's recovery set, and nothing else uses it.
	 */
	private static final long[] mk_tokenSet_37() {
		long[] data = { 536899712L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_37 = new BitSet(mk_tokenSet_37());
	
	}
