package tests.jav;

import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.res.RES;
import com.dormelin.camlog.res.STDrun;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Rock, paper, scissors.
 */
public class RoshamboRES {

    /** Type of the hands. */
    public static  TYP.Ref Roshambo =
	RES.atomicType(Roshambo.class);

    public static Roshambo Rock = new Roshambo(0);
    public static Roshambo Paper = new Roshambo(1);
    public static Roshambo Scissors = new Roshambo(2);

    /** The verb by which the first hand beats the second, or null if it does not. */
    public static String winsOver (Roshambo h1, Roshambo h2) {
        // The first hand wins when it follows the second mod 3. Rock beats scissors because
        // (2+1)%3 is 0. The verb is chosen by the winner.
        return h1.ordinal == (h2.ordinal + 1) % 3
            ? new String[] {"blunt", "cover", "cut"}[h1.ordinal]
            : null;
    }

    /**
     * Each call returns a new instance, so compare hands with equals, not ==.
     */
    public static Roshambo shoot () {
        return new Roshambo (STDrun.random$.nextInt(3));
    }

    /** All three hands, one after another. */
    public static Iterator anyHand () {
        return java.util.Arrays.asList (
            new Roshambo[] { Rock, Paper, Scissors }).iterator();
    }

    public static class Roshambo implements Serializable {
	public int ordinal;
	Roshambo (int i) {
            this.ordinal = i;
        }

        /**
         * Hands are equal by ordinal alone, and o must be a non-null Roshambo.
         */
        public boolean equals (Object o) {
            return ((Roshambo) o).ordinal == ordinal;
        }

	public String toString() {
	    return new String[]{ "@", "__", "8<" }[ordinal];
	}
    }

    /** Type of {@link #anyHand() anyHand()}. */
    public static TYP.Scheme anyHand_typing =
	TYP.Function(TYP.One, Roshambo);

}
