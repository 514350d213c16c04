package ncr.realgate.platform.tool;

import java.util.ArrayList;

import junit.framework.TestCase;

import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * Its listeners, tasks and writers are the TaskContainerTest$N classes.
 */
public class TaskContainerTest extends TestCase {
    static final String APP = "ncr.realgate.platform.tool.TaskContainerTest$TestClass";

    int inst;
    int start;
    int end;
    int abend;
    boolean specifiedPropertySet;
    TaskContainer tc;

    protected void setUp() {
        tc = new TaskContainer();
        tc.setSnap(new Snap());
        tc.setTrace(new Trace());
    }

    public void setSpecifiedPropertySet(boolean b) {
        specifiedPropertySet = b;
    }

    public String getTestMessage() {
        return "this is a test message";
    }

    Task task(String name, String[] methods) throws Exception {
        Task t = new Task(name);
        t.newApplication("testclass", APP, methods);
        return t;
    }

    public void testExecuteTask() throws Exception {
        tc.setIoWriter(new TaskContainerTest$8(this, "target"));
        tc.setProperty(TaskContainerTest.class, this);
        Task t = task("test", new String[] {"helloMethod", "byeMethod"});
        t.newApplication("String", "java.lang.String", new String[] {"length"});
        tc.registerTask(t);
        tc.executeTask("test", new TaskContainerTest$9(this));
        assertEquals(2, inst);
        assertEquals(3, start);
        assertEquals(3, end);
        // setTestProgram got this test by its type, as objMethod does below
        assertTrue(specifiedPropertySet);
        tc.registerTask(task("obj", new String[] {"objMethod"}));
        tc.executeTask("obj", new TaskContainerTest$12(this));
        assertEquals(4, end);
        // testMethod writes to the injected IoWriter, which checks the record
        tc.registerTask(task("write", new String[] {"testMethod"}));
        assertNull(tc.execute("write", "testclass", "testMethod"));
    }

    public void testListenerStopsAndAborts() throws Exception {
        tc.registerTask(task("stop", new String[] {"helloMethod", "byeMethod"}));
        tc.executeTask("stop", new TaskContainerTest$10(this));
        assertEquals(1, start);
        assertEquals(1, end);
        tc.registerTask(task("abend", new String[] {"abendMethod", "helloMethod"}));
        tc.executeTask("abend", new TaskContainerTest$11(this));
        assertEquals(1, abend);
        assertEquals(2, end);
        try {
            tc.executeTask("abend");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("dead", e.getMessage());
        }
    }

    public void testRegisterErrors() throws Exception {
        ArrayList methods = new ArrayList();
        methods.add(new TaskContainerTest$1(this));
        ArrayList apps = new ArrayList();
        apps.add(new TaskContainerTest$2(this, methods));
        try {
            tc.registerTask(new TaskContainerTest$3(this, apps));
            fail();
        } catch (ClassNotFoundException e) {
        }
        apps.set(0, new TaskContainerTest$4(this, methods));
        try {
            tc.registerTask(new TaskContainerTest$5(this, apps));
            fail();
        } catch (NoSuchMethodException e) {
        }
    }

    /**
     * A task registered again under its name is replaced; only another make-up is warned of.
     */
    public void testOverwriteWarning() throws Exception {
        int[] called = {0};
        tc.setIoWriter(new TaskContainerTest$6(this, "target", called));
        tc.registerTask(task("task2", new String[] {"helloMethod"}));
        tc.registerTask(task("task2", new String[] {"byeMethod"}));
        assertEquals(1, called[0]);
        called[0] = 0;
        tc.setIoWriter(new TaskContainerTest$7(this, "target", called));
        tc.registerTask(task("task2", new String[] {"byeMethod"}));
        assertEquals(0, called[0]);
    }
}
