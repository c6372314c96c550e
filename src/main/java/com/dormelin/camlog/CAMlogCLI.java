/*
 * Interactive CAMlog session. If a source file is given, it is first run through an LST over
 * CTX.Root, and the object that returns is cast to CTX and becomes the evaluation context; with no
 * file the root context is used. Each line read from standard input is then passed to a new CST
 * built on that context, and the result is printed, or "GLOBAL FAILURE" when it is null. The
 * session ends at end of standard input or when loading the source file fails.
 */
package com.dormelin.camlog;

import com.dormelin.camlog.cst.CST;
import com.dormelin.camlog.cst.CTX;
import com.dormelin.camlog.cst.LST;
import com.dormelin.camlog.res.RES;
import com.dormelin.camlog.res.STD;
import com.dormelin.camlog.utl.UTL;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;

public
class CAMlogCLI
{
	public static void
	  main(String argv[]) throws IOException
	{
		UTL.Options options = new UTL.Options("-typ -ccc -cam -run -lst=ast,ccc");
		String arg[] = options.parseArgs(argv);
		// A null reader means no source file is loaded, which the second main checks to choose
		// CTX.Root.
		Reader in =
		  arg.length <= 0
		   ? null
		   : new FileReader(arg[0]);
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
		// In the banner the digit 1 stands for a backslash and is turned into one by replace, so
		// the art cannot contain a literal 1.
		out.print(("______________________________________________________________________\n"+
              	"    ___   _   __  __ _                                                \n"+
           		   "   / __| /_1 |  1/  | |___  __ _     the logically flavored           \n"+
              	   "  | (__ / _ 1| |1/| | / _ 1/ _` |        categorical abstract machine \n"+
               		 "   1___/_/ 1_1_|  |_|_1___/1__, |                                     \n"+
                   "                           |___/     maria example 2004               \n"+
                "______________________________________________________________________\n"+
    		"").replace('1','\\'));
		try
		{	// LOAD STANDARD BUILTIN RESOURCE
			RES.importResource(STD.class);
		} catch (RES.ImportException te)
		{
			// The session cannot go on without the builtins, so an import failure is raised as an
			// unchecked Error.
			throw new Error("THIS CAN'T HAPPEN - error in import of CAMlog standard builtins resource\n   "+te);//$NON-NLS-1$
		}
		CTX eval;
		if (in == null)
	  	{	eval = CTX.Root;
	  	} else
		{
			try
			{
				out.println("\nEVALUATION CONTEXT");//$NON-NLS-1$
				
				LST lst = new LST(CTX.Root, options, out);
				eval = (CTX) lst.passes(in);				
			} catch (Exception e)
			{
				out.print("\nFATAL ERROR IN CAMlog COMPILATION/EVALUATION..\n   ");//$NON-NLS-1$
				e.printStackTrace(out);
				// A failure while loading the source file ends the session before the prompt loop
				// starts.
				return;
			}
		}
			
		BufferedReader interactive = new BufferedReader(new InputStreamReader(System.in));
		while (true)
		{
			// The prompt uses the value of the "name" option when it is set, otherwise "CAMlog".
			out.print(("\n"+(options.check("name")?options.value("name"):"CAMlog")+"> "));//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
			out.flush();
			// A new CST is made for every line, but all of them are built on the same eval
			// context.
			CST cst = new CST(eval, options);
			try
			{
				String line = interactive.readLine();
				// end of input ends the session
				if (line == null)
				{
					return;
				}
				Object val = cst.passes(new StringReader(line));
				out.println("   "+(val != null ? val : "GLOBAL FAILURE"));//$NON-NLS-1$ //$NON-NLS-2$
			} catch (CST.ProcessedException te)
			{
			} catch (Exception re)
			{
				out.print("\nFATAL ERROR IN CAMlog COMPILATION/EVALUATION..\n   ");//$NON-NLS-1$
				re.printStackTrace(out);
			}
		}
	}
	}
