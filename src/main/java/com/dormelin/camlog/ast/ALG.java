/*
 * Compiles algebraic structure declarations into entries of a typing environment.
 * Declaration.compile binds each argument name to a type variable under one shared universal
 * Quantifier and builds the scheme of the declared type applied to those variables. It then
 * compiles the body so that every Structure has its type field set, and walks the body twice. The
 * constructors walk puts each ConstructorTag under its tag in gamma, with a Functor that records
 * the Yes/No injections of the Sum branches enclosing it. The selectors walk puts each named
 * SelectorTag into gamma as an Atomic whose combinator projects the field out of the whole value
 * through a chain of Fst, Snd, Match and Content steps. Both walks read type, so compile must run
 * first.
 */
package com.dormelin.camlog.ast;

import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.utl.UTL;

import java.util.Map;

public
class ALG
{
	// ABBREVIATIONS
	public static Structure One = new Application(TYP.Constructor.One);
	
	// STRUCTURE DECLARATION
	public static class Declaration extends TYP.Constructor implements UTL.Prettyprint
	{
		private String args[];
		private Structure struct;
		
		public Declaration(String name, String[] args, Structure struct)
		{
			// The declared type constructor has one argument slot per declared argument name.
			super(name, args.length);
			this.args = args;
			this.struct = struct;
		}
		
		public void compile(Map gamma, Map lexicon) throws TYP.ApplicationException
		{
			// QUANTIFY STRUCTURE ARGUMENTS
			TYP.Quantifier universal = new TYP.Quantifier();
			// Argument names are put into a ShadowMap built on lexicon, and the body is compiled
			// against that map.
			Map scope = new UTL.ShadowMap(lexicon);
			TYP.Ref var[] = new TYP.Ref[args.length];
			for (int i = 0; i < args.length; i++)
			{
				// All variables share one Quantifier, so the scheme generalises over every
				// argument together.
				var[i] = new TYP.Ref(new TYP.Variable(args[i],universal));
				scope.put(args[i],var[i]);
			}
			// QUANTIFIED TYPE APPLICATION
			TYP.Ref tapp = new TYP.Ref(new TYP.Application(this,var));
			// The body is compiled next, and the two walks after it reuse sch as the target type
			// of every constructor and the source type of every selector.
			TYP.Scheme sch = new TYP.Scheme(universal, tapp);
			
			// COMPILE STRUCTURE WRT SCOPE
			struct.compile(scope);
			
			// COMPILE CONSTRUCTORS
			struct.constructors(gamma,Functor.Id,sch);
			
			// COMPILE SELECTORS
			struct.selectors(gamma,CCC.Identity,sch);
		}
		
		public String
		  toString()
		{
			return UTL.compressWhitespace(toString(""));
		}
		
		public String
		  toString(String ind)
		{
			String str = name+" ";
			for (int i = 0; i < args.length; i++)
			{
				str = str+args[i]+" ";
			}
			// For example a declaration named list with argument a prints as "list a :", then the
			// indented body, then " ." at the end.
			return	   str  
					+  ":"+ind	  
					+  "   "+struct.toString(ind+"   ")
					+  " ."+ind;
		}
	}
	
	// STRUCTURES
	public abstract static class Structure implements UTL.Prettyprint
	{
		/**
		 * Set by compile; the constructors and selectors walks read it, so it must be compiled
		 * first.
		 */
		protected TYP.Ref type;
		
		abstract void
		  compile(Map lexicon) throws TYP.ApplicationException;
		
		/**
		 * By default a structure adds no constructors or selectors; only tags, products and sums
		 * override these walks.
		 */
		void
		  constructors(Map gamma, Functor functor, TYP.Scheme gen)
		{
		}
		
		void
		  selectors(Map gamma, CCC.Combinator context, TYP.Scheme gen)
		{		
		}
		
		public String
			 toString()
		 {
			 return UTL.compressWhitespace(toString(""));
		 }
		
		public abstract String
		  toString(String ind);
	}
	
