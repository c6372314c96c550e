/*
 * Loads a gzip-compressed Java-serialized CAMlog binary and runs it. The file comes from the first
 * argument or from a name typed at a prompt. How it runs depends on the type of the first object
 * read. A CCC.Combinator is evaluated with a null argument. A DOM.Applicable is invoked on a tuple
 * made from the comma-separated "arg" option. A CAM is followed in the stream by a CAM.Closure,
 * which is invoked on that tuple, or debugged when "dbg" is set. The "det" option fixes the random
 * seed and leaves out timings and timestamps, so runs give the same output. Class-loading errors
 * are printed into the output, and other IOExceptions reach the caller.
 */
package com.dormelin.camlog;

import com.dormelin.camlog.cam.CAM;
import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.res.STDrun;
import com.dormelin.camlog.utl.UTL;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.Random;
import java.util.zip.GZIPInputStream;

public
class CAMlogVM
{
	
	public static void
	  main(String argv[]) throws IOException
	{
		UTL.Options options = new UTL.Options("");
		String arg[] = options.parseArgs(argv);
		String file;
		if (arg.length <= 0)
		{
			System.err.print("CAMlog binary> ");
			file = new BufferedReader(new InputStreamReader(System.in)).readLine();
		} else
		{
			file = arg[0];
		}
		
		InputStream in = new GZIPInputStream(new FileInputStream(file));
		
		PrintWriter out =
		  arg.length <= 1
		   ? new PrintWriter(System.out,true)
		   : new PrintWriter (new FileWriter(arg[1]));
		
		main(in,out,options);
		System.err.println("-CAMlog(VM) done-");
	}
	
	public static void
	  main(InputStream in, PrintWriter out, UTL.Options options)
	    throws IOException
	{
		try
		{
			out.println("CAMlog(VM) - the logically flavored Categorical Abstract Machine");
			
			ObjectInputStream oin = new ObjectInputStream(in);
	 		Object bytecode = oin.readObject();
	 		boolean det = options.check("det");		//$NON-NLS-1$
	 		if (det)
	 		{
	 			// Replaces the shared random generator in STDrun with one seeded by a constant, so
	 			// random builtins repeat from run to run.
	 			STDrun.random$ = new Random(123456789);
	 		};
	 		// The "arg" option is split at commas into the tuple given to closures and CAM code.
	 		Object eval = DOM.tuple(UTL.split(options.value("arg"),','));
	 		if (bytecode instanceof CCC.Combinator)
			{
				CCC.Combinator ccc = (CCC.Combinator) bytecode;
				out.println("\nLOADED CCC BINARY");//$NON-NLS-1$
				// Asks for a garbage collection before starting the clock, so that less collection
				// from loading falls inside the measured time.
				System.gc();
				long start = System.currentTimeMillis();
				Object val;
				try
				{
					val = ccc.eval(null);
				} catch (CCC.GlobalFailure gf)
				{
					// A combinator reports failure by throwing GlobalFailure, whereas the other
					// two kinds return null, which is printed the same way.
					val = "GLOBAL FAILURE";//$NON-NLS-1$
				}
				
				long stop = System.currentTimeMillis();
				// -(start-stop) is the elapsed time, for example start 1000 and stop 1250 print
				// "(250ms)".
				out.println("\nCCC COMBINATOR EVALUATION / STRICT BETA REDUCTION"
				    +(det ? "" : (" ("+(-(start-stop))+"ms)"))
				    +":"+"\n   "+val);
			} else
			if (bytecode instanceof DOM.Applicable)
			{
				DOM.Applicable app = (DOM.Applicable) bytecode;
				out.println("\nLOADED BINARY "+app.getClass().getName());//$NON-NLS-1$
				System.gc();
				long start = System.currentTimeMillis();
				Object val = app.invoke(eval);
				long stop = System.currentTimeMillis();
				out.println("\nCLOSURE EVALUATION / STRICT BETA REDUCTION"
				    +(det ? "" : (" ("+(-(start-stop))+"ms)"))
				    +":"+"\n   "+(val != null ? val : "GLOBAL FAILURE"));//$NON-NLS-1$ //$NON-NLS-2$
			} else 		
			if (bytecode instanceof CAM)
			{
				CAM cam = (CAM) bytecode;
				// Sends the machine's error output to the same writer as the results.
				cam.errout = out;
				// A CAM binary holds two objects in order, the machine and then its entry closure,
				// so this second read must follow the first.
				CAM.Closure cls = (CAM.Closure) oin.readObject();
				out.println("\nLOADED CAM BINARY"//$NON-NLS-1$
				    +(det ? "" : (".. "+cam+" / "+cam.timestamp)));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				System.gc();
				long start = System.currentTimeMillis();
				Object val = 
				  (options.check("dbg") ? cls.debug(eval) : cls.invoke(eval));//$NON-NLS-1$
				long stop = System.currentTimeMillis();
				out.println("\nCAM EXECUTION / STRICT BETA REDUCTION"//$NON-NLS-1$
				    +(det ? "" : (" ("+(-(start-stop))+"ms)"))//$NON-NLS-1$
				    +":"+"\n   "+(val != null ? val : "GLOBAL FAILURE"));//$NON-NLS-1$ //$NON-NLS-2$
				if (options.check("dmp"))//$NON-NLS-1$
				{
					out.println("\nCAM MEMORY DUMP:");//$NON-NLS-1$
					// Dumps ROM before RAM.
					cam.dumpROM();
					cam.dumpRAM();
				}
			} else
			{
				out.println("\nBYTECODE UNKNOWN TO CAMlog VIRTUAL MACHINE..."//$NON-NLS-1$
				  +"\n   "+bytecode.getClass()+"\n   "+"'"+bytecode+"'");//$NON-NLS-1$ //$NON-NLS-2$
			}
			
		} catch (java.lang.ClassNotFoundException ese)
		{
			// Both handlers print the same message, since either exception means the binary's
			// classes cannot be loaded as written.
			out.println("FATAL ERROR LOADING CAMlog BINARY...\n"+ese);//$NON-NLS-1$
		} catch (InvalidClassException ese)
		{
			out.println("FATAL ERROR LOADING CAMlog BINARY...\n"+ese);//$NON-NLS-1$
		}
		out.println("\n=END CAMlog=");
		out.flush();
		return;
	}
}
