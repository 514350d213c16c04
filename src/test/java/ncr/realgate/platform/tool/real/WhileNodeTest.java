/*
 * Runs WhileNode against a map holding a TestClass counter under "c": a plain less-than loop, a
 * loop left early by an exit node, one whose condition gives null, and construction without a
 * condition.
 */
package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class WhileNodeTest extends TestCase {

    public void testLoop() throws Exception {
        Map env = new HashMap();
        TestClass c = new TestClass();
        env.put("c", c);
        // The body runs at counts 0, 1 and 2; at 3 the condition 3 < 3 fails.
        WhileNode.newInstance(null, ConditionNode.newInstance("condition-lt", "#{c.count}", "3"),
                              CallNode.newInstance("c", "up")).execute(env);
        assertEquals(3, c.getCount());
        // an exit whose condition holds ends the loop
        List procs = new ArrayList();
        procs.add(CallNode.newInstance("c", "up"));
        procs.add(ExitNode.newInstance(ConditionNode.newInstance("condition-eq", "#{c.count}", "4")));
        // From 3, one up gives 4, the exit condition then holds, and the loop ends though 4 < 9
        // still holds.
        WhileNode.newInstance(null, ConditionNode.newInstance("condition-lt", "#{c.count}", "9"), procs).execute(env);
        assertEquals(4, c.getCount());
        // a condition giving null runs nothing
        WhileNode.newInstance(null, new TestCondition(), procs).execute(env);
        assertEquals(4, c.getCount());
    }

    public void testMissingParts() {
        try {
            // A missing condition is rejected when the node is built, not when it runs.
            WhileNode.newInstance(null, null, CallNode.newInstance("c", "up"));
            fail();
        } catch (NullPointerException e) {
        }
    }

    /**
     * テスト用の補助クラス.
     */
    static class TestClass {

    /**
     * The counter starts at zero, and each up() call adds exactly one.
     */
    int count = 0;
    public void up() {
        this.count++;
    }
    public int getCount() {
        return this.count;
    }

    }
}
