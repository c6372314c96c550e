package tests.jav;

import com.dormelin.camlog.res.STDrun;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Runtime class for {@link RoshamboREStyp RoshamboREStyp}.
 *
 */
public class RoshamboRESrun {

    /** A hand: 0 is rock, 1 is paper, 2 is scissors. */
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

    public static Roshambo Rock = new Roshambo(0);
    public static Roshambo Paper = new Roshambo(1);
    public static Roshambo Scissors = new Roshambo(2);


    /** The verb by which the first hand beats the second, or null if it does not. */
    public static String winsOver (Roshambo h1, Roshambo h2) {
        // Paper(1) beats rock(0), scissors(2) beats paper, and rock beats scissors because (2+1)%3
        // is 0. Ties and losses give null.
        return h1.ordinal == (h2.ordinal + 1) % 3
            ? new String[] {"blunt", "cover", "cut"}[h1.ordinal]
            : null;
    }

    /**
     * Each call builds a new hand, so compare with equals, not ==.
     */
    public static Roshambo shoot () {
        return new Roshambo (STDrun.random$.nextInt(3));
    }

    /** All three hands, one after another. */
    public static Iterator anyHand () {
        return java.util.Arrays.asList (
            new Roshambo[] { Rock, Paper, Scissors }).iterator();
    }

}
