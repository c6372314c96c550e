/*
 * Compiles and runs one CAMlog source from start to end. UTL.Options takes the options out of the
 * arguments. The first remaining argument names the input file, or standard input is used, and the
 * second names the output file, or standard output is used. The second main imports the STD
 * builtin resource, then gives the reader to an LST built on CTX.Root. Errors are printed into the
 * output, and the closing marker is always written and flushed.
 */
package com.dormelin.camlog;

import com.dormelin.camlog.cst.CST;
import com.dormelin.camlog.cst.CTX;
import com.dormelin.camlog.cst.LST;
import com.dormelin.camlog.res.RES;
import com.dormelin.camlog.res.STD;
import com.dormelin.camlog.utl.UTL;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

public
class CAMlog
{
	public static void
	  main(String argv[]) throws IOException
	{
		UTL.Options options = new UTL.Options("-typ -ccc -cam -run -lst=ast,ccc");
		String arg[] = options.parseArgs(argv);
		Reader in =
		  arg.length <= 0
		   ? new InputStreamReader(System.in)
		   : new FileReader(arg[0]);
		// Standard output gets autoflush; a file writer is only flushed when the second main
		// flushes it at the end.
		PrintWriter out =
		  arg.length <= 1
		   ? new PrintWriter(System.out,true)
		   : new PrintWriter (new FileWriter(arg[1]));
		
		main(in,out,options);
		System.err.println("-CAMlog done-");
	}
	
	public static void
	  main(Reader in, PrintWriter out, UTL.Options options)
	{
		out.println("CAMlog - the logically flavored Categorical Abstract Machine");//$NON-NLS-1$
		try
		{	// LOAD STANDARD BUILTIN RESOURCE
			RES.importResource(STD.class);
			LST lst = new LST(CTX.Root, options, out);
			// A CST.ProcessedException ends the run with no further output, while any other
			// exception prints its stack trace into out.
			lst.passes(in);				
		}catch (CST.ProcessedException te)
		{
		} catch (Exception e)
		{
			out.print("\nFATAL ERROR IN CAMlog COMPILATION/EVALUATION..\n   ");//$NON-NLS-1$
			e.printStackTrace(out);
		}
		out.println("\n=END CAMlog=");
		out.flush();
	}
}
