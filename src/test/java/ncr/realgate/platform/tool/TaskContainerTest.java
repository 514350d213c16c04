/*
 * Checks that TaskContainer registers tasks of named applications and methods, creates each class
 * and calls its methods in order, and reports every step to a TaskListener. The nested listeners
 * count into the shared fields inst, start, end and abend, so assertions later in one test method
 * are running totals over earlier tasks. TestClass gets its IoWriter and other properties through
 * setters, and the writer subclasses override IoWriter's four-argument write to assert on each
 * record instead of storing it.
 */
package ncr.realgate.platform.tool;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * Its listeners, tasks and writers are the nested classes below.
 */
public class TaskContainerTest extends TestCase {
    /**
     * Binary name, with $ before the nested class, which is the form a nested class is looked up
     * by name.
     */
    static final String APP = "ncr.realgate.platform.tool.TaskContainerTest$TestClass";

    /**
     * Incremented by the listeners and never reset within a test method, so expected values add up
     * across tasks.
     */
    int inst;
    int start;
    int end;
    int abend;
    /**
     * Set only by TestClass.setTestProgram, so it proves the container called that setter.
     */
    boolean specifiedPropertySet;
    TaskContainer tc;

    /**
     * JUnit 3 makes a new instance for each test method, so each test starts with zeroed counters
     * and its own container.
     */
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

    /**
     * One application, named testclass, of TestClass, with the given method names in order.
     */
    Task task(String name, String[] methods) throws Exception {
        Task t = new Task(name);
        t.newApplication("testclass", APP, methods);
        return t;
    }

    public void testExecuteTask() throws Exception {
        tc.setIoWriter(new TestMethodRecordWriter(this, "target"));
        tc.setProperty(TaskContainerTest.class, this);
        Task t = task("test", new String[] {"helloMethod", "byeMethod"});
        t.newApplication("String", "java.lang.String", new String[] {"length"});
        tc.registerTask(t);
        tc.executeTask("test", new CountingListener(this));
        // Two instances, testclass and String; three calls: helloMethod, byeMethod and String's
        // length.
        assertEquals(2, inst);
        assertEquals(3, start);
        assertEquals(3, end);
        // setTestProgram got this test by its type, as objMethod does below
        assertTrue(specifiedPropertySet);
        tc.registerTask(task("obj", new String[] {"objMethod"}));
        tc.executeTask("obj", new TestMessageListener(this));
        // Three ends from the first task plus objMethod's single call.
        assertEquals(4, end);
        // testMethod writes to the injected IoWriter, which checks the record
        tc.registerTask(task("write", new String[] {"testMethod"}));
        // testMethod is void, so null is expected back.
        assertNull(tc.execute("write", "testclass", "testMethod"));
    }

    public void testListenerStopsAndAborts() throws Exception {
        tc.registerTask(task("stop", new String[] {"helloMethod", "byeMethod"}));
        // The listener's first end returns false, so byeMethod is expected never to start: one
        // start, one end.
        tc.executeTask("stop", new StopAfterFirstListener(this));
        assertEquals(1, start);
        assertEquals(1, end);
        tc.registerTask(task("abend", new String[] {"abendMethod", "helloMethod"}));
        // abendMethod throws and abort returns true, so helloMethod still runs; end rising from 1
        // to only 2 shows that no end is reported for the method that threw.
        tc.executeTask("abend", new AbortCountListener(this));
        assertEquals(1, abend);
        assertEquals(2, end);
        try {
            // Without a listener, abendMethod's own exception, message dead included, is expected
            // to reach the caller.
            tc.executeTask("abend");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("dead", e.getMessage());
        }
    }

    public void testRegisterErrors() throws Exception {
        ArrayList methods = new ArrayList();
        methods.add(new NodefMethod(this));
        ArrayList apps = new ArrayList();
        apps.add(new UnknownClassApp(this, methods));
        try {
            // The class no.no is expected to be loaded at registration, so the failure comes here,
            // not at execution.
            tc.registerTask(new AppsTask(this, apps));
            fail();
        } catch (ClassNotFoundException e) {
        }
        // The class exists but has no method nodef, so the method lookup is expected to fail at
        // registration.
        apps.set(0, new MissingMethodApp(this, methods));
        try {
            tc.registerTask(new AppsTask(this, apps));
            fail();
        } catch (NoSuchMethodException e) {
        }
    }

