/*
 * Batch driver: for each non-option argument X it runs CAMlog.main from clg/X.clg into out/X.out,
 * with the same options for every file, and echoes X to standard error as progress.
 */
package com.dormelin.camlog;

import com.dormelin.camlog.utl.UTL;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

public class
  CAMlogBAT
{
	
	public static void
	  main(String argv[]) throws IOException
	{
		UTL.Options options = new UTL.Options("-typ -ccc -cam -run -lst=ast,ccc");
		String arg[] = options.parseArgs(argv);
		for (int i = 0; i < arg.length; i++)
		{
			System.err.print(arg[i] + " "); //$NON-NLS-1$
			Reader in = new FileReader("clg/" + arg[i] + ".clg");//$NON-NLS-1$ //$NON-NLS-2$
			PrintWriter out = new PrintWriter(new FileWriter("out/" + arg[i] + ".out"));//$NON-NLS-1$ //$NON-NLS-2$
			CAMlog.main(in,out,options);
			// Both streams are closed after each file, so each output file is flushed before the
			// next one starts.
			in.close();
			out.close();
		}
		System.err.println("\n-CAMlog done-");
	}

}
