/*
 * Imports a Java class into CAMlog by reflection: each declared method not ending in "$" becomes a
 * builtin symbol holding a Function, or a Backtracker for Iterator results, and each declared
 * field becomes a builtin constant. A symbol's type comes from a static field on the resource
 * named after it plus "_typing", or else is derived through classTable. atomicType must register
 * every Java class used in signatures before importResource runs. At run time Function.invoke
 * unpacks a right-nested DOM.Pair into a Java argument array and wraps reflective failures in
 * BuiltinException.
 */
package com.dormelin.camlog.res;

import com.dormelin.camlog.ast.AST;
import com.dormelin.camlog.ast.TYP;
import com.dormelin.camlog.cam.DOM;
import com.dormelin.camlog.cst.CST;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * directive for importing external resources.
 */
public class RES {

	/** java method import */
    public static void importResource(Class resource) throws ImportException {
        // use the class named by RUNTIME_RESOURCE if the resource declares one
        Class runtimeclass;
        // Any failure here, such as no such field, a non-static field or a value that is not a
        // Class, falls back to the resource itself; STD, for example, names STDrun.
        try  {
            runtimeclass = (Class)resource.getDeclaredField("RUNTIME_RESOURCE").get(null);
        } catch (Exception e){
            runtimeclass = resource;
        }
        // Members are read from the runtime class but _typing fields from resource, so typings and
        // implementations can sit in separate classes; an ImportException from a method stops the
        // import before any field is processed.
        importMethods(runtimeclass.getDeclaredMethods(),resource);
        importFields(runtimeclass.getDeclaredFields(),resource);
    }

    /** class descriptors mapped to typing constructors.
     * The only types known by the system
     * */
    private static Map classTable = new HashMap();
    
	/**
	 * Creates a nullary type constructor, registers it as a builtin type under name and maps
	 * tclass to it, so signatures using tclass can be typed; a later call for the same class
	 * replaces the mapping.
	 */
	public static TYP.Ref atomicType(String name, Class tclass) {
		TYP.Constructor ctor = new TYP.Constructor(name);
		TYP.Ref ref;
		try {
		    ref = new TYP.Ref(new TYP.Application(ctor));
		} catch (TYP.ApplicationException exc) {
    		throw new Error();
		}
		classTable.put(tclass, ref);
		CST.defineBuiltinType(name,ctor);
		return ref;
	}
    
	/**
	 * Keeps the text after the first "$": "pkg.Outer$Inner" gives "Inner", while
	 * "java.lang.Integer" has no "$", so indexOf returns -1 and the full name stays.
	 */
	public static TYP.Ref atomicType(Class javaclass){
        String name = javaclass.getName();
        int index = name.indexOf("$");
        name = name.substring(index+1);
   		return atomicType(name,javaclass);
    }

	/**
	 * Exact lookup by Class key: subclasses, interfaces and primitive classes such as int.class
	 * match only if registered themselves.
	 */
	private static TYP.Ref atomicForClass(Class javaclass) throws ImportException {
        TYP.Ref type = (TYP.Ref)classTable.get(javaclass);
        if(type != null){
            return type;
        }
        else throw new ImportException(javaclass + " cannot be mapped to a CAMlog type");
    }

	private static Object method2Operation(Method m) {
        // Methods returning Iterator become backtracking operations, all others plain functions.
        if(m.getReturnType().equals(Iterator.class)){
            return new Backtracker(m);
        }
        else return new Function(m);
    }

	/**
	 * Folds parameters right to left into a right-nested product: substr(String,Integer,Integer)
	 * gives string * (int * int) -> string, and no parameters gives One. The return class must be
	 * registered too, so an Iterator-returning method needs a _typing field unless Iterator.class
	 * is mapped.
	 */
	private static TYP.Ref method2Type(Method m) throws ImportException {
	    int argc = m.getParameterTypes().length;
        TYP.Ref type = argc==0?
            TYP.One
           :atomicForClass(m.getParameterTypes()[argc-1]);
        for(int i = argc-2;i>=0;i--){
            type = TYP.Product(atomicForClass(m.getParameterTypes()[i]), type);
        }
        return TYP.Function(type,atomicForClass(m.getReturnType()));
    }

