/*
 * Evaluates dotted property paths such as a.b.c against a root object by reflection. The
 * constructor turns each middle segment into a getter name and derives get and set names from the
 * last one. getLast walks the middle getters, and get, set and the check methods then act on the
 * object it reaches. get falls back to an is-prefixed getter through whichMethod and caches that
 * choice. Strings given to set are converted by a TypeConverter for the setter's parameter type.
 * Other values need a setter taking their exact class or its primitive form.
 */
package ncr.realgate.platform.tool.real;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ncr.realgate.util.TypeConverter;

public class ObjectExpression {
	static final Class[] NOARG = new Class[0];
	/**
	 * Path text without the #{ } wrapper, used in error messages.
	 */
	String expression;
	/**
	 * Index 0 holds the root name as written, middle indexes hold getter names, and the last index
	 * keeps its raw segment.
	 */
	String[] aexpression;
	String getter;
	String setter;
	/**
	 * Set by whichMethod once an is-prefixed getter has been found, so later calls try it first.
	 * It is volatile so other threads see the cached name.
	 */
	volatile String isgetter;

	/**
	 * Accepts, after trimming, only text wrapped as #{...} with at least one character inside. For
	 * example, " #{a.b} " gives the expression a.b, while "#{}" or plain text returns null.
	 */
	public static ObjectExpression newInstance(String text) {
		String v = text.trim();
		if (v.length() > 3 && 
				v.charAt(0) == '#' && v.charAt(1) == '{' &&
				v.charAt(v.length() - 1) == '}') {
			return new ObjectExpression(v.substring(2, v.length() - 1));
		}
		return null;
	}

	/**
	 * For a.b.c the loop leaves a[0]="a", sets a[1]="getB", and derives getter getC and setter
	 * setC from the last segment; segment 0 is never changed. A single segment yields no getter or
	 * setter, so get returns the root and set throws.
	 */
	public ObjectExpression(String e) {
		if (e.charAt(0) == '.' || e.charAt(e.length() - 1) == '.'
				|| e.indexOf("..") >= 0) {
			throw new IllegalArgumentException("式エラー:" + e);
		}
		String[] a = e.split("[.]");
		for (int i = 1; i < a.length; i++) {
			String s = a[i].trim();
			// A blank-only segment, as in a. .b, passes the dot checks above and is rejected here.
			if (s.length() == 0) {
				throw new IllegalArgumentException("空白表現:" + e);
			}
			s = new StringBuffer().append(Character.toUpperCase(s.charAt(0)))
					.append(s.substring(1)).toString();
			if (i == a.length - 1) {
				getter = new StringBuffer().append("get").append(s).toString();
				setter = new StringBuffer().append("set").append(s).toString();
			} else {
				a[i] = new StringBuffer().append("get").append(s).toString();
			}
		}
		aexpression = a;
		expression = e;
	}

	/**
	 * Walks to the owner of the last segment, then calls the getter or, once cached, the is-name.
	 * If that lookup fails, whichMethod tries the other prefix. Any failure, including a null
	 * along the path, is wrapped in ExpressionException.
	 */
	public Object get(Object root) {
	    if (aexpression.length == 1) return root;
	    
		try {
			root = getLast(root);
			Method m = null;
			String ismeth = isgetter;
			try {
			    if (ismeth == null) {
		            m = root.getClass().getMethod(getter, NOARG);
			    } else {
			        m = root.getClass().getMethod(ismeth, NOARG);
			    }
			} catch (NoSuchMethodException e) {
                m = whichMethod(root, ismeth);
            }
			return m.invoke(root, NOARG);
		} catch (Exception e) {
			throw new ExpressionException("式表現の評価中に例外が発生しました: "
					+ getExpression(), e);
		}
	}

	/**
	 * Strings are converted to the setter's parameter type; other values need a matching setter
	 * signature.
	 */
	public void set(Object root, Object val) {
	    if (aexpression.length == 1) {
	        throw new UnsupportedOperationException("セッタ呼び出し不可:" + aexpression[0]);
	    }
		if (val instanceof String) {
			setString(root, (String) val);
		} else {
			setObject(root, val);
		}
	}

    /**
     * Resolves the getter the same way get does but does not call it. Any failure is reported as
     * IllegalArgumentException with the cause attached.
     */
    public void checkGetter(Object root) {
        if (aexpression.length == 1) return;
        try {
            Object o = getLast(root);
            Method m = null;
            String ismeth = isgetter;
            try {
                if (ismeth == null) {
                    m = o.getClass().getMethod(getter, NOARG);
                } else {
                    m = o.getClass().getMethod(ismeth, NOARG);
                }
            } catch (NoSuchMethodException e) {
                m = whichMethod(o, ismeth);
            }
            if (m == null) {
                throw new IllegalArgumentException(o.getClass() 
                        + "#" + getter + "が存在しない。:" + root);
            }
        } catch (Exception e) {
            IllegalArgumentException ia = new IllegalArgumentException(
                    "不正なオブジェクト:" + root);
            ia.initCause(e);
            throw ia;
        }
    }

    /**
     * Passes when a one-argument setter takes val directly, takes the primitive form of its
     * wrapper, or has a TypeConverter for a String val.
     */
    public void checkSetter(Object root, Object val) {
        if (aexpression.length == 1) {
            throw new UnsupportedOperationException("セッタ呼び出し不可:" + aexpression[0]);
        }
        try {
            Object o = getLast(root);
            Method[] ms = o.getClass().getMethods();
            for (int i = 0; i < ms.length; i++) {
                if (setter.equals(ms[i].getName())) {
                    Class[] cs = ms[i].getParameterTypes();
                    if (cs.length == 1) {
                        if (val instanceof String) {
                            // For a String value, the first one-argument setter of that name
                            // decides, and the check passes once the converter lookup for its
                            // parameter type returns.
                            TypeConverter.getConverter(cs[0].getName());
                            return;
                        }
                        if (cs[0].isInstance(val)) return;
                        if (convPrimitive(val) == cs[0]) return;
                    }
                }
            }
            throw new IllegalArgumentException(o.getClass() 
                    + "#" + setter + "が存在しない。:" + root);
        } catch (Exception e) {
            IllegalArgumentException ia = new IllegalArgumentException(
                    "不正なオブジェクト:" + root);
            ia.initCause(e);
            throw ia;
        }
    }
	
