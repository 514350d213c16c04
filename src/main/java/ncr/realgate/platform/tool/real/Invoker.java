/*
 * Calls a method by reflection on a target object, with arguments taken from nodes evaluated
 * against the shared map. When the Method is fixed up front, execute converts the arguments to its
 * parameter types. Otherwise it searches the target's public methods by name and arity: first for
 * arguments that already fit, then with looser conversion of strings and numbers. The
 * PRIMITIVE_TYPES table and numericRank decide whether a boxed value fits a primitive parameter.
 */
package ncr.realgate.platform.tool.real;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ncr.realgate.util.TypeConverter;

class Invoker {
    static final Object[] NOARG = {};
    /**
     * This list is shared and unmodifiable, so any code that keeps it must not add to it.
     */
    static final List NULL_LIST = Collections.unmodifiableList(new ArrayList());

    Method method;
    String methodName;
    List arguments;

    static Class stringClass;
    static Class charSequenceClass;
    static Class booleanClass;
    static Class characterClass;
    static Class longClass;
    static Class integerClass;
    static Class doubleClass;
    static Class byteClass;
    static Class floatClass;
    static Class shortClass;

    /**
     * Each row pairs a primitive with its wrapper. The order matters: isMatchPrimitive allows
     * numeric widening only from index 2 on, which leaves out boolean and char.
     */
    static final Class[][] PRIMITIVE_TYPES = {
	{boolean.class, booleanClass==null?(booleanClass=classForName("java.lang.Boolean")):booleanClass},
	{Character.TYPE, characterClass==null?(characterClass=classForName("java.lang.Character")):characterClass},
	{Long.TYPE, longClass==null?(longClass=classForName("java.lang.Long")):longClass},
	{Integer.TYPE, integerClass==null?(integerClass=classForName("java.lang.Integer")):integerClass},
	{Double.TYPE, doubleClass==null?(doubleClass=classForName("java.lang.Double")):doubleClass},
	{Byte.TYPE, byteClass==null?(byteClass=classForName("java.lang.Byte")):byteClass},
	{Float.TYPE, floatClass==null?(floatClass=classForName("java.lang.Float")):floatClass},
	{Short.TYPE, shortClass==null?(shortClass=classForName("java.lang.Short")):shortClass},
    };

    Invoker(Method initMethod) {
	method = initMethod;
	methodName = initMethod.getName();
	initArgs(null);
    }

    Invoker(Method initMethod, List args) {
	method = initMethod;
	methodName = initMethod.getName();
	initArgs(args);
    }

    Invoker(String initMethodName) {
	methodName = initMethodName;
	initArgs(null);
    }

    Invoker(String initMethodName, List args) {
	methodName = initMethodName;
	initArgs(args);
    }

    private void initArgs(List args) {
	if( args == null)
	    arguments = NULL_LIST;
	else
	    arguments = args;
    }

    String getMethodName() { return methodName; }

