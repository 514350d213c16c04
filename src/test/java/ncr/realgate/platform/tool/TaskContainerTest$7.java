package ncr.realgate.platform.tool;

import ncr.realgate.util.IoWriter;

class TaskContainerTest$7 extends IoWriter
{
  private final int[] called;
  private final TaskContainerTest test;

  TaskContainerTest$7(TaskContainerTest test, CharSequence name, int[] called) {
    super(name);
    this.test = test;
    this.called = called;
  }
  
  /**
   * Ignores every argument and only records in called[0] that a write happened.
   */
  public void write(char module, String code, String type, CharSequence message)
  {
    called[0] = 1;
  }
}
