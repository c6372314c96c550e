package com.dormelin.camlog.res;

import com.dormelin.camlog.ast.ALG;
import com.dormelin.camlog.ast.AST;
import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cst.CST;
import com.dormelin.camlog.utl.UTL;

public class STD {

	/**
	 * Points importResource at STDrun's methods, while the "_typing" fields here supply their
	 * types.
	 */
	public static Class RUNTIME_RESOURCE = STDrun.class;
	
	/**
	 * Must run before the typings below, which use Int and String.
	 */
	public static TYP.Ref Int = RES.atomicType("int",Integer.class);
	public static TYP.Ref String = RES.atomicType("string",String.class);
	
	public static ALG.Declaration list = new ALG.Declaration(
		"list",
		new String[]{"x"},
		new ALG.Sum(
			new ALG.ConstructorTag(
				"cons",
				new ALG.Product(
					new ALG.SelectorTag("car",new ALG.NameOcc("x",new ALG.Structure[]{})),
					new ALG.SelectorTag("cdr",new ALG.NameOcc("list",new ALG.Structure[]{new ALG.NameOcc("x",new ALG.Structure[]{})}))
				)
			),
			new ALG.ConstructorTag("nil",ALG.One)
		)
	){
		/*pretty printing as list*/
		public String toStringApp(UTL.Prettyprint[] argv, String param){
			return "[  "+argv[0].toString(param+"   ")+param+"]";
		}
	};

	static {
		// Registers "list" so it can be named as a builtin type.
		CST.defineBuiltinType("list",list);
	}
	
	// list type applied to the given element type
    public static TYP.Ref list(TYP.Ref argv) {
      try {
        return new TYP.Ref(new TYP.Application(list,new TYP.Ref[]{argv}));
      } catch (TYP.ApplicationException e) {throw new Error();}
    }

    // { 'lessequal, 'less, 'greaterequal, 'greater } :: int * int -> int
    private static TYP.Quantifier quantifier = new TYP.Quantifier(); // shared by the polymorphic typings below
    /**
     * One quantifier and type variable shared by every polymorphic scheme in this class.
     */
    private static TYP.Ref typeVariable = new TYP.Ref(new TYP.Variable(quantifier));
    /**
     * Comparisons are typed int * int -> int because they return their first argument or null.
     */
    public static TYP.Ref lessequal_typing = TYP.Function(TYP.Product(Int,Int),Int); //signature
    public static TYP.Ref less_typing = lessequal_typing;
    public static TYP.Ref greaterequal_typing = lessequal_typing;
    public static TYP.Ref greater_typing = lessequal_typing;
    
    // split :: string * int -> string * string
    public static TYP.Ref split_typing =
        TYP.Function(
            TYP.Product(String,Int),
            TYP.Product(String,String)
        );
       
    // { 'equal, 'notequal } :: 'a * 'a -> 'a
    public static TYP.Scheme equal_typing =
        new TYP.Scheme(
            quantifier,
            TYP.Function(
                TYP.Product(typeVariable,typeVariable),
                typeVariable
            )
        );
    public static TYP.Scheme notequal_typing = equal_typing;
    
    // show :: 'a -> string
    public static TYP.Scheme show_typing =
        new TYP.Scheme(quantifier,TYP.Function(typeVariable,String));
        
    // trace :: 'a -> 'a
    public static TYP.Scheme trace_typing =
        new TYP.Scheme(quantifier,TYP.Function(typeVariable,typeVariable));
        
    // Solutions :: (unit -> 'a) -> list 'a
    public static TYP.Scheme Solutions_typing =
        new TYP.Scheme(quantifier,
                TYP.Function(
                    TYP.Function(TYP.One,typeVariable),
                    list(typeVariable)));

    static {
        // Registered directly as an atomic combinator with its scheme.
        CST.defineBuiltinSymbol("Solutions",new AST.Atomic(STDrun.Solutions$,Solutions_typing));
    }
}
