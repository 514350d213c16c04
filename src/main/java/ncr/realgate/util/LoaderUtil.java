/*
 * Loads and initializes a class by name, preferring the current thread's context class loader and
 * falling back to this class's own loader, and turns any loading exception into an unchecked
 * ClassLoadException.
 */
package ncr.realgate.util;

public class LoaderUtil {
	public static Class loadClass(String name) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = LoaderUtil.class.getClassLoader();
		}
		try {
			return Class.forName(name,true,loader);
		} catch (Exception e) {
			throw new ClassLoadException("can't load "+name,e);
		}
	}
	LoaderUtil() {}

	public static class ClassLoadException extends RuntimeException {
		ClassLoadException(String s){super(s);}
		ClassLoadException(String s,Throwable t) {super(s,t);}
	}
}