	public String getExpression() {
		return expression;
	}

	public String getRoot() {
		return aexpression[0];
	}

	static Class integerClass;
	static Class longClass;
	static Class doubleClass;
	static Class characterClass;
	static Class byteClass;
	static Class shortClass;
	static Class floatClass;
	
	/**
	 * Maps a wrapper object to its primitive type, e.g. Integer gives int and Boolean gives
	 * boolean. Any other class gives null. val must not be null. The wrapper classes are cached lazily; a
	 * race only stores the same Class again.
	 */
	Class convPrimitive(Object val) {
		if (val.getClass() == (integerClass 
		        = (integerClass == null 
		                ? classForName("java.lang.Integer") 
		                : integerClass))) {
			return Integer.TYPE;
		}
		if (val.getClass() == (longClass 
                = (longClass == null 
                        ? classForName("java.lang.Long") 
                        : longClass))) {
            return Long.TYPE;
        }
		if (val.getClass() == (doubleClass 
                = (doubleClass == null 
                        ? classForName("java.lang.Double") 
                        : doubleClass))) {
            return Double.TYPE;
        }
		if (val.getClass() == (characterClass 
                = (characterClass == null 
                        ? classForName("java.lang.Character") 
                        : characterClass))) {
            return Character.TYPE;
        }
		if (val.getClass() == (byteClass 
                = (byteClass == null 
                        ? classForName("java.lang.Byte") 
                        : byteClass))) {
            return Byte.TYPE;
        }
		if (val.getClass() == (shortClass 
                = (shortClass == null 
                        ? classForName("java.lang.Short") 
                        : shortClass))) {
            return Short.TYPE;
        }
		if (val.getClass() == (floatClass 
                = (floatClass == null 
                        ? classForName("java.lang.Float") 
                        : floatClass))) {
            return Float.TYPE;
        }
		// Boolean is tested directly with instanceof and needs no cached class.
		if (val instanceof Boolean) {
            return Boolean.TYPE;
        }
		return null;
	}

	/**
	 * Uses the first public one-argument method named setter in getMethods order, which is
	 * unspecified, so with overloads the converter chosen is not fixed. For setCount(int), the
	 * string is converted by the converter for int before the call.
	 */
	void setString(Object root, String val) {
		try {
			Object obj = getLast(root);
			
			Method[] ms = obj.getClass().getMethods();
			for (int i=0; i < ms.length; i++) {
				if (!setter.equals(ms[i].getName())) continue;
				Class[] cs = ms[i].getParameterTypes();
				if (cs.length == 1) {
					TypeConverter tc = TypeConverter.getConverter(cs[0].getName());
					ms[i].invoke(obj, tc.convert(val));
					return;
				}
			}
			throw new NoSuchMethodException(obj == null ? 
                    getExpression() + " was not found" 
                    : obj.getClass().toString() 
                            + "." + setter + "(type)");
		} catch (Exception e) {
			throw new ExpressionException("式表現の評価中に例外が発生しました: "
					+ getExpression(), e);
		}
	}

	/**
	 * Looks up the setter by the value's exact class, so a setter declared for a supertype is not
	 * found. For a wrapper such as Integer, a failed lookup retries with int. A null value fails
	 * on getClass and is wrapped like any other error.
	 */
	void setObject(Object root, Object val) {
		try {
			Object obj = getLast(root);
			
			Method m = null;
			try {
				m = obj.getClass().getMethod(setter, val.getClass());
			} catch (NoSuchMethodException e) {
				Class cvc = convPrimitive(val);
				if (cvc == null) throw e;
				
				// retry with the primitive parameter type
				m = obj.getClass().getMethod(setter, cvc);
			}
			
			m.invoke(obj, val);
			return;
		} catch (Exception e) {
			throw new ExpressionException("式表現の評価中に例外が発生しました: "
					+ getExpression(), e);
		}
	}

	public static class ExpressionException extends RuntimeException {
		ExpressionException(String msg, Throwable e) {
			super(msg, e);
		}
	}

	/**
	 * Follows the getters for segments 1 to length-2 and returns the object owning the last
	 * segment. For a.b.c this is root.getB(); for a.b it is the root itself.
	 */
	private Object getLast(Object root) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Object o = root;
		for (int i = 1; i < aexpression.length - 1; i++) {
			Method m = o.getClass().getMethod(aexpression[i], NOARG);
			o = m.invoke(o, NOARG);
		}
		return o;
	}

	/**
	 * With no cached name, turns getX into isX, looks it up and caches it in isgetter. When a
	 * cached is-name has failed, it falls back to getter instead and leaves the cache unchanged.
	 */
	Method whichMethod(Object root, String isgettername) 
	    throws NoSuchMethodException {

	    String meth = getter;
        if (isgettername == null) {
            meth = new StringBuffer().append("is").append(
                    getter.substring(3)).toString();
        }
        Method m = root.getClass().getMethod(meth, NOARG);
        if (isgettername == null && isgetter == null) {
            isgetter = meth;
        }
        return m;
	}

	/**
	 * A missing class is raised as NoClassDefFoundError carrying the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(String className) {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	        }
	}
}