    /**
     * A task registered again under its name is replaced; only another make-up is warned of.
     */
    public void testOverwriteWarning() throws Exception {
        // One-element array so the writer can report back into this method.
        int[] called = {0};
        tc.setIoWriter(new OverwriteWarningWriter(this, "target", called));
        tc.registerTask(task("task2", new String[] {"helloMethod"}));
        tc.registerTask(task("task2", new String[] {"byeMethod"}));
        // helloMethod and byeMethod differ, so exactly one warning.
        assertEquals(1, called[0]);
        called[0] = 0;
        tc.setIoWriter(new AnyWriteWriter(this, "target", called));
        // Same method list as the task already under task2, so no write at all.
        tc.registerTask(task("task2", new String[] {"byeMethod"}));
        assertEquals(0, called[0]);
    }

    /**
     * Names a method that neither application class declares.
     */
    static class NodefMethod
      implements TaskManager.Method
    {
      private final TaskContainerTest test;

      NodefMethod(TaskContainerTest test) {
        this.test = test;
      }
  
      public String getName() {
        return "nodef";
      }
    }

    static class UnknownClassApp
      implements TaskManager.Application
    {
      private final ArrayList methods;
      private final TaskContainerTest test;

      UnknownClassApp(TaskContainerTest test, ArrayList methods) {
        this.test = test;
        this.methods = methods;
      }
  
      public String getName() {
        return "app";
      }
  
      public String getClassName() {
        return "no.no";
      }
  
      public List getMethods() {
        return methods;
      }
    }

    static class AppsTask
      implements TaskManager.Task
    {
      private final ArrayList apps;
      private final TaskContainerTest test;

      AppsTask(TaskContainerTest test, ArrayList apps) {
        this.test = test;
        this.apps = apps;
      }
  
      public String getName() {
        return "test";
      }
  
      public List getApplications() {
        return apps;
      }
    }

    static class MissingMethodApp
      implements TaskManager.Application
    {
      private final ArrayList methods;
      private final TaskContainerTest test;

      MissingMethodApp(TaskContainerTest test, ArrayList methods) {
        this.test = test;
        this.methods = methods;
      }
  
      public String getName() {
        return "app";
      }
  
      public String getClassName() {
        return "ncr.realgate.platform.tool.TaskContainerTest";
      }
  
      public List getMethods() {
        return methods;
      }
    }

    /**
     * Its parameters take IoWriter's severity, module, code and text in that order; overriding
     * that write means the record is asserted and writeBuffers, which would open target/IOWLOG, is
     * never reached.
     */
    static class OverwriteWarningWriter extends IoWriter
    {
      private final int[] called;
      private final TaskContainerTest test;

      OverwriteWarningWriter(TaskContainerTest test, CharSequence name, int[] called) {
        super(name);
        this.test = test;
        this.called = called;
      }
  
      public void write(char module, String code, String type, CharSequence message)
      {
        Assert.assertEquals('W', module);
        Assert.assertEquals(code, "TaskCntr");
        Assert.assertEquals("task2 overwritten", message.toString());
        called[0] = 1;
      }
    }

    /**
     * Any record sets the flag, so a registration that logs nothing leaves it 0.
     */
    static class AnyWriteWriter extends IoWriter
    {
      private final int[] called;
      private final TaskContainerTest test;

      AnyWriteWriter(TaskContainerTest test, CharSequence name, int[] called) {
        super(name);
        this.test = test;
        this.called = called;
      }
  
      public void write(char module, String code, String type, CharSequence message)
      {
        called[0] = 1;
      }
    }

    /**
     * Checks TestClass.testMethod's record: blank severity, module TESTTEST, code AA and its text.
     */
    static class TestMethodRecordWriter
      extends IoWriter
    {
      private final TaskContainerTest test;

      TestMethodRecordWriter(TaskContainerTest test, CharSequence name) {
        super(name);
        this.test = test;
      }
  
      public void write(char module, String code, String type, CharSequence message)
      {
        Assert.assertEquals(' ', module);
        Assert.assertEquals(code, "TESTTEST");
        Assert.assertEquals("AA", type);
        Assert.assertEquals("TEST Message", message.toString());
      }
    }

