/*
 * Wraps an argument that is either literal text or a variable. If the text parses as an
 * ObjectExpression, execute evaluates it on the object stored under its root in the environment
 * map; otherwise execute returns the raw string.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
* 引数を処理する。引数には変数を指定することもできる。
*/
public class Argument implements Node {
    ObjectExpression object;
    String value;
    String description;

    Argument(String val) {
        description = "arg:" + val;
        object = ObjectExpression.newInstance(val);
        // value stays null when an expression was parsed, so execute chooses its branch by whether
        // object is null.
        if (object == null) value = val;
    }
    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }
    public String getDescription() {
        return description;
    }
    public static Argument newInstance(String val){
        Argument arg = new Argument(val);
        return arg;
    }

    public Object execute(Map map) throws Exception {
        return (object == null)?value:object.get(map.get(object.getRoot()));
    }
}