	public static class
	  ConstructorTag extends Structure
	{
		private String tag;
		private Structure struct;
		
		/**
		 * Set by the constructors walk, and shown by toString only when the indent begins with a
		 * newline.
		 */
		private Constructor con;
		
		public
		  ConstructorTag(String tag, Structure struct)
		{
			this.tag = tag;
			this.struct = struct;
		}
		
		void
		  compile(Map lexicon) throws TYP.ApplicationException
		 {			 
			 struct.compile(lexicon);
			 type = struct.type;
		 }
		
		/**
		 * The constructor's type is a function from the tagged field's type to the declared type,
		 * copied from a scheme under the shared quantifier. The field is then walked again with
		 * the Id functor, because constructors nested inside a field are not injected through the
		 * enclosing sums.
		 */
		void
		  constructors(Map gamma, Functor functor, TYP.Scheme gen)
		{
			// ARGUMENT IS NOT TAGGED - RELEVANT IN SUMS ONLY
			con = new Constructor(tag,functor,
			  new TYP.Scheme(
			    gen.universal,
			    TYP.Function(type,gen.type)).copy());
			// MAP TAG TO SPECIFIC CONSTRUCTOR
			// (see Constructor specializes AST.Atomic)	    					       
			gamma.put(tag,con);					
			// MAP STRUCTURE INTERNALLY
			struct.constructors(gamma,Functor.Id,new TYP.Scheme(gen.universal,type));
		}
		
		void
		  selectors(Map gamma, CCC.Combinator context, TYP.Scheme gen)
		 {
			 struct.selectors(gamma,context,gen);
		 }
		
		public String
		  toString(String ind)
		{
			return		   tag
					+  (ind.startsWith("\n") ? "  : "+con+ind  : "")//$NON-NLS-1$ //$NON-NLS-2$
					+  "<  "+struct.toString(ind+"   ");		  //$NON-NLS-1$
		}
	}
	
	
	public static class
	  SelectorTag extends Structure
	 {
		private String tag;
		private Structure struct;
		
		public
		  SelectorTag(String tag, Structure struct)
		 {
			 this.tag = tag;
			 this.struct = struct;
		 }
		
		void
		  compile(Map lexicon) throws TYP.ApplicationException
		 {			 
			 struct.compile(lexicon);
			 type = struct.type;
		 }
		
		void
		  constructors(Map gamma, Functor functor, TYP.Scheme gen)
		{
			struct.constructors(gamma, functor, gen);
		}
		
		void
		  selectors(Map gamma, CCC.Combinator context, TYP.Scheme gen)
		{				
			// A null tag marks an unnamed field, which gets no selector, though its inner
			// structure is still walked.
			if (tag != null)
			{
				// The selector takes the Snd of its input through the accumulated context
				// combinator, and its type maps the whole declared type to this field's type.
				gamma.put(tag,
				  new AST.Atomic(
				    new CCC.Abstract(
				      new CCC.Compose(
				        CCC.Snd,
				      context),
				    tag),
				    new TYP.Scheme(gen.universal,
				      TYP.Function(gen.type, type)).copy())
				);
			}
			
			struct.selectors(gamma,context,gen);
		}
		
		public String
		  toString(String ind)
		{
		   return		   tag 
		   		 +  ">  "+struct.toString(ind+"   ");
		}
	}
	
	// TYPED STRUCTURE APPLICATION CONSTRUCTORS
	private static class
	  Application extends Structure
	  {
		  private TYP.Constructor con;
		  /**
		   * Compiled in order, and each argument's type becomes one argument of the type
		   * application.
		   */
		  protected Structure arg[];
		  
		  public
		    Application(TYP.Constructor con, Structure[] arg)
		  {
			  this.con = con;
			  this.arg = arg;
		  }
		  
		  public
		    Application(TYP.Constructor con)
		  {
			  this(con, new Structure[0]);
		  }
		  
		  void
		    compile(Map lexicon) throws TYP.ApplicationException
		  {
			  TYP.Ref arg_[] = new TYP.Ref[arg.length];
			  for (int i = 0; i < arg.length; i++)
			  {
				  arg[i].compile(lexicon);
				  arg_[i] = arg[i].type;
			  }
			  type = new TYP.Ref(new TYP.Application(con,arg_));
		  }
		  
		  public String
		    toString(String ind)	
		  {
			  return con.toStringApp(arg,ind);
		  }	  
	  }
	  
	  public static class
	    Function extends Application
	  {
		  public
		    Function(Structure dom, Structure cod)
		  {
			  super(TYP.Constructor.Function, new Structure[]{dom,cod});
		  }
	  }
	  
	  public static class
	    Product extends Application
	  {
		  public
		  Product(Structure fst, Structure snd)
		  {
			  super(TYP.Constructor.Product, new Structure[]{fst,snd});
		  }
		  
		  /**
		   * A product's fields are not injected, so both get the Id functor whatever functor comes
		   * in.
		   */
		  void constructors(Map gamma, Functor functor, TYP.Scheme gen)
		  {
			  arg[0].constructors(gamma, Functor.Id, gen);
			  arg[1].constructors(gamma, Functor.Id, gen);
	  	  }	
		  
		  void
		    selectors(Map gamma, CCC.Combinator context, TYP.Scheme gen)
		  {
			  // Each field's selector adds Fst for the left component or Snd for the right to the
			  // path so far.
			  arg[0].selectors(gamma, new CCC.Compose(context, CCC.Fst), gen);
			  arg[1].selectors(gamma, new CCC.Compose(context, CCC.Snd), gen);				
		  }
	  }
	  