    static class CountingListener
      implements TaskManager.TaskListener
    {
      private final TaskContainerTest test;

      CountingListener(TaskContainerTest test) {
        this.test = test;
      }
  
      /**
       * testclass must be created first and String second, so applications are expected to be made
       * in the order added.
       */
      public void instantiated(String appName, Object app) {
        test.inst++;
        if (test.inst == 1) {
          Assert.assertEquals("testclass", appName);
        } else
          Assert.assertEquals("String", appName);
      }
  
      public boolean start(String appName, String methodName) {
        test.start++;
        return true;
      }
  
      /**
       * Checked by running total: hello, bye, then 0 as an Integer from the length of the String
       * instance.
       */
      public boolean end(String appName, String methodName, Object rtnObject) {
        test.end++;
        if (test.end == 3) {
          Assert.assertEquals(new Integer(0), rtnObject);
        } else if (test.end == 2) {
          Assert.assertEquals("bye", rtnObject);
        } else if (test.end == 1)
          Assert.assertEquals("hello", rtnObject);
        return true;
      }
  
      public boolean abort(String appName, String methodName, Throwable t) {
        return true;
      }
    }

    static class StopAfterFirstListener
      implements TaskManager.TaskListener
    {
      private final TaskContainerTest test;

      StopAfterFirstListener(TaskContainerTest test) {
        this.test = test;
      }
  
      public void instantiated(String appName, Object app) {
        test.inst++;
        Assert.assertEquals("testclass", appName);
      }
  
      public boolean start(String appName, String methodName) {
        test.start++;
        return true;
      }
  
      public boolean end(String appName, String methodName, Object rtnObject) {
        test.end++;
        // False only on the first end, telling the container to stop the task after helloMethod.
        return test.end != 1;
      }
  
      public boolean abort(String appName, String methodName, Throwable t) {
        return true;
      }
    }

    static class AbortCountListener
      implements TaskManager.TaskListener
    {
      private final TaskContainerTest test;

      AbortCountListener(TaskContainerTest test) {
        this.test = test;
      }
  
      public void instantiated(String appName, Object app) {
        test.inst++;
        Assert.assertEquals("testclass", appName);
      }
  
      public boolean start(String appName, String methodName) {
        test.start++;
        return true;
      }
  
      public boolean end(String appName, String methodName, Object rtnObject) {
        test.end++;
        return true;
      }
  
      public boolean abort(String appName, String methodName, Throwable t) {
        test.abend++;
        // The throwable must carry dead itself, so a wrapper without that message fails;
        // t.toString() becomes the failure text.
        Assert.assertEquals(t.toString(), "dead", t.getMessage());
        return true;
      }
    }

    static class TestMessageListener
      implements TaskManager.TaskListener
    {
      private final TaskContainerTest test;

      TestMessageListener(TaskContainerTest test) {
        this.test = test;
      }
  
      public void instantiated(String appName, Object app) {}
  
      public boolean start(String appName, String methodName) {
        return true;
      }
  
      public boolean end(String appName, String methodName, Object rtnObject) {
        test.end++;
        Assert.assertEquals("this is a test message", (String)rtnObject);
        return true;
      }
  
      public boolean abort(String appName, String methodName, Throwable t) {
        return true;
      }
    }

    /**
     * Public with a public no-argument constructor; the container makes it from the name in APP
     * and then calls its setters.
     */
    public static class TestClass
    {
      IoWriter iow;
      TaskContainerTest testProg;
  
      public TestClass() {}
  
      public void setIoWriter(IoWriter i)
      {
        iow = i;
      }
  
      /**
       * Receives the object registered with setProperty under TaskContainerTest.class.
       */
      public void setTestProgram(TaskContainerTest t) {
        testProg = t;
        testProg.setSpecifiedPropertySet(true);
      }
  
      public void testMethod() {
        // Writes the values TestMethodRecordWriter asserts on. It throws NullPointerException if
        // setIoWriter was never called.
        iow.write(' ', "TESTTEST", "AA", "TEST Message");
      }
  
      public String helloMethod() {
        return "hello";
      }
  
      public String byeMethod() {
        return "bye";
      }
  
      public String abendMethod() {
        // Always throws, with the message "dead" that AbortCountListener checks in abort.
        throw new IllegalArgumentException("dead");
      }
  
      /**
       * The container fills the parameter with the object registered for TaskContainerTest.class,
       * so this test's message comes back.
       */
      public String objMethod(TaskContainerTest t) {
        return t.getTestMessage();
      }
    }
}
