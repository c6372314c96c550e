package com.dormelin.camlog.cst;

import antlr.ANTLRException;

import com.dormelin.camlog.ast.AST;
import com.dormelin.camlog.ast.PAT;
import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cam.ASM;
import com.dormelin.camlog.cam.CAM;
import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.par.CAMlogLexer;
import com.dormelin.camlog.par.CAMlogParser;
import com.dormelin.camlog.res.RES;
import com.dormelin.camlog.res.STDrun;
import com.dormelin.camlog.utl.UTL;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/**
 Compiler driver for CAMlog sources.

 Parses a source, resolves its symbols, optionally infers its type, compiles
 it to categorical combinator code (CCC) and assembles that to the categorical
 abstract machine (CAM). Results can be written as gzipped serialized bytecode
 or executed. Compilation builds upon a context (CTX) that supplies formal
 pattern, type scheme, environment and CAM of previously compiled code.

 All steps can be run in sequence by passes.

@see CTX
*/

public class CST
  implements DOM.Applicable
  {
/* Takes over the formal pattern, type scheme, environment and CAM state
   of a context.
*/

  public void setContext(CTX ctx)
    { ctx_fml = ctx.formal;
      ctx_typ = ctx.type;
      ctx_env = ctx.env;
      
      cam = ctx.cam;
      // New code goes after the words the context recorded and after all code already loaded,
      // which later compilations still jump into (cached procedures and abstractions).
      cam.free = Math.max(cam.free, ctx.free);
    }

    


  /**
   * The context is taken over at once, so ctx_fml, ctx_typ, ctx_env and cam are set before any
   * pass runs.
   */
  public CST (CTX ctx, UTL.Options options)
    { this.options = options;
      setContext(ctx);
    }

/* Compilation and execution state:

   The source is transformed from plain characters to a lambda term tree (AST)
   to categorical combinator code (CCC) to categorical abstract machine code
   (CAM) and finally to an executable program.
*/

  public AST.Term ast;
  public CCC.Combinator ccc;
  public ASM asm;
  public DOM.Applicable prog;

  public CAMlogParser par;
  public CAM cam;
  public UTL.Options options;

/* Context taken over by setContext. */

  public PAT.Pattern ctx_fml;
  public TYP.Scheme ctx_typ;

  public Object ctx_env;


/* State variables:

   src the reader from which the parser gets the source code.
   typ the type scheme resulting from type inference.
   abs the abstraction that is closed over the context environment to
     obtain prog.
   arg the argument tuple passed to the program.
   result the result of the latest evaluation.
   allResults the iterator over all backtracked results.
*/

  public Reader src;

  public TYP.Scheme typ;
  public TYP.Quantifier scope = new TYP.Quantifier();

  public DOM.Abstraction abs;
  public Object arg;
  public Object result;
  public Iterator allResults;


  public void parse ()
    throws ANTLRException
    { par = new CAMlogParser(new CAMlogLexer(src));
      ast = par.sourceUnit(globalTypeTable, options);
    }

  /**
   * Compiles the file ctx_bin from the root context with a nested compiler. Its options are this
   * compiler's options with empty ctx and bin settings appended.
   */
  public void loadContext (String ctx_bin)
    throws RES.ImportException,
           TYP.ApplicationException, ANTLRException,
           AST.ResolutionException, AST.TypingException,
           IOException
    { UTL.Options options = new UTL.Options(this.options.options + "-ctx= -bin=");
      // The nested passes must return a CTX, as a source built around CTX.Term does; any other
      // result fails this cast.
      Reader in = new FileReader(ctx_bin);
      try
        { setContext((CTX)new CST(CTX.Root, options).passes(in));
        }
      finally
        { in.close();
        }
    }

  public static void compileBuiltinTypes
    () throws TYP.ApplicationException
    { for (Iterator iter = builtinTypeTable.values().iterator(); iter.hasNext();)
        ((TYP.Constructor)iter.next()).compile(builtinSymbolTable, builtinTypeTable);
    }

  public void compileTypes
    () throws TYP.ApplicationException
    { for (Iterator iter = globalTypeTable.values().iterator(); iter.hasNext();)
        ((TYP.Constructor)iter.next()).compile(globalSymbolTable, globalTypeTable);
    }

  public void resolveSymbols
    () throws AST.ResolutionException
    { ast.resolve(new PAT.SymbolTable(globalSymbolTable, ctx_fml));
    }

  /**
   * Inference works on the scheme returned by ctx_typ.copy(), kept in typ. The term is typed
   * against its type and universal quantifier.
   */
  public void typing ()
    throws AST.TypingException
    { typ = ctx_typ.copy();
      ast.typing(typ.type, typ.universal);
    }

  public void compile ()
    { ccc = ast.compile(ctx_fml);
    }

  public void closeOver ()
    { prog = abs.closeOver(ctx_env);
    }

  /**
   * The cast needs ccc to be a CCC.Abstract. passes relies on the same thing when it sets abs from
   * ccc.
   */
  public void assemble ()
    { asm = new ASM(cam);
      abs = asm.assemble((CCC.Abstract)ccc);
      asm.load();
    }

  /**
   * Each bytecode writer closes the stream it is given, so a stream serves a single write call.
   */
  public void cccBytecode (ObjectOutputStream out)
    throws IOException
    { out.writeObject(ccc);
      out.close();
    }

  /**
   * The CAM is stamped and written before prog on one stream, so a reader must read them in that
   * order.
   */
  public void camBytecode (ObjectOutputStream out)
    throws IOException
    { cam.timestamp = new Date();
      out.writeObject(cam);
      out.writeObject(prog);
      out.close();
    }

  public void progBytecode (ObjectOutputStream out)
    throws IOException
    { out.writeObject(prog);
      out.close();
    }

  public void cccBytecode (String out)
    throws IOException
    { cccBytecode(new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(out))));
    }

  public void camBytecode (String out)
    throws IOException
    { camBytecode(new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(out))));
    }

  public void progBytecode (String out)
    throws IOException
    { progBytecode(new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(out))));
    }

  /**
   * Every evaluation stores its value in result, which is what passes returns.
   */
  public Object cccEval (Object arg)
    { return result = ccc.eval(arg);
    }

  public Object invoke (Object arg)
    { return result = prog.invoke(arg);
    }

  public Object reinvoke ()
    { return result = prog.reinvoke();
    }

  public Object debug (Object arg)
    { return result = prog.debug(arg);
    }

  public Iterator tracker (Object arg)
    { return allResults = prog.tracker(arg);
    }

  public void dumpRAM ()
    { cam.dumpRAM();
    }





