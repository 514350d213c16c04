package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

// TODO: 現時点ではタイムアウトしないので、Real Taskは固まる危険性がある

/**
 * CallNode which execute 'CallEntry' while 'Condition' returns true.<br>
 */
public class WhileNode implements Node {

    /**
     * get instance.
     */
    public static WhileNode newInstance(
        String name, Node condition, Node proc) {

        // Both arguments are checked at creation time, so a missing part fails here rather than
        // during the loop.
        if (condition == null || proc == null) {
            throw new NullPointerException(
                "bad parameter: condition=" + condition + ", proc=" + proc);
        }
        // A single procedure is wrapped in a list so that both factories share one constructor.
        ArrayList list = new ArrayList();
        list.add(proc);
        return new WhileNode(name, condition, list);
    }

    /**
     * get instance.
     */
    public static WhileNode newInstance(
        String name, Node condition, List procs) {

        if (condition == null || procs == null) {
            throw new NullPointerException(
                "bad parameter: condition=" + condition + ", procs=" + procs);
        }

        return new WhileNode(name, condition, procs);
    }

    /**
     * set description. if desc is null, no operation.
     */
    public void setDescription(String desc) {
        // A null argument keeps the previous description.
        if (desc != null) {
            this.description = desc;
        }
    }

    /**
     * return description.
     */
    public String getDescription() {
        if (this.description == null) {
            return "anonymous procedure";
        }
        else {
            return this.description;
        }
    }

    /**
     * execute.
     *
     * @param env envirionment
     *
     * @return return value
     */
    public Object execute(Map env) throws Exception {

        Collection c = null;

        // loop while the condition holds and every procedure succeeds
        while (
            ExecuteHelper.doCondition(this.condition, env) == true
                && ExecuteHelper.doProc(this.procs, env) == true
                ) {
        }
        // The result is always null, whatever the procedures produced.
        return null;
    }

    /* ----------------------------------------------------------- */
    /**
     * procedure's name.
     */
    String name;
    /**
     * Condition Node for 'while loop'.
     */
    Node condition;
    /**
     * while loop process
     */
    List procs; // PROCEDURE
    /**
     * description.
     */
    String description;
    /* ----------------------------------------------------------- */

    /**
     * constructor.
     *
     * @param initName procedure entry's name (not used)
     * @param initCondition the Condition Node for 'while loop'.
     * @param initProcs the processes executed on each loop
     */
    WhileNode(String initName, Node initCondition, List initProcs) {
        this.condition = initCondition;
        // defensive copy
        this.procs = new ArrayList(initProcs);
        // initName is ignored; the name is derived from this instance's hash code.
        this.name = "anonymous#" + hashCode();
    }

}
