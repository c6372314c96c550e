/*
 * Static functions that pass integers, strings, callbacks and backtrackers between Java and
 * interpreted code; callwith99, sumup and Solutions each have a TYP.Scheme field ending in _typing
 * that describes their type.
 */
package tests.jav;

import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.res.STD;

import java.util.Iterator;

/**
 * Test utilities.
 */
public class TestRES {

    public static Integer plus100 (Integer ii) {
	return new Integer(ii.intValue() + 100);
    }

    public static String callwith99 (DOM.Applicable code) {
	return "(sent from java: "
	    + code.invoke(new java.lang.Integer(99))
	    + ")";
    }

    public static TYP.Scheme callwith99_typing =
	TYP.Function(TYP.Function(STD.Int, STD.Int),
		     STD.String);

    public static Integer sumup (DOM.Backtracker integers) {
	int sum = 0;
	// Each next() yields one solution; an element that is not an Integer fails the cast.
	Iterator i = integers.tracker(DOM.Nil);
	while (i.hasNext()) {
	    sum += ( (java.lang.Integer) i.next() ).intValue();
	}
	return new Integer(sum);
    }

    public static TYP.Scheme sumup_typing =
	TYP.Function(TYP.Function(TYP.One, STD.Int),
		     STD.Int);

    /** Collects all solutions of the backtracker into a list. */
    public static Object Solutions (DOM.Backtracker ee) {
	// An empty backtracker returns this No(Nil) unchanged.
	DOM.Variant result = new DOM.No(DOM.Nil);
	Iterator i = ee.tracker(DOM.Nil);
	while (i.hasNext()) {
	    // Each solution wraps the previous result, so the last one found is outermost.
	    result = new DOM.Yes(new DOM.Pair(i.next(), result));
	}
	return result;
    }

    private static TYP.Quantifier _a_ = new TYP.Quantifier();
    /**
     * Using _a in both argument and result ties the element type to the solution type.
     */
    private static TYP.Ref _a = new TYP.Ref(new TYP.Variable(_a_));
    public static TYP.Scheme Solutions_typing = TYP.Function(TYP.Function(TYP.One, _a),
				  STD.list(_a));
}