/* Compilation process:

   the source is parsed to an abstract syntax tree, symbols are resolved,
   the term is optionally typed, compiled to categorical combinators and,
   with option cam, assembled to the CAM and run as option run says:

     source -> AST -> TYP -> CCC -> CAM
*/

  public Object passes (Reader input)
    throws RES.ImportException,
           TYP.ApplicationException, ANTLRException,
           AST.ResolutionException, AST.TypingException,
           IOException
    { this.src = input;

      // Parsing comes first. The context is then loaded, and resources are imported before types
      // are compiled and symbols resolved.
      parse();

      if (options.check("ctx"))
        loadContext(options.value("ctx"));
      
      if (options.check("res"))
        loadResources(UTL.split(options.value("res"),':'));

      // Built-in types are compiled again on every pass over the shared static tables.
      compileBuiltinTypes();
      // A fixed seed makes random values repeat from run to run.
      if (options.check("det"))
        STDrun.random$ = new Random(123456789);

      // A term that is not an abstraction is wrapped in one with the nil pattern and the name
      // PROGRAM.
      if (!(ast instanceof AST.Abstract))
        ast = new AST.Abstract(PAT.Nil, ast, "PROGRAM");
      if (options.check("name"))
        ((AST.Abstract)ast).name = options.value("name");

      compileTypes();
      resolveSymbols();

      if (options.check("myc"))
        AST.Fixpoint.MYCROFT = Integer.parseInt(options.value("myc"));
      // A typing error reported as ProcessedException is swallowed, and compilation goes on
      // without a type.
      if (options.check("typ"))
        try { typing(); } catch (ProcessedException xpt) { }
      
      compile();
      // The combinator code is closed over the context first. prog is then a combinator closure,
      // which is what binc writes.
      abs = (CCC.Abstract)ccc;
      closeOver();

      if (options.check("binc"))
        progBytecode(options.value("binc"));
        
      // The argument tuple is built from the comma-separated arg option, even when nothing is run.
      arg = DOM.tuple(UTL.split(options.value("arg"),','));
      // Option ccc runs the combinator closure through invoke, not cccEval.
      if (options.check("ccc"))
        try { invoke(arg); } catch (ProcessedException xpt) { }
      
      if (options.check("cam"))
        { CCC.GLOBAL_BACKTRACKING_MODE = options.check("bktr");
          assemble();
          // After assembly, abs is the assembled abstraction, so this second closeOver replaces
          // prog with the CAM program.
          closeOver();

          if (options.check("bin"))
            camBytecode(options.value("bin"));
        
          // Run values on, dbg and all run the program; any other value runs nothing. When dmp is
          // set, the finally block dumps RAM even after a reported failure.
          try
            { String dec = options.value("run");
              if (dec.equals("on"))
                invoke(arg);
              if (dec.equals("dbg"))
                debug(arg);
              // Drains the tracker so that every backtracked result is produced, and listed by
              // LST.
              if (dec.equals("all"))
                for (tracker(arg); allResults.hasNext(); allResults.next());
            }

          catch (ProcessedException xpt) { }

          finally
            { if (options.check("dmp"))
                dumpRAM();
            }
        }

      // Stays null when nothing was run, or keeps the latest stored value.
      return result;
    }

  /**
   * Marks an error that has already been reported. passes swallows it around typing and running,
   * but not around the other steps.
   */
  public static class ProcessedException
      extends RuntimeException
    { Exception exc;
      ProcessedException (Exception exc)
        { super("readily processed: " + exc);
          this.exc = exc;
        }
      ProcessedException ()
        { super("readily processed exceptional state");
        }
    }
  
    
