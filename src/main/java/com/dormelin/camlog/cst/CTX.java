/*
 * Holds what a compiled unit hands on to units compiled on top of it: its formal pattern, type
 * scheme, environment, CAM and count of storage words in use. The inner Term records the pattern
 * it is resolved against and the scheme it is typed with, and compiles to the inner Combinator.
 * That Combinator stores its runtime argument as the environment and yields this CTX itself. It
 * does so both when evaluated directly and, through the op it emits, when run on the CAM.
 * CST.loadContext casts such a result to CTX and passes it to setContext.
 */
package com.dormelin.camlog.cst;

import com.dormelin.camlog.ast.AST;
import com.dormelin.camlog.ast.PAT;
import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cam.CAM;
import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.utl.UTL;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 Compilation context: the formal pattern, type scheme, environment and CAM
  state that a compiled unit hands on to units compiled on top of it.

  Term and Combinator record these values as they are resolved, typed,
  evaluated or executed. Serialization writes and reads nothing.
*/

public class CTX
  implements UTL.Prettyprint, Serializable
  {
  public PAT.Pattern formal;
  public TYP.Scheme type;
  public Object env;
  public CAM cam;
  /**
   * Stays -1 until the CAM op runs; setContext takes Math.max with cam.free, so -1 never lowers
   * the start of new code.
   */
  public int free = -1;

  
  public AST.Term Term
    = new AST.Term()
        { public void resolve (PAT.Pattern pattern)
            throws AST.ResolutionException
            { formal = pattern;
            }
          public void typing (TYP.Ref tau, TYP.Quantifier deltas)
            { type = new TYP.Scheme(deltas, tau);
            }
          public CCC.Combinator compile (PAT.Pattern pattern)
            { return Combinator;
            }
          public AST.Term copy() { return this; }
          public String toString(String sep) { return CTX.this.toString(sep); }
        }; 
  
  private CCC.Combinator Combinator
    = new CCC.Combinator()
        { protected Object eval (Object arg, CCC.Cont cont, CCC.Cont fight)
            { env = arg;
              // The continuation receives the context object itself rather than a value, so the
              // evaluation's result is this CTX with env filled in.
              return cont.cont(CTX.this);
            }
          public void code (List list, CAM cam)
            { CTX.this.cam = cam;
              list.add(cam.new
                Op(new DOM.Function()
                    { public Object invoke(Object arg)
                        { env = arg;
                          // Read at run time, after all code has been loaded, so a later
                          // setContext places new code past it.
                          free = cam.free;
                          return CTX.this;
                        }
                    }
                  )
                );
            }
          public String toString(String sep) { return CTX.this.toString(sep); }
        }; 

  /**
   * Starting context: builtin symbols over an empty pattern, a fresh unconstrained type variable,
   * no environment and a new CAM whose current free count is recorded.
   */
  public static CTX Root
    = new CTX()
        { { formal = new PAT.SymbolTable(CST.builtinSymbolTable, PAT.Nil);
            TYP.Quantifier delta = new TYP.Quantifier();
            type = new TYP.Scheme(delta, new TYP.Ref(new TYP.Variable("$root",delta)));
            env = null;
            cam = new CAM();
            free = cam.free;
          }
        };
    
 
  /**
   * Fields appear only when sep starts with a newline; any other sep gives just "(CONTEXT)", and
   * null fields are skipped.
   */
  public String toString(String sep)
      { return "(CONTEXT" + 
      ( sep.startsWith("\n") ?
           ( formal != null ?
                ( ">  " + formal.toString(sep + "   ") + sep
                )
              : ""
              ) +
            ( env != null ?
                ( "=  " + env + sep
                )
              : ""
              ) +
            ( type != null ?
                ( ":  " + type.toString(sep + "   ") + sep
                )
              : ""
              ) +
            ( cam != null ?
                ( "CAM: " + free + " storage words used" + sep
                )
              : ""
              )
         : ""
         ) + ")";
      }

    public String toString()
      { return toString("");
      }
    
  private void writeObject (ObjectOutputStream i) 
    { }

  private void readObject (ObjectInputStream i)
    { }

  }