	  public static class
	    Sum extends Application
	  {
		  public
		    Sum(Structure lft, Structure rgt)
		  {
			  super(TYP.Constructor.Sum, new Structure[]{lft,rgt});
		  }
		  
		  void constructors(Map gamma, Functor functor, TYP.Scheme gen)
		  {
			  // The left branch adds Yes and the right branch adds No. For Sum(A, Sum(B, C)), B's
			  // functor turns X into the pattern No(Yes(X)), and its combinator is
			  // Compose(CCC.Yes, Compose(CCC.No, Identity)).
			  arg[0].constructors(gamma, functor.compose(Functor.Yes), gen);
			  arg[1].constructors(gamma, functor.compose(Functor.No), gen);
		  }
		  
		  void
		    selectors(Map gamma, CCC.Combinator context, TYP.Scheme gen)
		  {
			  // A selector inside a branch first matches that branch with MatchYes or MatchNo and
			  // then takes its Content.
			  arg[0].selectors(gamma,
				  new CCC.Compose(context,
				    new CCC.Compose(CCC.MatchYes,CCC.Content)),
				  gen);
			  arg[1].selectors(gamma,
				  new CCC.Compose(context,
				    new CCC.Compose(CCC.MatchNo,CCC.Content)),
				  gen);
		  }
	  }
	  
	  public static class
	    NameOcc extends Structure
	  {
		  private String name;
		  private Structure arg[];
		  
		  public
		    NameOcc(String name, Structure[] arg)
		  {
			  this.name = name;
			  this.arg = arg;
		  }
		  
		  void
		    compile(Map lexicon) throws TYP.ApplicationException
		  {
			  // A name bound to a TYP.Ref with no arguments is a declared type variable, while a
			  // TYP.Constructor is applied to the arguments. For any other binding type is left
			  // unset.
			  Object t = lexicon.get(name);
			  if (t instanceof TYP.Ref && arg.length == 0)
			  {
				  type = (TYP.Ref) lexicon.get(name);
			  } else
			  if (t instanceof TYP.Constructor)
			  {
				  Structure tmp = new Application((TYP.Constructor)t,arg);
				  tmp.compile(lexicon);
				  type = tmp.type;
			  }
		  }
		  
		  public String
			  toString(String ind)
		  {
		   // Builds a temporary constructor from the name and argument count only to print it.
		   return new TYP.Constructor(name,arg.length).toStringApp(arg,ind);
		  }
	  }
	  
	  // FUNCTORS FOR INDUCTIVE LIFTING OF CONSTRUCTORS
	  private static abstract class Functor
	  {
		  public CCC.Combinator comb;
		  
		  Functor(CCC.Combinator comb)
		  {
			  this.comb = comb;
		  }
		  
		  abstract PAT.Pattern patapp(PAT.Pattern pat);
		  
		  /**
		   * Applies fun inside this functor: the combinators are composed as Compose(fun.comb,
		   * this.comb), and fun's pattern is wrapped first and this functor's pattern outside it.
		   */
		  Functor compose(final Functor fun)
		  {
			  return new Functor(new CCC.Compose(fun.comb,this.comb))
			  {
				  PAT.Pattern patapp(PAT.Pattern pat)
				  {
					  return Functor.this.patapp(fun.patapp(pat));
				  }
			  };
		  }
		  
		  public String
		    toString()
		  {
			  // Prints the functor as a mapping, for example "X -> " followed by the pattern built
			  // from variable X, such as Yes(X).
			  return ("X -> "+patapp(new PAT.Variable("X")));//$NON-NLS-1$ //$NON-NLS-2$
		  }
		  
		  static Functor Id = new Functor(CCC.Identity) 
		    { PAT.Pattern patapp(PAT.Pattern pat) { return pat; } };
		  static Functor Yes = new Functor(CCC.Yes)
		    { PAT.Pattern patapp(PAT.Pattern pat) { return new PAT.Yes(pat); } };
		  static Functor No = new Functor(CCC.No)
		    { PAT.Pattern patapp(PAT.Pattern pat) { return new PAT.No(pat); } };
	  }
	  
	  // STRUCTURE CONSTRUCTORS
	  static class
	    Constructor extends AST.Atomic
	  {
		  public Functor func;
		  public CCC.Combinator strip;
		  public CCC.Combinator guard;
		  public
		    Constructor(String name, Functor func, TYP.Scheme type)
		  {
			  // The constructor's combinator applies the functor's injection to Snd of its input,
			  // under the tag's name. From the same functor it also builds strip, named "="+name,
			  // which pulls the field back out through the pattern with variable $X, and guard,
			  // named "="+name+"?", which checks that the pattern matches. For tag Cons these are
			  // Cons, =Cons and =Cons?.
			  super(new CCC.Abstract(
			          new CCC.Compose(CCC.Snd,func.comb),
			          name),
			          type);
			  PAT.Variable var = new PAT.Variable("$X");//$NON-NLS-1$
			  strip = new CCC.Abstract(
			        new CCC.Compose(CCC.Snd,func.patapp(var).compileOcc(var)),
			        "="+name);//$NON-NLS-1$
			  guard = new CCC.Abstract(
			        new CCC.Compose(CCC.Snd,func.patapp(new PAT.GenericVariable()).guard()),
			        "="+name+"?");//$NON-NLS-1$ //$NON-NLS-2$
			  this.func = func;
		  }
		  
		  public String
		    toString()
		  {
			  return func.toString();
		  }
	  }
}
