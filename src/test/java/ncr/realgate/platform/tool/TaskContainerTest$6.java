package ncr.realgate.platform.tool;

import junit.framework.Assert;

import ncr.realgate.util.IoWriter;

class TaskContainerTest$6 extends IoWriter
{
  /**
   * A one-element array, so the caller can see that write was reached.
   */
  private final int[] called;
  private final TaskContainerTest test;

  TaskContainerTest$6(TaskContainerTest test, CharSequence name, int[] called) {
    super(name);
    this.test = test;
    this.called = called;
  }
  
  /**
   * Fails unless the module is 'W', the code "TaskCntr" and the message "task2 overwritten". Then
   * it sets called[0].
   */
  public void write(char module, String code, String type, CharSequence message)
  {
    Assert.assertEquals('W', module);
    Assert.assertEquals(code, "TaskCntr");
    Assert.assertEquals("task2 overwritten", message.toString());
    called[0] = 1;
  }
}
