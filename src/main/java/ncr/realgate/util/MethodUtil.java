/*
 * Finds public methods by reflection on an object's runtime class and pairs each hit with its
 * target in a MethodInvoker, which calls the method after turning any String arguments into the
 * declared parameter types. Lookup works by name and argument count, by name and exact parameter
 * classes, or by property name. In a dotted property name, getters are called one segment at a
 * time before the last getter or setter is chosen. The invokeMethodByName overloads join lookup
 * and invocation in one call, and bad input, no match or a failure during the call surfaces as
 * IllegalArgumentException.
 */
package ncr.realgate.util;

import java.lang.reflect.Method;

/**
 * 本クラスはリフレクションによるメソッド起動をサポートするユーティリティ・クラスです。
 */
public class MethodUtil
{
    /**
     * All entry points are static; no instance is ever created.
     */
    private MethodUtil() { }


    /**
     * このクラスはメソッドオブジェクトと実行対象となるオブジェクトが含まれている特定メソッドの起動をサポートします。
     */
    public static class MethodInvoker {
        /**
         * Target instance and the public method to call on it; both are set once by the private
         * constructor, which only the lookup methods below call, always with a non-null object and
         * a method found on that object's class.
         */
        private Object _object;
        private Method _method;

        private MethodInvoker (Object object, Method method) {
            _object = object;
            _method = method;
        }

        /**
         * 実行対象となるオブジェクトを取得します。
         *
         * @return オブジェクト
         */
        public Object getObject() {
            return _object;
        }


        /**
         * 実行対象のメソッドオブジェクトを取得します。
         *
         * @return メソッドオブジェクト
         */
        public Method getMethod() {
            return _method;
        }


        /**
         * メソッドを実行します。
         * 引数の配列に java.lang.String 型のデータがあれば、メソッドの引数の型にそって自動的に変換します。<br>
         * <br>
         * メソッド引数の型とそれに対応する実型のクラス名<br>
         * <br>
         * <table border=1>
         *  <tr><td>ﾒｿｯﾄﾞ引数の型</td><td>実型のｸﾗｽ名</td></tr>
         * <tr><td>boolean</td><td>java.lang.Boolean</td></tr>
         * <tr><td>char</td><td>java.lang.Character</td></tr>
         * <tr><td>byte</td><td>java.lang.Byte</td></tr>
         * <tr><td>short</td><td>java.lang.Short</td></tr>
         * <tr><td>int</td><td>java.lang.Integer</td></tr>
         * <tr><td>long</td><td>java.lang.Long</td></tr>
         * <tr><td>float</td><td>java.lang.Float</td></tr>
         * <tr><td>double</td><td>java.lang.Double</td></tr>
         * <tr><td>java.lang.String</td><td>java.lang.String</td></tr>
         * <tr><td>その他 java.lang.* など</td><td></td></tr>
         * </table><br>
         *
         * @param args 引数の配列。
         * @return メソッドを呼び出して返却値としてのオブジェクトを返します。
         * @throws IllegalArgumentException 引数が不正な場合。
         * @throws IllegalStateException 内部状態が不正な場合。
         */
        public Object invoke(Object[] args) {
            // The lookups in this class never build an invoker with a null target or method, so
            // these checks only guard the pair itself.
            if (_object == null) {
                throw new IllegalStateException("対象オブジェクトが不正です: " + _object);
            }
            if (_method == null) {
                throw new IllegalStateException("対象メソッドが不正です: " + _method);
            }
            Class[] paramTypes = _method.getParameterTypes();
            // A null args array counts as zero arguments, so invoke(null) calls a no-argument
            // method; the property lookups rely on this to call getters.
            int numOfArgs = (args == null) ? 0 : args.length;
            // The count must match exactly, and it is checked before any conversion is tried.
            if (numOfArgs != paramTypes.length) {
                throw new IllegalArgumentException("引数の配列の長さが不正です: expected " +
                    paramTypes.length + ", but was " + numOfArgs);
            }
            Object obj = null;
            try {
                Object[] convArgs = new Object[paramTypes.length];
                for (int i = 0; i < paramTypes.length; i++) {
                    // Only String values are converted, with the converter chosen by the declared
                    // parameter's class name: a parameter of type int gives the name "int", so
                    // "42" goes to that converter, per the table above. Every other value,
                    // including null, is passed through unchanged and left to Method.invoke to
                    // check.
                    if (args[i] instanceof String) {
                        TypeConverter conv =
                            TypeConverter.getConverter(paramTypes[i].getName());
                        convArgs[i] = conv.convert((String)args[i]);
                    }
                    else {
                        convArgs[i] = args[i];
                    }
                }
                // Method.invoke unwraps boxed values for primitive parameters; a wrong argument
                // type, an access problem or an exception thrown by the called method all land in
                // the catch below.
                obj = _method.invoke(_object, convArgs);
            }
            catch (Exception e) {
                // Every failure, converter errors included, is rethrown as
                // IllegalArgumentException whose message starts with the signature from toString()
                // and whose cause keeps the original exception.
                String msg = toString() + ": " + e.getMessage();
                IllegalArgumentException iae = new IllegalArgumentException(msg);
                iae.initCause(e);
                throw iae;
            }

            return obj;
        }


