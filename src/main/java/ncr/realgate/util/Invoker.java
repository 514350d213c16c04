/*
 * Calls a public method of an object, chosen by name and argument count through reflection, and
 * rethrows whatever that method throws without the reflective wrapper. Argument types are not
 * checked during lookup, so among overloads with the same count, the first one returned by
 * getMethods is used.
 */
package ncr.realgate.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 任意のクラスのインスタンスのメソッドを名前で呼び出す。
 */
public abstract class Invoker {
	static final Object[] DEFAULT_ARGS = new Object[0];
	/**
	 * オブジェクトの公開メソッドを名前と引数の数で探して実行する
	 * @param p 実行するオブジェクト
	 * @param methodname 実行するメソッドの名前
	 * @param args メソッドの引数に渡す値
	 * @return メソッドの戻り値
	 * @throws Exception メソッドがスローした例外は
	 * InvocationTargetExceptionから取り出してスローされる。
	 * @throws UnsupportedOperationException 指定されたオペレーションが実装されて
	 * いないときスローされる。
	 */
	public static Object invoke(Object p, String methodname, Object[] args) throws Exception {
		Class c = p.getClass();
		Method[] methods = c.getMethods();
		for (int i=0; i<methods.length; i++) {
			if (methodname.equals(methods[i].getName())) {
				// 引数がnullならゼロ個とみなし、引数の数が合致すること。
				args = checkArgs(args);
				Class[] params = methods[i].getParameterTypes();
				if (args.length == params.length) {
					// 全部OK
					return call(p, methods[i], args);
				}

			}
		}
		// Reached when no public method, inherited ones included, has this name with a matching
		// parameter count.
		throw new UnsupportedOperationException(methodname+" for "+p);
	}

	static Object call(Object p, Method m, Object[] args) throws Exception {
		try {
			return m.invoke(p, args);
		} catch (InvocationTargetException e) {
			// The cause is rethrown as is: an Error stays an Error, and anything else is cast to
			// Exception.
			Throwable t = e.getCause();
			if (t instanceof Error) {
				throw (Error)t;
			}
			throw (Exception)t;
		}
	}

	static Object[] checkArgs(Object[] a) {
		return a == null ? DEFAULT_ARGS : a;
	}
}
