/*
 * Supplies the Java implementations that STD exposes as CAMlog builtins through RES: integer
 * arithmetic, comparisons, string utilities, equality, debugging helpers and the Solutions macro.
 * Builtin methods take and return objects rather than primitives, and tests such as less, index
 * and equal return null instead of a boolean when they do not hold.
 */
package com.dormelin.camlog.res;

import com.dormelin.camlog.cam.ASM;
import com.dormelin.camlog.cam.CAM;
import com.dormelin.camlog.cam.CCC;
import com.dormelin.camlog.cam.DOM;

import java.util.Arrays;
import java.util.Random;

public class STDrun {

    // ALU
    public static Integer plus(Integer i1,Integer i2){return new Integer(i1.intValue()+i2.intValue());}
    public static Integer minus(Integer i1,Integer i2){return new Integer(i1.intValue()-i2.intValue());}
    public static Integer unary_minus(Integer i1){return new Integer(-i1.intValue());}
    public static Integer times(Integer i1,Integer i2){return new Integer(i1.intValue()*i2.intValue());}
    /**
     * Java int semantics: -7/2 is -3 and -7%2 is -1, overflow wraps, and a zero divisor throws
     * ArithmeticException, which RES reports as a BuiltinException.
     */
    public static Integer divide(Integer i1,Integer i2){return new Integer(i1.intValue()/i2.intValue());}
    public static Integer mod(Integer i1,Integer i2){return new Integer(i1.intValue()%i2.intValue());}
    
	/**
	 * On success the first operand comes back: lessequal(3,5) is 3, lessequal(5,3) is null.
	 */
	public static Integer lessequal(Integer i1,Integer i2){ return (i1.intValue()<=i2.intValue())?i1:null;}
	public static Integer less(Integer i1,Integer i2){ return (i1.intValue()<i2.intValue())?i1:null;}
	public static Integer greaterequal(Integer i1,Integer i2){ return (i1.intValue()>=i2.intValue())?i1:null;}
	public static Integer greater(Integer i1,Integer i2){ return (i1.intValue()>i2.intValue())?i1:null;}
	                
	public static Random random$ = new Random();
	
	/**
	 * Yields 0 to i-1 from the shared generator; an i of zero or less makes nextInt throw.
	 */
	public static Integer random(Integer i){return new Integer(random$.nextInt(i.intValue()));}
	
	// string utilities
	public static String append(String s1,String s2){return s1.concat(s2);}
    public static Integer length(String s){return new Integer(s.length());}
    public static Integer unary_length(String s){return new Integer(s.length());}
    /**
     * index("camlog","log") is 3; a missing substring gives null rather than -1.
     */
    public static Integer index(String s1,String s2){
        int i = s1.indexOf(s2);
        return i<0?null:new Integer(i);
    }
    /**
     * End index is exclusive: substr("camlog",1,3) is "am", and split("camlog",3) is the pair
     * ("cam","log").
     */
    public static String substr(String s,Integer i1,Integer i2){return s.substring(i1.intValue(),i2.intValue());}
    public static DOM.Pair split(String s,Integer i){return new DOM.Pair(s.substring(0,i.intValue()),s.substring(i.intValue()));}
    
    // equality / identity
    public static Object equal(Object o1, Object o2){
        // Compares with equals, not identity, and returns o1 when the test holds.
        return o1.equals(o2)?o1:null;
    }
    public static Object notequal(Object o1, Object o2){
        return o1.equals(o2)?null:o1;
    }
    
    // debugging & testing:
    public static String show(Object o){return o.toString();}
    public static Object trace(Object o){System.out.println("==TRACE==> "+o);return o;}
    
    /**
     * Carries a combinator term in ccc and, from code, a hand-assembled CAM instruction list; STD
     * binds it to the symbol Solutions directly.
     */
    public static CCC.Combinator Solutions$ = new CCC.Macro(){{
	    name = "Solutions";
	    /* -----main solution loop-----
	        'f :: unit -> ('e*unit) --> [ ('e*unit) : 'ss: 'e where 'ss :: list 'e <-- 'f ]:
	       ( fun ss => [
	            { 'ss := 'no; push ∘ fst ∘ acc⟨a : 'ss⟩ ∘ snd ∘ app ∘ get; 'ss := b : 'ss ; push ∘ fst ∘ app ∘ swap ∘ get }
	            ∆
	            get ∘ snd ∘ set ∘ snd ∘ acc⟨fail⟩
	            ]) ∘ swap ∘ (id × 'f)⟨alter⟩; */
	    ccc = new CCC.Abstract(
	        new CCC.Compose(
	            CCC.Snd,
	            new CCC.Compose(
	                new CCC.Pair(
	                    new CCC.Compose(
	                        new CCC.Pair(
	                            CCC.Identity,
	                            CCC.Nil
	                        ),
	                        CCC.Apply
	                    ),
	                   new CCC.Compose( //ALT
	                        CCC.Nil,
	                        CCC.No
	                    )
	                ),
	                CCC.Yes
	            )
	        )
	    );
	}
	// Fresh start and finish symbols are made on each call; the main body ends in Fail, and
	// finish, given as the operand of Alter, labels the closing Snd, Get, Return.
	public void code(CAM c) {

	    ASM.Symbol start = new ASM.Symbol("Solutions");
	    ASM.Symbol finish = new ASM.Symbol("finishd");
	    procedure = Arrays.asList(new Object[]{
	        new ASM.Label(start),
	            c.Snd,c.Push,c.New,c.Cons,c.Alter,finish,
	            c.Push,c.Snd,c.Push,c.Nil,c.No,c.Set,c.Cons,
	            c.Fst,c.Push,c.Snd,c.Swap,c.App,c.Cons,
	            c.Push,c.Fst,c.Swap,c.Push,c.Snd,c.Swap,c.Fst,c.Get,c.Cons,c.Yes,c.Set,c.Fail,
	            new ASM.Label(finish),
	            c.Snd,c.Get,
	        c.Return
	    });
	    // inlined holds Cur followed by the start label, while procedure holds the labelled body
	    // itself.
	    inlined = Arrays.asList(new Object[]{c.Cur,start});
	}
	};
}
