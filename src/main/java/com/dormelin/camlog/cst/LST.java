/*
 * Wraps each CST step so that it reports to one writer. A failure prints a headed message and
 * throws ProcessedException, which CST.passes swallows around typing and execution. The lst option
 * names the intermediate forms to print, and pp switches show to pretty-printing. The bytecode
 * writers supply a default extension and report I/O errors instead of passing them on. Evaluation
 * steps also print elapsed time unless det is set.
 */
package com.dormelin.camlog.cst;

import antlr.ANTLRException;

import com.dormelin.camlog.ast.AST;
import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.utl.UTL;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 Listing variant of CST: reports the compilation and execution steps and
 their errors to an output writer.
*/

public class LST
  extends CST
  {
    PrintWriter output;
    List lstOpts;
    
    public LST(CTX ctx, UTL.Options options, PrintWriter output)
      { super(ctx,options);
        // The lst value is split at commas, so "ast,ccc" enables exactly the entries "ast" and
        // "ccc"; contains matches whole entries only.
        lstOpts = Arrays.asList(UTL.split(options.value("lst"),','));
        this.output = output;
        // Must follow super, because setContext in the CST constructor is what sets cam; the CAM
        // then reports its errors to the same writer.
        this.cam.errout = output;
      }

    public void parse()
     { try
         { super.parse();
         }
       catch ( ANTLRException xpt )
         { output.println("\nSYNTAX ERROR DETECTED IN PARSING:\n   " + xpt);
           throw new ProcessedException(xpt);
         }
       // The parser can collect recoverable errors as text without throwing; any non-empty text
       // counts as failure.
       if ( !par.errors.equals("") )
         { output.print
               ("\nSYNTAX ERRORS DETECTED IN PARSING:\n   " + par.errors);
           throw new ProcessedException();
         }
       if ( lstOpts.contains("ast") )
         output.println("\nLAMBDA TERM CODE:\n   " + show(ast));
     }

    public void compileTypes()
      { try
          { super.compileTypes();
        	// Definitions are listed only if ast or tast was requested and the table is non-empty;
        	// with pp each type prints across indented lines.
        	if( (lstOpts.contains("ast") || lstOpts.contains("tast")) && globalTypeTable.isEmpty()==false ) { 
          		output.println("\nTYPE DEFINITIONS:");
          		if( options.check("pp") ) {
          			output.print("   ");
          			listTypes(output,"\n   ");
          		} else {
          			listTypes(output);
          		}
          	}
          }
        catch ( TYP.ApplicationException xpt )
          { output.println("\nERROR IN TYPE EXPRESSION:\n   " + xpt);
            throw new ProcessedException(xpt);
          }
      }

    public void resolveSymbols()
      { try
          { super.resolveSymbols();
          }
        catch ( AST.ResolutionException xpt )
          { output.println
                ("\nVARIABLE RESOLUTION ERROR:\n   " + xpt.toString());
            throw new ProcessedException(xpt);
          }
      }

    public void typing()
      { try
          { super.typing();
            // The type is printed before the tast listing, so a typing error stops the step before
            // the typed term is shown.
            output.println("\nINFERED HINDLEY/MILNER PRINCIPAL TYPE:\n   " + show(typ.type));
          }
        catch ( AST.TypingException xpt )
          { output.println("\nTYPING ERROR:\n   " + xpt);
            throw new ProcessedException(xpt);
          }
        if ( lstOpts.contains("tast") )
          output.println("\nLAMBDA TERM CODE:\n   " + show(ast));
      }

    public void compile()
      { super.compile();
        if ( lstOpts.contains("ccc") )
          output.println
            ("\nCATEGORICAL COMBINATOR CODE:\n   " + show(ccc));
      }

    public void assemble()
      { super.assemble();
        if ( lstOpts.contains("asm") )
          { output.println("\nCAM ASSEMBLY LANGUAGE CODE:");
            asm.listing(output);
          }
      }

    /**
     * Falls back to toString when pp is off or the value cannot pretty-print itself.
     */
    private String show(Object x)
      { return ( options.check("pp") && x instanceof UTL.Prettyprint ?
                     ((UTL.Prettyprint)x).toString("\n   ") :
                     x.toString());
      }

    public void cccBytecode(String out)
      throws IOException
      { if ( out.indexOf('.') < 0 )
          out += ".CCC";
        try
          { super.cccBytecode(out);
            output.println("\nCOMBINATOR BYTECODE GENERATED: " + out);
          }
        catch (IOException xpt)
          { output.println("\nERROR IN CCC BYTECODE GENERATION (" + out + ")..\n   " + xpt);
          }
      }

    public void camBytecode(String out)
      { if ( out.indexOf('.') < 0 )
          out += ".CAM";
        try
          { super.camBytecode(out);
            output.println("\nCAM BYTECODE GENERATED: " + out);
          }
        catch (IOException xpt)
          { output.println("\nERROR IN CAM BYTECODE GENERATION (" + out + ")..\n   " + xpt);
          }
      }

    public void progBytecode(String out)
      throws IOException
      { if ( out.indexOf('.') < 0 )
          out += ( prog instanceof CCC.Closure ? ".CCC" : ".CAM");
        try
          { super.progBytecode(out);
            output.println("\nCLOSURE BYTECODE GENERATED: " + out);
          }
        catch (IOException xpt)
          { output.println("\nERROR IN CLOSURE BYTECODE GENERATION (" + out + ")..\n   " + xpt);
          }
      }

    public Object cccEval(Object arg)
      { System.gc();
        long millis = System.currentTimeMillis();
        super.cccEval(arg);
        // Subtracting the end time leaves the elapsed time negated, e.g. start 1000 and end 1042
        // give -42, printed as 42ms.
        millis -= System.currentTimeMillis();
        // Timing is omitted under det so that listings can be compared between runs; a null result
        // is shown as GLOBAL FAILURE.
        output.println("\nCCC COMBINATOR EVALUATION / STRICT BETA REDUCTION" +
          ( options.check("det") ? "" : " (" + (-millis) + "ms)" ) +
          ":\n   " + ( result != null ? show(result) : "GLOBAL FAILURE" ));
        return result;
      }

    public Object invoke(Object arg)
      { System.gc();
        long millis = System.currentTimeMillis();
        try
        { super.invoke(arg);
        }

        catch (DOM.InvokationException xpt)
        { output.println
             ("\nERROR IN " + UTL.className(prog) + " EXECUTION:\n   " + xpt);
          throw new ProcessedException(xpt);
        }
        // Reached only on success; a failed invocation reports and throws before any time is
        // printed.
        millis -= System.currentTimeMillis();
        output.println("\nEXECUTION OF " + UTL.className(prog) + " / STRICT BETA REDUCTION" +
          ( options.check("det") ? "" : " (" + (-millis) + "ms)" ) +
          ":\n   " + ( result != null ? show(result) : "GLOBAL FAILURE" ));
        return result;
      }

    public Object reinvoke()
      { super.reinvoke();
        output.println("\nREINVOKATION OF " + UTL.className(prog) + " / STRICT BETA REDUCTION" +
          ":\n   " + ( result != null ? show(result) : "GLOBAL FAILURE" ));
        return result;
      }

    public Object debug(Object arg)
      { super.debug(arg);
        output.println("\nDEBUGGER EXECUTION OF " + UTL.className(prog) + " / STRICT BETA REDUCTION" +
          ":\n   " + ( result != null ? show(result) : "GLOBAL FAILURE" ));
        return result;
      }
    
    /**
     * The header is printed before any result is produced.
     */
    public Iterator tracker(Object arg)
      { output.println("\nBACKTRACKING OF " + prog.getClass() + " / STRICT BETA REDUCTION");
        super.tracker(arg);

        // Replaces the tracker's iterator with one that prints each result as it is drawn,
        // numbered from 0; results appear only as a caller advances it.
        return allResults =
          new Iterator()
            { private Iterator allResults = LST.this.allResults;
              private int resno = 0;
              public boolean hasNext()
                { return allResults.hasNext();
                }
              public Object next()
                { Object result = allResults.next();
                  output.println("\nCAM EXECUTION / BACKTRACKED RESULT #" + resno++ +
                    ":\n   " + show(result));
                  return result;
                }
              public void remove()
                { throw new UnsupportedOperationException();
                }
            };
      }

    public void dumpRAM()
      { output.println("\nCAM MEMORY DUMP:");
        super.dumpRAM();
      }

  }
