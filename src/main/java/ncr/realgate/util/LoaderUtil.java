package ncr.realgate.util;

public class LoaderUtil {
	public static Class loadClass(String name) {
		// The context class loader is preferred. When it is null, the loader that loaded this
		// class is used.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loaderUtilClass = loaderUtilClass != null ?
				loaderUtilClass:
				(loaderUtilClass = classForName("ncr.realgate.util.LoaderUtil"));
			loader = loaderUtilClass.getClassLoader();
		}
		try {
			// initialize=true runs the class's static initializers.
			return Class.forName(name,true,loader);
		} catch (Exception e) {
			throw new ClassLoadException("can't load "+name,e);
		}
	}
	static Class loaderUtilClass;
	LoaderUtil() {}
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error that keeps the original cause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	public static class ClassLoadException extends RuntimeException {
		ClassLoadException(String s){super(s);}
		ClassLoadException(String s,Throwable t) {super(s,t);}
	}
}
