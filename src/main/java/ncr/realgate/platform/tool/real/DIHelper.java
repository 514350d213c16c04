/*
 * Performs setter injection by reflection. set walks the public one-argument setters of an object.
 * For each one it prefers a value registered for the parameter type in the map under
 * INTERFACE_KEY, and otherwise uses the environment entry named after the property. String values
 * are converted to the parameter type. putObject registers typed values, and injectInterface
 * injects only those.
 */
package ncr.realgate.platform.tool.real;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import ncr.realgate.util.TypeConverter;

/**
* セッターDIのためのヘルパークラス。
*/
public class DIHelper {

    /**
    * environmentマップにこのキーでオブジェクトマップがあれば、DIの補助情報に使う。
    */
    public static final String INTERFACE_KEY = "$OBJECTS";

    private DIHelper(){}

    /**
     * Empty map used when the environment holds no typed objects, so every type lookup misses.
     */
    static final Map DUMMY_MAP = new HashMap();
    static Class stringClass;

    public static void putObject(Class cls, Object obj, Map map) {
        Map m = (Map)map.get(INTERFACE_KEY);
        if (m == null) {
            m = new HashMap();
            map.put(INTERFACE_KEY,m);
        }
        m.put(cls,obj);
    }

    public static void set(Object obj, Map map) {
        set(obj, map, true);
    }

    public static void injectInterface(Object obj, Map map) {
        Map m = new HashMap();
        // Only the typed-object map is copied into a fresh map, so name lookups find nothing and
        // only type matches are injected.
        m.put(INTERFACE_KEY,map.get(INTERFACE_KEY));
        set(obj, m, true);
    }

    public static class PropSetException extends RuntimeException {
        PropSetException(String msg, Throwable c) {super(msg, c);}
    }

    public static void set(Object obj, Map map, boolean force) {
        assert obj != null && map != null;

        Map objs = (Map)map.get(INTERFACE_KEY);
        if (objs == null) objs = DUMMY_MAP;

        Class clazz = obj.getClass();
        Method [] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            // A setter is a public method named set followed by an uppercase letter, such as
            // setTestInt. getMethods also lists inherited public setters.
            if (name.length() > 3 && name.charAt(0) == 's' && name.charAt(1) == 'e' && name.charAt(2) == 't' &&
                    Character.isUpperCase(name.charAt(3))) {
                Class [] paramTypes = methods[i].getParameterTypes();
                if (paramTypes.length == 1)
                    try {
                        set(obj, methods[i], paramTypes[0], map, objs);
                    } catch (Exception e) {
                        // With force true, the default of the two-argument set, a failing setter
                        // is skipped and the loop moves on. With false, the first failure stops
                        // the loop with a PropSetException naming the method.
                        if (!force)
                        throw new PropSetException("property:"+methods[i].getName(),e);
                    }
            }
        }
    }

    static void set(Object obj, Method method, Class type, Map namedObjects, Map typedObjects) throws Exception {
        Object val = null;
        if (typedObjects.containsKey(type))
            val = typedObjects.get(type);
        else {
            // The key is the name after set with its first letter lowered, so setTestInt reads the
            // key testInt.
            String key = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
            // Without a key of that name the setter is not called at all. A key mapped to null
            // calls the setter with null.
            if (namedObjects.containsKey(key))  {
                val = namedObjects.get(key);
                if (val instanceof String) {
                    // String values go through TypeConverter for the parameter type, for example
                    // "12" for an int setter. Other non-null values pass as they are, except that
                    // a String parameter receives their toString.
                    val = TypeConverter.getConverter(type.getName()).convert((String)val);
                } else if ((val != null) && type.equals((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass))
                    val = val.toString();
            }
            else return;
        }
        method.invoke(obj, new Object[]{val});
    }

	static Class classForName(String className) {
		try { return Class.forName(className);
		} catch (ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}
	}

}
