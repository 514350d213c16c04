/*
 * Node that signals the end of a node list. execute returns TRUE when there is no condition and
 * otherwise whatever the condition returns; doProc treats the result as a stop only when it equals
 * TRUE.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

/**
* exitノード。条件がなければ常にtrueを返し、
* 条件があればその評価結果を返す。
*/
public class ExitNode implements Node {
    Node condition;

    ExitNode(Node initCondition) {
        condition = initCondition;
    }

    public String getDescription() {
        return "";
    }
    public void setDescription(String desc) {}

    public Object execute(Map map) throws Exception {
        if (condition == null) return Boolean.TRUE;
        return condition.execute(map);
    }

    public static ExitNode newInstance(Node condition) {
        return new ExitNode(condition);
    }
}
