/*
 * The same functions as TestRES. Here the implementations sit in the nested RUNTIME class, which
 * RUNTIME_RESOURCE names, and the _typing specifications stay on the outer class.
 */
package tests.jav;

import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.res.STD;

import java.util.Iterator;

public class TestRESs {
    /** Class holding the runtime implementations. */
    public static Class RUNTIME_RESOURCE =
	RUNTIME.class;

    public static class RUNTIME {
	public static Integer plus100 (Integer ii) {
	    return new Integer(ii.intValue() + 100);
	}

	public static String callwith99 (DOM.Applicable code) {
	    return "(sent from java: "
		+ code.invoke(new java.lang.Integer(99))
		+ ")";
	}

	public static Integer sumup (DOM.Backtracker integers) {
	    int sum = 0;
	    Iterator i = integers.tracker(DOM.Nil);
	    while (i.hasNext()) {
		// Sums one Integer per solution; any other element type fails the cast.
		sum += ( (java.lang.Integer) i.next() ).intValue();
	    }
	    return new Integer(sum);
	}

	/** Collects all solutions of the backtracker into a list. */
	public static Object Solutions (DOM.Backtracker ee) {
	    // If the backtracker yields nothing, this No(Nil) is the result.
	    DOM.Variant result = new DOM.No(DOM.Nil);
	    Iterator i = ee.tracker(DOM.Nil);
	    while (i.hasNext()) {
		// Prepending means the last solution found ends up outermost.
		result = new DOM.Yes(new DOM.Pair(i.next(), result));
	    }
	    return result;
	}
    }


    //
    // Specifications
    //

    public static TYP.Scheme callwith99_typing =
	TYP.Function(TYP.Function(STD.Int, STD.Int),
		     STD.String);

    public static TYP.Scheme sumup_typing =
	TYP.Function(TYP.Function(TYP.One, STD.Int),
		     STD.Int);

    /**
     * This quantifier is a separate object from the one in TestRES, so the two Solutions_typing
     * schemes share no variable.
     */
    private static TYP.Quantifier _a_ = new TYP.Quantifier();
    private static TYP.Ref _a = new TYP.Ref(new TYP.Variable(_a_));
    public static TYP.Scheme Solutions_typing = TYP.Function(TYP.Function(TYP.One, _a),
				  STD.list(_a));

} // TestRESs
