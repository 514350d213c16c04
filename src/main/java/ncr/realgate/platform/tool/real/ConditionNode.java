/*
 * Builds condition nodes from a tag name, a target and a parameter string. newInstance maps each
 * condition-* name to a nested class, then calls setTarget and setParam in that order. The
 * ordering conditions share ComparableCondition, which turns a String operand into the numeric
 * class of the other side before calling compareTo. Equality and membership compare string forms
 * instead, and each execute returns Boolean.TRUE or Boolean.FALSE.
 */
package ncr.realgate.platform.tool.real;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import ncr.realgate.util.LoaderUtil;

/**
* conditionノードを実装した、ファクトリ化されたコンディション実装。
*/
public abstract class ConditionNode extends Condition {

    /**
    * 引数を解釈してパラメータを構築する。
    */
    abstract void setParam(String p);

    public static ConditionNode newInstance(String name, String val,String pm) {
        ConditionNode c = null;
        if ("condition-eq".equals(name))
            c = new ConditionEql();
        else if ("condition-gt".equals(name))
            c = new ConditionGt();
        else if ("condition-lt".equals(name))
            c = new ConditionLt();
        else if ("condition-gte".equals(name))
            c = new ConditionGte();
        else if ("condition-lte".equals(name))
            c = new ConditionLte();
        else if ("condition-in".equals(name))
            c = new ConditionIn();
        else if ("condition-instanceof".equals(name))
            c = new ConditionInstanceOf();

        // An unknown name throws here, before any target or parameter is set.
        if (c == null) throw new IllegalArgumentException(name+"は未定義");

        c.setTarget(val);
        c.setParam(pm);

        return c;
    }

    static Class stringClass;
    /**
     * Holds String.class, so that getConstructor in coerce finds the single-String constructor of
     * a number class.
     */
    static final Class [] STR_ARG = {(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass};
    /**
    * 比較系のcondition共通スーパークラス。
    */
    static abstract class ComparableCondition extends ConditionNode {
        String param;
        ObjectExpression objparam;
        void setParam(String p) {
            objparam = ObjectExpression.newInstance(p);
            if (objparam == null) param = p;
        }
        Object getOpponent(Map env) {
            return (objparam == null)?param:objparam.get(env.get(objparam.getRoot()));
        }
        /**
         * Builds a number of the same class as n from s; for example, an Integer target with
         * opponent "42" gives Integer 42. A class without a public String constructor, or text
         * that fails to parse, gives null, which compareTo then rejects.
         */
        Object coerce(String s, Number n) {
            try {
                Constructor c = n.getClass().getConstructor(STR_ARG);
                return c.newInstance(new Object[]{s});
            } catch (NoSuchMethodException e){
                return null;
            } catch (InstantiationException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            }
        }
        /**
        * パラメータとターゲットが、数値⇔文字列の場合、適切にコアーションする。
        * どちらかがnullの場合は、IllegalArgumentExceptionをスローする。
        */
        int compareTo(Map env) {
            Object target = getTarget(env);
            Object opponent = getOpponent(env);
            if (target instanceof Number && opponent instanceof String)
                opponent = coerce((String)opponent, (Number)target);
            if (opponent instanceof Number && target instanceof String)
                target = coerce((String)target, (Number)opponent);
            if (target == null || opponent == null)
                throw new IllegalArgumentException("null epression");

            // Both sides are non-null here. A target that is not Comparable throws
            // ClassCastException from the cast, and the subclasses catch only
            // IllegalArgumentException.
            return ((Comparable)target).compareTo(opponent);
        }

    }

    static class ConditionEql extends ComparableCondition {
        public Object execute(Map env) throws Exception {
            Object target = getTarget(env);
            Object opponent = getOpponent(env);
            // A missing operand is simply false here, whereas the ordering conditions reach the
            // same result through an exception.
            if (target == null || opponent == null) return Boolean.FALSE;

            // 数値も文字列と同じように扱う
            if (target instanceof Number && opponent instanceof String)
                target = target.toString();
            if (opponent instanceof Number && target instanceof String)
                opponent = opponent.toString();
            
            return (target.equals(opponent))?Boolean.TRUE:Boolean.FALSE;
        }
    }

    static class ConditionGt extends ComparableCondition {
        public Object execute(Map env) throws Exception {
            try {
                // compareTo throws IllegalArgumentException when either side is null or coercion
                // failed, and that outcome is mapped to false. The other ordering conditions below
                // do the same.
                return (compareTo(env) > 0)?Boolean.TRUE:Boolean.FALSE;
            } catch (IllegalArgumentException e) {
                return Boolean.FALSE;
            }
        }
    }
    static class ConditionLt extends ComparableCondition {
        public Object execute(Map env) throws Exception {
            try {
                return (compareTo(env) < 0)?Boolean.TRUE:Boolean.FALSE;
            } catch (IllegalArgumentException e) {
                return Boolean.FALSE;
            }
        }
    }
    static class ConditionGte extends ComparableCondition {
        public Object execute(Map env) throws Exception {
            try {
                return (compareTo(env) >= 0)?Boolean.TRUE:Boolean.FALSE;
            } catch (IllegalArgumentException e) {
                return Boolean.FALSE;
            }
        }
    }
    static class ConditionLte extends ComparableCondition {
        public Object execute(Map env) throws Exception {
            try {
                return (compareTo(env) <= 0)?Boolean.TRUE:Boolean.FALSE;
            } catch (IllegalArgumentException e) {
                return Boolean.FALSE;
            }
        }
    }

    static class ConditionIn extends ConditionNode {
        String [] param;

        void setParam(String p) {
            // Parses a comma list and trims each entry, so "a, b ,c" becomes {a, b, c}. The
            // parameter must not be null.
            param = p.split(",");
            for (int i = 0; i < param.length; i++) param[i] = param[i].trim();
        }
        public Object execute(Map env) throws Exception {
            assert param != null;
            Object target = getTarget(env);
            if (target == null) return Boolean.FALSE;

            // 数値のみ特別
            if (target instanceof Number) target = target.toString();

            for (int i = 0; i < param.length; i++) 
                if (target.equals(param[i])) return Boolean.TRUE;
            return Boolean.FALSE;
        }
    }
    static class ConditionInstanceOf extends ConditionNode {
        Class cls;

        void setParam(String p) {
            // The class is resolved once, when the node is built, through LoaderUtil.
            cls = LoaderUtil.loadClass(p);
        }
        public Object execute(Map env) throws Exception {
            Object target = getTarget(env);
            if (target == null) return Boolean.FALSE;
            return (cls.isInstance(target))?Boolean.TRUE:Boolean.FALSE;
        }
    }

	/**
	 * Turns a missing class into NoClassDefFoundError, keeping the original exception as its
	 * cause.
	 */
	static Class classForName(String className) {
		try { return Class.forName(className);
		} catch (ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}
	}

}
