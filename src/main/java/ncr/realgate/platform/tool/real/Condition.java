/*
 * Base for condition nodes. setTarget keeps either a parsed expression or the literal text, and
 * getTarget evaluates the expression against its root in the environment map or returns the
 * literal.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
* conditionノードを実装するための、共通スーパークラス。
*/
abstract class Condition implements Node {
    ObjectExpression object;
    String value;

    void setTarget(String v) {
        object = ObjectExpression.newInstance(v);
        if (object == null) value = v;
    }
    Object getTarget(Map env) {
        return (object == null)?value:object.get(env.get(object.getRoot()));
    }
    public String getDescription() {
        return "";
    }
    public void setDescription(String desc) {}

}