        /**
         * Renders the target's runtime class, the method name and its parameter class names, e.g.
         * "java.util.ArrayList#add(int,java.lang.Object)"; without a target or method it reports
         * both fields instead.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            if (_object != null && _method != null) {
                sb.append(_object.getClass().getName() + "#");
                sb.append(_method.getName());
                sb.append("(");
                Class[] params = _method.getParameterTypes();
                for (int i = 0; i < params.length; i++) {
                    sb.append(params[i].getName());
                    if (i < params.length-1) {
                        sb.append(',');
                    }
                }
                sb.append(")");
            } else {
                sb.append("内部状態が不正です: ");
                sb.append("_object = " + _object);
                sb.append(", _method = " + _method);
            }
            return new String(sb);
        }
    }



    /**
     * リフレクションにより該当オブジェクトからメソッドを取り出します。
     *
     * @param obj メソッドが属するオブジェクト。
     * @param method メソッド名。
     * @param numOfArgs メソッドの引数の数。
     * @return メソッドオブジェクトを返します。
     * @throws IllegalArgumentException 引数が不正な場合、またはメソッドが見つからない場合。
     */
    public static MethodInvoker getMethodByName(Object obj, String method, int numOfArgs) {
        if (obj == null) {
            throw new IllegalArgumentException("引数が不正です: obj = " + obj);
        }
        if (method == null) {
            throw new IllegalArgumentException("引数が不正です: method = " + method);
        }
        // Zero is allowed and selects a method with no parameters.
        if (numOfArgs < 0) {
            throw new IllegalArgumentException("引数が不正です: numOfArgs = " + numOfArgs);
        }

        // getMethods() yields public methods only, inherited ones included, in no particular
        // order. The first one with the wanted name and parameter count wins, so with two
        // overloads of the same arity, e.g. f(int) and f(String), which one is returned is not
        // fixed.
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equals(method)) {
                if (m.getParameterTypes().length == numOfArgs) {
                    return new MethodInvoker(obj, m);
                }
            }
        }

