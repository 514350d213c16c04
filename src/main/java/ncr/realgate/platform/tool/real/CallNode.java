/*
 * Node that calls a named method on an object held in the environment map. execute finds the
 * object under the root of a #{name} expression and evaluates that expression on it. It then
 * checks the optional condition through InvokeHelper and invokes the method between SpmHelper
 * start and stop. A missing object, a null expression result or a failed validation each yield
 * null without any call being made.
 */
package ncr.realgate.platform.tool.real;

import java.util.List;
import java.util.Map;

public class CallNode implements Node {
    String name;
    InvokeHelper invoker;
    ObjectExpression object;
    String description;

    CallNode (String initName, String mname, List args, Node store) {
        assert initName != null && mname != null;
        name = initName;
        description = initName + "#" + mname;
        // Wrapping the name as #{name} makes it an expression; execute uses object without a null
        // check, so this form must parse.
        object = ObjectExpression.newInstance("#{" + initName + "}");
        invoker = new InvokeHelper(mname,args,store);
    }

    CallNode (String initName, String mname, List args, Node store, Node initCondition) {
        this(initName, mname, args, store);
        invoker.setCondition(initCondition);
    }

    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }
    public String getDescription() {
        return description;
    }

    public Object execute(Map map) throws Exception {
        Object o = map.get(object.getRoot());
        if (o == null) return null;

        o = object.get(o);
        if (o == null) return null;

        if (!invoker.validate(map,o)) return null;

        // success is cleared only when the invocation throws. The finally block therefore reports
        // failure for exceptions and success for normal returns, including a null result.
        boolean success = true;

        SpmHelper.start(name, invoker.getMethodName(), map);
        try {
            Object result = invoker.execute(map,o,false);
            return result;
        } catch (Exception e) {
            success = false;
            throw e;
        } finally {
            SpmHelper.stop(success, name, invoker.getMethodName(), map);
        }
    }

    public static CallNode newInstance(String name, String mname) {
        // Form with no arguments and a NullNode as store.
        return newInstance(name,mname,Invoker.NULL_LIST,NullNode.newInstance());
    }
    public static CallNode newInstance(String name, String mname, List args, Node store) {
        assert args != null;
        return new CallNode(name, mname,args,store);
    }
    public static CallNode newInstance(String name, String mname, List args, Node store, Node condition) {
        assert args != null;
        return new CallNode(name, mname,args,store,condition);
    }
}
