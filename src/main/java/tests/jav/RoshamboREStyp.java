package tests.jav;

import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.res.RES;

/**
 * These types refer to RoshamboRESrun and its nested Roshambo, not to RoshamboRES.Roshambo.
 */
public class RoshamboREStyp {

    /** Class holding the runtime implementations. */
    public static Class RUNTIME_RESOURCE =
	RoshamboRESrun.class;


    /** Type of the runtime hands. */
    public static  TYP.Ref Roshambo =
	RES.atomicType(RoshamboRESrun.Roshambo.class);


    //
    // Specifications
    //

    /** Type of the runtime anyHand(). */
    public static TYP.Scheme anyHand_typing =
	TYP.Function(TYP.One, Roshambo);

}