        String msg = "指定されたメソッドが見つかりません: " + obj.getClass().getName() + "#" + method +
            " with " + numOfArgs + " args";
        throw new IllegalArgumentException(msg);
    }



    /**
     * リフレクションにより該当オブジェクトからメソッドを取り出します。
     *
     * @param obj メソッドが属するオブジェクト。
     * @param method メソッド名。
     * @param paramTypes メソッドの引数の型情報。
     * @return メソッドオブジェクトを返します。
     * @throws IllegalArgumentException 引数が不正な場合、またはメソッドが見つからない場合。
     */
    public static MethodInvoker getMethodByName(Object obj, String method, Class[] paramTypes) {
        if (obj == null) {
            throw new IllegalArgumentException("引数が不正です: obj = " + obj);
        }
        if (method == null) {
            throw new IllegalArgumentException("引数が不正です: method = " + method);
        }

        try {
            // getMethod needs the parameter classes to match exactly, searches public methods only
            // and treats a null array as no parameters.
            Method m = obj.getClass().getMethod(method, paramTypes);
            return new MethodInvoker(obj, m);
        } catch (NoSuchMethodException e) {
            StringBuffer sb = new StringBuffer();
            sb.append("指定されたメソッドが見つかりません: ");
            sb.append(obj.getClass().getName() + "#" + method);
            sb.append("(");
            // The same null-as-empty rule applies to the message, which lists the requested
            // classes, e.g. "...#setName(java.lang.String)".
            int paramLength = (paramTypes == null) ? 0 : paramTypes.length;
            for (int i = 0; i < paramLength; i++) {
                sb.append(paramTypes[i].getName());
                if (i < paramLength-1) {
                    sb.append(',');
                }
            }
            sb.append(")");
            throw new IllegalArgumentException(new String(sb));
        }
    }



    /**
     * リフレクションによりセッターメソッドを取得します。
     * このメソッドではprop=xxxという指定からsetXxx(hoge)というメソッド名に変換し、
     * 引数一つのメソッドをヒットさせます。
     *
     * @param obj セッターメソッドが属するオブジェクト。
     * @param propName プロパティ名。
     * @return メソッドオブジェクトを返します。
     * @throws IllegalArgumentException 引数が不正な場合。
     */
    public static MethodInvoker getSetterMethodByPropName(Object obj, String propName) {
        if (obj == null) {
            throw new IllegalArgumentException("引数が不正です: obj = " + obj);
        }
        if (propName == null) {
            throw new IllegalArgumentException("引数が不正です: propName = " + propName);
        }
        // A dot splits the path: for "address.zip", getAddress() is called on obj and the lookup
        // recurses on its result with "zip", which finally yields setZip with one parameter;
        // deeper paths repeat this once per segment.
        int idx = propName.indexOf('.');
        if (idx < 0) {
            // Only the first character is upper-cased, so "zip" becomes "setZip"; any public
            // one-argument method of that name matches, whatever its parameter type.
            String method = "set" + propName.substring(0,1).toUpperCase() +
                propName.substring(1);
            return getMethodByName(obj, method, 1);
        }
        MethodInvoker mi = getGetterMethodByPropName(obj, propName.substring(0,idx));
        Object o = null;
        try {
            // The intermediate getter runs now, during lookup, so the returned invoker is bound to
            // the object current at this moment and is not re-read on each invoke; if the getter
            // returns null, the recursive call fails with the null-object
            // IllegalArgumentException.
            o = mi.invoke(null);
        }
        catch (Exception e) {
            // Any failure of the getter call is reported with only the class and the segment name.
            throw new IllegalArgumentException("指定されたプロパティが取得できません: class=" +
                obj.getClass().getName() + ", property=" +
                propName.substring(0,idx));
        }
        return getSetterMethodByPropName(o, propName.substring(idx+1));
    }



    /**
     * リフレクションによりgetterメソッドを取得します。
     * このメソッドではprop=xxxという指定からgetXxx()というメソッド名に変換し、
     * 回収します。
     *
     * @param obj getterメソッドが属するオブジェクト。
     * @param propName プロパティ名。
     * @return メソッドオブジェクトを返します。
     * @throws IllegalArgumentException 引数が不正な場合。
     */
    public static MethodInvoker getGetterMethodByPropName(Object obj, String propName) {
        if (obj == null) {
            throw new IllegalArgumentException("引数が不正です: obj = " + obj);
        }
        if (propName == null) {
            throw new IllegalArgumentException("引数が不正です: propName = " + propName);
        }
        // This is the same dotted walk as the setter lookup, but the last segment maps to a
        // no-argument getXxx: "address.zip" gives getZip() on the object that getAddress()
        // returned.
        int idx = propName.indexOf('.');
        if (idx < 0) {
            String method = "get" + propName.substring(0,1).toUpperCase() +
                propName.substring(1);
            return getMethodByName(obj, method, 0);
        }
        MethodInvoker mi = getGetterMethodByPropName(obj, propName.substring(0,idx));
        Object o = null;
        try {
            o = mi.invoke(null);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("指定されたプロパティが取得できません: class=" +
                obj.getClass().getName() + ", property=" +
                propName.substring(0,idx));
        }
        return getGetterMethodByPropName(o, propName.substring(idx+1));
    }



    /**
     * リフレクションを利用し、オブジェクトからメソッドを取得し、さらに起動します。
     * @param obj メソッドが属するオブジェクト。
     * @param method メソッド名。
     * @param args メソッドの引数の配列。
     * @return Object メソッド実行結果の戻り値オブジェクト。
     * @throws IllegalArgumentException 引数が不正な場合。
     */
    public static Object invokeMethodByName(Object obj, String method, Object[] args) {
        if (obj == null) {
            throw new IllegalArgumentException("引数が不正です: obj = " + obj);
        }
        if (method == null) {
            throw new IllegalArgumentException("引数が不正です: method = " + method);
        }
        // The method is picked by argument count alone, so with same-arity overloads the one found
        // first is called, and the String conversion follows its parameter types.
        int numOfArgs = (args == null) ? 0 : args.length;
        MethodInvoker invoker = getMethodByName(obj, method, numOfArgs);
        Object ret = invoker.invoke(args);
        return ret;
    }



    /**
     * リフレクションを利用し、オブジェクトからメソッドを取得し、さらに起動します。
     * @param obj メソッドが属するオブジェクト。
     * @param method メソッド名。
     * @param paramTypes メソッドの引数の型情報。
     * @param args メソッドの引数の配列。
     * @return Object メソッド実行結果の戻り値オブジェクト。
     * @throws IllegalArgumentException 引数が不正な場合。
     */
    public static Object invokeMethodByName(Object obj, String method,
        Class[] paramTypes, Object[] args) {

        if (obj == null) {
            throw new IllegalArgumentException("引数が不正です: obj = " + obj);
        }
        if (method == null) {
            throw new IllegalArgumentException("引数が不正です: method = " + method);
        }
        // Lengths are compared before the lookup, so a mismatch is reported without searching;
        // null on either side counts as zero.
        int numOfTypes = (paramTypes == null) ? 0 : paramTypes.length;
        int numOfArgs = (args == null) ? 0 : args.length;
        if (numOfTypes != numOfArgs) {
            throw new IllegalArgumentException("引数が不正です: paramTypes.length = " +
                numOfTypes + ", args.length = " + numOfArgs);
        }
        MethodInvoker invoker = getMethodByName(obj, method, paramTypes);
        Object ret = invoker.invoke(args);
        return ret;
    }
}
