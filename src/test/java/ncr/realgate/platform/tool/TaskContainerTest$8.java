package ncr.realgate.platform.tool;

import junit.framework.Assert;

import ncr.realgate.util.IoWriter;

class TaskContainerTest$8
  extends IoWriter
{
  private final TaskContainerTest test;

  TaskContainerTest$8(TaskContainerTest test, CharSequence name) {
    super(name);
    this.test = test;
  }
  
  /**
   * Expects exactly what TestClass.testMethod writes: ' ', "TESTTEST", "AA" and "TEST Message".
   */
  public void write(char module, String code, String type, CharSequence message)
  {
    Assert.assertEquals(' ', module);
    Assert.assertEquals(code, "TESTTEST");
    Assert.assertEquals("AA", type);
    Assert.assertEquals("TEST Message", message.toString());
  }
}