    Object execute(Map map, Object o) throws Exception{
	assert o != null || method != null;
	assert arguments != null;
	assert method != null || methodName != null;

	Object[] argv = NOARG;
	// The argument nodes run in list order against the same map, so a side effect of one can be
	// seen by the next.
	if (arguments.size() > 0) {
	    argv = new Object[arguments.size()];
	    for (int i = 0; i < arguments.size(); i++) {
	        argv[i] = ((Node)arguments.get(i)).execute(map);
	    }
	}
	Method m = method;
	if (m == null) {
	    m = findMatchMethod(o.getClass(), argv);
	} else {
	    coerceArgs(m, argv);
	}
	// The looser search runs only when no Method was fixed and there are arguments; with no
	// arguments, a missing exact match is reported straight away.
	if (m == null && argv.length > 0) {
	    m = findMethod(o.getClass(), argv);
	}
	if (m == null) {
	    throw new IllegalArgumentException("method(" + methodName + ") not found for " + o.getClass());
	} else {
   	    try {
   	        // Only IllegalArgumentException and NullPointerException are wrapped with the target,
   	        // method and arguments; other reflection exceptions propagate unchanged.
   	        return m.invoke(o, argv);
   	    } catch(IllegalArgumentException e) {
   		IllegalArgumentException iae =
   		  new IllegalArgumentException(makeInvokeExceptionMessage(o, m, argv));
   		iae.initCause(e);
   		throw iae;
   	    } catch(NullPointerException e) {
   		NullPointerException npe =
   		  new NullPointerException(makeInvokeExceptionMessage(o, m, argv));
   		npe.initCause(e);
   		throw npe;
   	    }
	}
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    /**
     * Changes argv in place and leaves null entries as they are. For example, a Long 5 passed to
     * an int parameter does not widen, so it is converted through the int converter from the text
     * "5".
     */
    void coerceArgs(Method m, Object[] argv) {
	// convert string arguments to the declared parameter types
	Class[] params = m.getParameterTypes();
	assert params.length == argv.length;
	for (int i = 0; i < params.length; i++) {
	    if (argv[i] != null) {
		if (argv[i] instanceof String) {
		    TypeConverter cvt = TypeConverter.getConverter(params[i].getName());
		    argv[i] = cvt.convert((String)argv[i]);
		} else if (params[i].equals(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass) || params[i].equals(charSequenceClass==null?(charSequenceClass=classForName("java.lang.CharSequence")):charSequenceClass)) {
		    argv[i] = argv[i].toString();
		} else if (params[i].isPrimitive() && numericRank(params[i]) >= 0 &&
		    argv[i] instanceof Number && !isMatchPrimitive(params[i], argv[i])) {
		    argv[i] = TypeConverter.getConverter(params[i].getName()).convert(argv[i].toString());
		}
	    }
	}
    }

    /**
     * Takes the first public method, inherited ones included, with a matching name and arity. The
     * order of getMethods is unspecified, so among overloads that fit, which one wins is not
     * fixed.
     */
    Method findMatchMethod(Class c, Object[] argv) {
	assert c != null && argv != null;
	Method ms[] = c.getMethods();
	for (int i = 0; i < ms.length; i++) {
	    if (ms[i].getName().equals(methodName)) {
		Class params[] = ms[i].getParameterTypes();
		if (params.length == argv.length &&
		    isMatchType(params, argv)) return ms[i];
	    }
	}
	return null;
    }

    boolean isMatchType(Class[] params, Object[] args) {
	assert params.length == args.length;
	for (int i = 0; i < params.length; i++) {
	    // A null argument matches any parameter, even a primitive one, in which case the invoke
	    // call fails and execute wraps the error.
	    if (args[i] != null) {
		if (params[i].isPrimitive()) {
		    if (!isMatchPrimitive(params[i], args[i])) return false;
		} else {
		    if (!params[i].isInstance(args[i])) return false;
		}
	    }
	}
	return true;
    }

    /**
     * A wrapper always matches its own primitive. A numeric primitive also accepts a Number of
     * equal or lower rank: an Integer fits a long parameter (rank 2 against 3), but a Long does
     * not fit an int parameter.
     */
    boolean isMatchPrimitive(Class c, Object o) {
	assert c.isPrimitive() && o != null;
	Class check = null;
	for (int i = 0; i < PRIMITIVE_TYPES.length; i++) {
	    if (PRIMITIVE_TYPES[i][0] == c)
		return PRIMITIVE_TYPES[i][1].isInstance(o) ||
		  (i > 1 && o instanceof Number && numericRank(o.getClass()) >= 0 &&
		   numericRank(o.getClass()) <= numericRank(c)); // numeric primitives accept a Number that widens to them
	}
	return false;
    }

    /**
     * The index modulo 6 gives a primitive and its wrapper the same rank, for example 2 for both
     * int and Integer; char, boolean and other classes get -1.
     */
    private static int numericRank(Class c) {
	Class[] order = {Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE,
	    Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class};
	for (int i = 0; i < order.length; i++) {
	    if (order[i] == c) return i % 6;
	}
	return -1;
    }

    Method findMethod(Class c, Object[] argv) {
	assert argv.length > 0;
	// looser match: converts strings, and numbers for numeric primitives
	Object[] args = new Object[argv.length];
	Method[] ms = c.getMethods();
	Lloop:
	  for (int i = 0; i < ms.length; i++) {
	      if (ms[i].getName().equals(methodName)) {
		  Class[] params = ms[i].getParameterTypes();
		  if (params.length == argv.length) {
		      System.arraycopy(argv, 0, args, 0, argv.length);
		      for (int j = 0; j < params.length; j++) {
			  if (argv[j] != null) {
			      if (argv[j] instanceof String) {
				  try {
				      TypeConverter cvt = TypeConverter.getConverter(params[j].getName());
				      args[j] = cvt.convert((String)argv[j]);
				  } catch (IllegalArgumentException e) {
				      // A string that the converter rejects rules out only this method, and the
				      // search moves on to the next overload.
				      continue Lloop;
				  }
			      } else if (params[j].equals(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass) || params[j].equals(charSequenceClass==null?(charSequenceClass=classForName("java.lang.CharSequence")):charSequenceClass)) {
				  args[j] = argv[j].toString();
			      } else if (params[j].isPrimitive() && numericRank(params[j]) >= 0 &&
				  argv[j] instanceof Number && !isMatchPrimitive(params[j], argv[j])) {
				  try {
				      TypeConverter cvt = TypeConverter.getConverter(params[j].getName());
				      args[j] = cvt.convert(argv[j].toString());
				  } catch (IllegalArgumentException e) {
				      continue Lloop;
				  }
			      } else if (!((params[j].isPrimitive() && isMatchPrimitive(params[j], argv[j])) ||
				  (argv[j] instanceof Boolean &&
				  params[j] == boolean.class)) &&
				  !params[j].isInstance(argv[j])) {
				  continue Lloop; // incompatible
			      }
			  }
		      }
		      // The converted values are written back into argv only for the method that is
		      // chosen, so execute invokes with them.
		      System.arraycopy(args, 0, argv, 0, argv.length);
		      return ms[i];
		  }
	      }
	  }
	return null;
    }

    /**
     * Matches by name and argument count only, with no type check, and returns the first one
     * found.
     */
    static Method findMethod(Class c, String mname, List args) {
	assert args != null;
	Method ms[] = c.getMethods();
	for (int i = 0; i < ms.length; i++) {
	    if (ms[i].getName().equals(mname)) {
		Class params[] = ms[i].getParameterTypes();
		if (params.length == args.size()) {
		    return ms[i];
		}
	    }
	}
	return null;
    }


    static String makeInvokeExceptionMessage(Object o, Method m, Object[] args) {
	return "OBJECT:" + o + ", METHOD:" + m + ", ARGS:" +
	  ((args == null) ? null : Arrays.asList(args));
    }
}