	private static void importMethods(Method[] methods,Class resource) throws ImportException {
        for(int i = 0;i<methods.length;i++){
            Method m = methods[i];
            // if methodname ends with $ then import is suppressed.
            if(!(m.getName().endsWith("$"))){
                int argc = m.getParameterTypes().length;
                TYP.Scheme type;
                try {
                    // Any failure to read the typing field falls back to derived typing, whose
                    // ImportException propagates and aborts the remaining methods.
                    Field tfield = resource.getDeclaredField(m.getName()+"_typing");
                    type = (TYP.Scheme)tfield.get(null);
                } catch (Exception exc){type = method2Type(m);}
                CST.defineBuiltinSymbol(
                    m.getName(),
                    new AST.Literal(method2Operation(m),type)
                );
            }
        }
    }

	/**
	 * Field values are read once and frozen into literals; a field with no usable type or that
	 * cannot be read is skipped silently, and the "$" suffix does not exclude fields.
	 */
	private static void importFields(Field[] fields, Class parent) {
	    for(int i = 0;i<fields.length;i++){
            try{
                Field field = fields[i];
                TYP.Scheme type;
                try {
                    Field tfield = parent.getDeclaredField(field.getName()+"_typing");
                    type = (TYP.Scheme)tfield.get(null);
                } catch (Exception exc) {type = atomicForClass(field.getType());}
                CST.defineBuiltinSymbol(
                    field.getName(),
                    new AST.Literal(field.get(null),type)
                );
            } catch (IllegalAccessException exc){}
            catch (ImportException exc){}
        }
    }

    public static class ImportException extends Exception {
        public ImportException(String s){
            super("error in ressource import\n   "+s);
        }
    }
    /**
     * Carries the method, unpacked arguments and cause; only the InvocationTargetException form
     * reports the exception thrown inside the builtin.
     */
    public static class BuiltinException extends DOM.InvokationException {
        public Method method;
        public Object[] argv;
        public Exception exc;
        public BuiltinException(Method m,Object[] a,InvocationTargetException e){
            super("\n...BUILTIN FAILURE: "+e+"\n...INVOCATION: "+m.getName()+" ( "+Arrays.asList(a)+" ) "+"\n...TARGET EXCEPTION: "+e.getTargetException());
            method = m; argv = a; exc = e;
        }

        public BuiltinException(Method m, Object[] a, IllegalAccessException e) {
            super("\n...BUILTIN FAILURE: "+e+"\n...INVOCATION: "+m.getName()+" ( "+Arrays.asList(a)+" ) ");
            method = m; argv = a; exc = e;
        }
    }
    private static class Backtracker extends DOM.Backtracker {
        private Function function;
        Backtracker(Method m){ function = new Function(m); }
        public Iterator tracker(Object arguments){
            return (Iterator)function.invoke(arguments);
        }
        public String toString(){return "*"+function.toString();}
    }
    private static class Function extends DOM.Function {
        // function method invoker class
        private Method method;
        private int arity;
        Function(Method m){
            method = m;
            arity = method.getParameterTypes().length;
        }
        /**
         * Unpacks arguments in the right-nested shape method2Type produces: for arity 3, (a,(b,c))
         * fills a[0]=a, a[1]=b, a[2]=c; arity 1 passes the whole value, arity 0 ignores it.
         */
        public Object invoke(Object arguments){
            Object[] a = new Object[arity];
            for(int i = 0;i<(arity-1);i++){
                a[i] = ((DOM.Pair)arguments).fst;
                arguments = ((DOM.Pair)arguments).snd;
            }
            if(arity>0) a[arity-1] = arguments;

            try {
                return method.invoke(null,a);
            }
            catch (InvocationTargetException exc){
                throw new BuiltinException(method,a,exc);
            } catch (IllegalAccessException exc){
                throw new BuiltinException(method,a,exc);
            }
        }
        public String toString(){return "OP-"+method.getName();}
        
        /**
         * Stores only the declaring class and method name, since Method is not serializable;
         * readObject takes the first declared method with that name, so overloads are not told
         * apart.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {    
            out.writeUTF(method.getDeclaringClass().getName());
            out.writeUTF(method.getName());
        }
        private void readObject(ObjectInputStream in) throws IOException {
            try {
                Method ms[] = Class.forName(in.readUTF()).getDeclaredMethods();
                String name = in.readUTF();
                for(int i = 0;!(method = ms[i++]).getName().equals(name);){}
                arity = method.getParameterTypes().length;
            }
            catch (ClassNotFoundException exc){
                throw new IOException("error in loading cam binary...\n"+exc);
            }
        }
    }
}
