/*
 * Adds two things to Invoker: a guard condition, and a store node that sees each call's result.
 * Before the invocation, execute sets the "$?" map entry to null and runs the store. After the
 * invocation it sets the entry to the returned value and runs the store again.
 */
package ncr.realgate.platform.tool.real;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

class InvokeHelper extends Invoker {
    static final String LAST_RESULT = "$?";
    /**
     * Never null after construction: a missing store is replaced by NullNode, so setResult can
     * always call it.
     */
    Node store;
    Node condition;

    private void initStore(Node initStore) {
	if (initStore == null) {
	    store = NullNode.newInstance();
	} else {
	    store = initStore;
	}
    }

    InvokeHelper(Method initMethod, List args, Node store) {
	super(initMethod, args);
	initStore(store);
    }

    InvokeHelper(Method method, List args, Node store, Node initCondition) {
	super(method, args);
	initStore(store);
	condition = initCondition;
    }

    InvokeHelper(String methodName, List args, Node store) {
	super(methodName, args);
	initStore(store);
    }

    InvokeHelper(String methodName, List args, Node store, Node initCondition) {
	super(methodName, args);
	initStore(store);
	condition = initCondition;
    }

    void setCondition(Node newCondition) {
	condition = newCondition;
    }


    /**
     * Only null or Boolean.FALSE from the condition blocks the call; any other value passes,
     * including the String "false".
     */
    boolean validate(Map map, Object o) throws Exception {
	if (condition != null) {
	    Object go = condition.execute(map);
	    if (go == null || Boolean.FALSE.equals(go)) return false;
	}
	return true;
    }

    Object execute(Map map, Object o) throws Exception {
	return execute(map, o, true);
    }

    Object execute(Map map, Object o, boolean validation) throws Exception {
	assert store != null;
	// A call blocked by the condition returns null and leaves "$?" and the store untouched.
	if (validation && !validate(map, o)) return null;

	// "$?" is cleared before the call, so if the invocation throws, the store is left with null
	// instead of an earlier result.
	setResult(map, null);
	Object result = super.execute(map, o);
	setResult(map, result);
	return result;
    }

    void setResult(Map map, Object o) throws Exception {
	map.put(LAST_RESULT, o);
	store.execute(map);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
