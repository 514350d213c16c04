package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An applications or procedure element: when the condition holds, runs its steps in order between
 * the for-start and for-exit of its object steps; an exit step whose result is true ends the
 * steps early. At the end, the objects of procedure scope and below are cleared from the map.
 */
public class ProcedureNode implements Node {
    String name;
    Node condition;
    List procs;
    String description;

    ProcedureNode(String initName, Node initCondition, List initProcs) {
        name = initName;
        condition = initCondition;
        // copied: NodeBuilder empties and reuses the list it passes
        procs = new ArrayList(initProcs);
        description = "procedure:" + initName;
    }

    public static ProcedureNode newInstance(String name, Node condition, List procs) {
        if (procs == null) throw new NullPointerException("bad parameter: procs=null");
        return new ProcedureNode(name, condition, procs);
    }

    public Object execute(Map map) throws Exception {
        if (!ExecuteHelper.doCondition(condition, map)) return null;
        ExecuteHelper.forStart(procs, map);
        ExecuteHelper.doProc(procs, map);
        ExecuteHelper.forExit(procs, map);
        ExecuteHelper.deleteObjects(AppNode.SCOPE_PROCEDURE, procs, map);
        return null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }
}
