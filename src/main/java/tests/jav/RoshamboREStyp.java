package tests.jav;

import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.res.RES;

/**
 * These types refer to RoshamboRESrun and its nested Roshambo, not to RoshamboRES.Roshambo.
 */
public class RoshamboREStyp {

    /** Class holding the runtime implementations. */
    public static Class RUNTIME_RESOURCE =
	RoshamboREStyp.runtimeClassCache == null
		? (RoshamboREStyp.runtimeClassCache = classForName("tests.jav.RoshamboRESrun"))
		: RoshamboREStyp.runtimeClassCache;


    /** Type of the runtime hands. */
    public static  TYP.Ref Roshambo =
	RES.atomicType(RoshamboREStyp.roshamboRunClassCache == null
		? (RoshamboREStyp.roshamboRunClassCache = classForName("tests.jav.RoshamboRESrun$Roshambo"))
		: RoshamboREStyp.roshamboRunClassCache);


    //
    // Specifications
    //

    /** Type of the runtime anyHand(). */
    public static TYP.Scheme anyHand_typing =
	TYP.Function(TYP.One, Roshambo);


    //
    // Tool

    /** Turn a class name into its Java class descriptor. */
    static Class classForName (String s) {
	// The checked exception becomes an error so the lookup can run in field initializers.
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

	
    /** Caches for the class descriptors looked up above. */
    static Class runtimeClassCache, roshamboRunClassCache;

}