/* Symbol tables for name resolution:

   Built-in symbols are shared by all compilers; the global symbol table
   of a compiler shadows them.

@see RES
*/

  public static Map builtinSymbolTable = new HashMap();
  /**
   * Names defined here shadow the built-in ones without changing the shared table.
   */
  private UTL.ShadowMap globalSymbolTable =
      new UTL.ShadowMap(builtinSymbolTable);
  public static void defineBuiltinSymbol
    (String key, AST.Term term)
    { builtinSymbolTable.put(key, term);
    }





/* Type tables mapping type names to type constructors:

   Built-in types are shared by all compilers; the global type table
   of a compiler shadows them.

@see TYP
*/

  private static Map builtinTypeTable = new HashMap();
  protected Map globalTypeTable = new UTL.ShadowMap(builtinTypeTable);

  public static void defineBuiltinType
    (String key, TYP.Constructor constructor)
    { builtinTypeTable.put(key, constructor);
    }

  /**
   * alpha and beta belong to one quantifier shared by all four schemes. Yes has type alpha ->
   * alpha+beta, No beta -> alpha+beta, Fst alpha*beta -> alpha and Snd alpha*beta -> beta.
   */
  static
    {
    
    TYP.Quantifier quantifier = new TYP.Quantifier();
  	TYP.Ref
  	  alpha = new TYP.Ref(new TYP.Variable(quantifier)),
  	  beta = new TYP.Ref(new TYP.Variable(quantifier));

    defineBuiltinSymbol
    	( "Yes", 
    	  new AST.Operation(
    	      CCC.Yes,
    		  new TYP.Scheme(quantifier, TYP.Function(alpha, TYP.Sum(alpha,beta)))
    		)
    	);
        
    defineBuiltinSymbol
    	( "No", 
    	  new AST.Operation(
    		  CCC.No,
    		  new TYP.Scheme(quantifier, TYP.Function(beta, TYP.Sum(alpha,beta)))
    		)
    	);
        
    defineBuiltinSymbol
    	( "Fst",
    	  new AST.Operation(
    		  CCC.Fst,
    		  new TYP.Scheme(quantifier, TYP.Function(TYP.Product(alpha,beta), alpha))
    		)
    	);
      
    defineBuiltinSymbol
    	( "Snd", 
    	  new AST.Operation(
    		  CCC.Snd,
    		  new TYP.Scheme(quantifier, TYP.Function(TYP.Product(alpha,beta), beta))
    		)
    	);

    defineBuiltinSymbol
    	( "Nil", 
    	  new AST.Atomic(CCC.Nil, TYP.One)
    	);
    
    // Type names are the strings 1 and 0.
    defineBuiltinType("1",TYP.Constructor.One);
    defineBuiltinType("0",TYP.Constructor.Zero);
    
    }

  public void defineGlobalType (String key, TYP.Constructor constructor)
    { globalTypeTable.put(key,constructor);
    }

/**
 * Every global type must implement UTL.Prettyprint, or the cast fails.
 */
public void listTypes (PrintWriter out, String sep)
    { Iterator iter = globalTypeTable.values().iterator();
      for (; iter.hasNext();)
        out.print(((UTL.Prettyprint)iter.next()).toString(sep)); 
    }

public void listTypes (PrintWriter out)
    { Iterator iter = globalTypeTable.values().iterator();
      for (; iter.hasNext();)
        out.println("   " + iter.next());
    }



/* Imported resources:

   Resource classes are loaded by name and imported through RES;
   the loaded classes are kept in resources.

@see RES
@see RES#importResource
@see #passes
*/

  public static List resources = new ArrayList();

  /**
   * The static resources list grows across all compilers. A name that is not found ends the loop
   * with an ImportException, but earlier names stay imported.
   */
  public static void loadResources
    (String[] files)
    throws RES.ImportException
    { for (int k=0; k < files.length; k++)
        try
          { Class resource = Class.forName(files[k]);
            // A class is added to resources only after its import succeeds.
            RES.importResource(resource);
            resources.add(resource);
          }
        catch (ClassNotFoundException xpt)
          { throw new RES.ImportException
                ( "ressource '" + files[k] +
                  "' not found" + '\n' + xpt
                );
          }
    }

  public static void listResources (PrintWriter out)
    { Iterator iter = resources.iterator();
      for (; iter.hasNext();)
        out.println("   " + iter.next());
    }


}
