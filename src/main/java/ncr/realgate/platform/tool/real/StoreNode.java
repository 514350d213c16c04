package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
 * A store element: puts a value into the map under its name and returns it. The value is the
 * result of an object or call node, an expression (#{...}) resolved against the map, a literal
 * string, or, without any of these, the last call's result ("$?"), which makes it the store of a
 * call or object.
 */
public class StoreNode implements Node {
    String name;
    ObjectExpression object;
    String value;
    Node node;
    boolean exec;
    String description;

    StoreNode(String initName, String initValue) {
        name = initName;
        if (initValue != null) {
            object = ObjectExpression.newInstance(initValue);
            if (object == null) value = initValue;
        }
        description = "store:" + initName;
    }

    StoreNode(String initName, Node initNode, boolean initExec) {
        name = initName;
        node = initNode;
        exec = initExec;
        description = "store:" + initName;
    }

    public static StoreNode newInstance(String name, String value) {
        if (name == null) throw new IllegalArgumentException("no name for store, value=" + value);
        return new StoreNode(name, value);
    }

    /**
     * @param exec true stores the node's result at each execute, false stores the node itself
     */
    public static StoreNode newInstance(String name, Node node, boolean exec) {
        if (name == null || node == null)
            throw new IllegalArgumentException("bad parameter: name=" + name + ", node=" + node);
        return new StoreNode(name, node, exec);
    }

    public Object execute(Map map) throws Exception {
        Object v;
        if (node != null)
            v = exec ? node.execute(map) : node;
        else if (object != null)
            v = object.get(map.get(object.getRoot()));
        else if (value != null)
            v = value;
        else
            v = map.get(InvokeHelper.LAST_RESULT);
        map.put(name, v);
        return v;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }
}
