package com.dormelin.camlog.utl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities.
 */
public class UTL {

    /**
     * Command-line options, kept as one blank-separated string.
     */
    public static class Options {
	public String options;

	public Options(String opt) {
	    // Padding with blanks lets every option, even the first or last, be found as " -name " or
	    // " -name=".
	    this.options = ' ' + opt + ' ';
	}

	/**
	 * Arguments starting with "-" are appended to the options in order. All other arguments are
	 * returned in their original order.
	 */
	public String[] parseArgs(String[] args) {
	    List ret = new ArrayList();
	    for (int i = 0; args.length > i; i++) {
		if (args[i].startsWith("-"))
		    this.options = this.options + args[i] + ' ';
		else
		    ret.add(args[i]);
	    }
	    return (String[]) ret.toArray(new String[ret.size()]);
	}

	public String value(String opt) {
	    // lastIndexOf makes the last occurrence win, so a later "-n=2" overrides an earlier
	    // "-n=1".
	    int i = Math.max(this.options.lastIndexOf(" -" + opt
		    + ' '), this.options.lastIndexOf(" -" + opt
		    + '='));
	    // i moves past " -" and the name to the blank or '='. In " -a -n=5 ", value("n") finds 3,
	    // moves to 6 and returns "5". A bare flag gives "on" and an absent one gives "".
	    return i < 0 ? "" : this.options
		    .charAt((i += opt.length() + 2)) == ' ' ? "on" : this.options
		    .substring(i + 1, this.options.indexOf(' ', i));
	}

	/**
	 * An option set to "off" counts as not set.
	 */
	public boolean check(String opt) {
	    return !Arrays.asList(new String[] { "off", "" }).contains(this.value(opt
                                                                                  ));
	}
    }

    /**
     * Split.
     */
    public static String[] split(String str, char sep) {
	List ret = new ArrayList();
	// The appended separator closes the last field, so "a,b" yields "a" and "b".
	str += sep;
	// The loop ends at the first empty field, so "a,,b" yields only "a" and a leading separator
	// yields nothing.
	for (int from = 0, to = str.indexOf(sep); from < to; from = to + 1, to = str
	    .indexOf(sep, from))
	    ret.add(str.substring(from, to));
        return (String[]) ret.toArray(new String[ret.size()]);
    }



    /**
     * Pretty print.
     */
    public interface Prettyprint {

	public String toString(String indent);

    }	// Prettyprint


    /**
     * Shadow map.
     * New key:value pairs may be added to a shadow map
     * without affecting the parent table.
     * Note that when looking up values in a map using a key
     * which is already present in the shadow map, only the new values will be retrieved.
     */
    public static class ShadowMap extends HashMap {

	private Map parent;

	public ShadowMap(Map parent) {
	    this.parent = parent;
	}

	/**
	 * A key mapped to null here still falls through to the parent.
	 */
	public Object get(Object key) {
	    Object result = super.get(key);
            return result != null || parent == null
                ? result
                : parent.get(key);
	}

	public String toString() {
	    return super.toString()
                + (this.parent != null
                       ? " / " + this.parent
                       : "");
	}

    } // ShadowMap


    /**
     * String utilities.
     */
    /** Removes whitespace, keeping a single blank only where it
     * separates two letters or digits.
     */
    public static String compressWhitespace(String s) {
        // Compacting in place works because the output index never passes the input index. For
        // example, "x  =  1" becomes "x=1".
        char[] charVector = s.toCharArray();
        int outIndex = 0;
        for(int inIndex=0; inIndex<charVector.length; inIndex++)
            if(!Character.isWhitespace(charVector[inIndex]))
                charVector[outIndex++] = charVector[inIndex];
            else if(inIndex+1<charVector.length
                    && Character.isLetterOrDigit(charVector[inIndex+1])
                    && outIndex>0 && Character.isLetterOrDigit(charVector[outIndex-1]))
                charVector[outIndex++] = ' ';
        return new String( charVector, 0, outIndex );
    }

    public static String fillRight(String s, int len) {
        while (s.length() < len) {
            s = s + " ";
        }
        return s;
    }

    public static String className (Object o) {
        String k = o.getClass().getName();
        // With no package, lastIndexOf gives -1 and the whole name is kept.
        return k.substring (k.lastIndexOf (".") + 1);
    }

} // UTL
